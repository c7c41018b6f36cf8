/*
 * Polls up to 200 × 25 ms for both saved bitmap files, then prints the title, buttons, image URLs
 * and two countdown readings one second apart.
 */
package com.synezo.olympics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in its host: the stand-in servers come up, then Robolectric starts MainActivity
 * with the launcher's intent, as Android does, and this prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.synezo.olympics", MainActivity.class.getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (int i = 0; i < 200 && !(home.getFileStreamPath("BITMAP_A").exists() && home.getFileStreamPath("BITMAP_B").exists()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + home.getTitle());
        for (int id : new int[] {R.id.btnSchedule, R.id.btnMedals, R.id.btnNews, R.id.btnFriends}) {
            System.out.println("  button: " + ((Button) home.findViewById(id)).getText());
        }
        System.out.println("  images: " + home.imageURLS + ", saved: " + home.getFileStreamPath("BITMAP_A").exists() + " " + home.getFileStreamPath("BITMAP_B").exists());
        for (int second = 0; second < 2; second++) {
            System.out.println("  countdown: " + ((TextView) home.textSwitch.getChildAt(0)).getText() + " " + ((TextView) home.textSwitch.getChildAt(1)).getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
