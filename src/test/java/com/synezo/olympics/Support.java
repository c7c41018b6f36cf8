/*
 * Helpers shared by Robolectric tests: starting the local HTTP server, draining the main looper
 * while background work finishes, simulating touches, connectivity and the Up button, and
 * temporarily replacing served files. The @Before and @After methods run only for subclasses,
 * since the class is abstract. serve records each written path in changed, and restore walks that
 * list to put back the build's copy or delete files that were new, then empties it.
 */
package com.synezo.olympics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/**
 * Starts the stand-in server, waits for the app's background work and changes what the server serves.
 */
public abstract class Support {
    /**
     * Paths relative to the served folder, in the order written; a path served twice is listed
     * twice and simply restored twice.
     */
    private static final List<String> changed = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // StubServer.start returns at once after the first call in the JVM, so calling it before
        // every test is cheap.
        StubServer.start();
    }

    @After
    public void restoreServed() throws Exception {
        restore();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until done holds (android-async-http, Universal Image Loader). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds. Work from background threads reaches the
        // main looper, which Robolectric runs only when idled, so each round drains it. If done
        // never holds, nothing fails here; the caller's assertions do.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far, then runs their onPostExecute. */
    static void tasks() throws InterruptedException {
        // SERIAL_EXECUTOR, which AsyncTask.execute uses by default, runs one task at a time in
        // order, so the latch opens only after earlier tasks finish. await returns false after 20
        // s without throwing; idling then delivers the onPostExecute calls posted to the main
        // looper.
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        latch.await(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger pulling the list down from its top. */
    static void pull(View list) {
        // Down at y 10, twenty moves from 50 to 1000 in steps of 50, then up at 1000; x stays 50
        // and each event's time in ms equals its y.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 50; y <= 1000; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 1000, 0));
    }

    /** The action bar's home returns to MainActivity, clearing the screens above it. */
    static void assertUpGoesHome(Activity activity) {
        // Robolectric records started activities instead of launching them; if none was started,
        // intent is null and the next line throws.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Active network, Wi-Fi and mobile are all cleared, so the app sees no connection whichever of
     * these it queries.
     */
    static void offline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** Makes the stand-in serve body at host/path until restore(). */
    static void serve(String path, byte[] body) throws IOException {
        // Parent folders are created because Files.write does not create them.
        File file = new File(StubServer.www(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        changed.add(path);
    }

    static void serve(String path, String body) throws IOException {
        serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer, so the bytes are read only after the try
        // block; StubServer sends .gz files with gzip encoding.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static void restore() throws IOException {
        for (String path : changed) {
            // stubs/www, relative to the working directory, holds the build's source copy; when it
            // lacks the path, the served file was new and is deleted.
            File original = new File("stubs/www", path);
            File served = new File(StubServer.www(), path);
            if (original.exists()) {
                Files.copy(original.toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                served.delete();
            }
        }
        changed.clear();
    }
}
