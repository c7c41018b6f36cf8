/*
 * Robolectric tests of the home screen. Each test builds a MainActivity and checks what its
 * buttons and menu open, how the image feed saves its images and waits three minutes, the update
 * check, and the rate dialog that AppRater shows. Preferences written through prefs() and rater()
 * before a start set up each case, and Support.serve supplies the page text a case expects at an
 * address.
 */
package com.synezo.olympics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Support {
    /**
     * One minute in milliseconds, used to place stored times just inside or just outside the
     * waits.
     */
    private static final long MINUTE = 60000L;

    /**
     * Reads and consumes the next intent the activity started, so consecutive calls check
     * consecutive taps.
     */
    private static String nextActivity(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw and the
     * test fail.
     */
    private static int imageWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void homeScreenShowsItsViewsAndOpensEachScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.imageView1));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ad_holderMain)).getChildCount());
        // The Games have begun, so no countdown runs.
        assertNull(activity.counter);

        activity.findViewById(R.id.btnSchedule).performClick();
        assertEquals(Schedule.class.getName(), nextActivity(activity));
        activity.findViewById(R.id.btnMedals).performClick();
        assertEquals(Medals.class.getName(), nextActivity(activity));
        activity.findViewById(R.id.btnNews).performClick();
        assertEquals(News.class.getName(), nextActivity(activity));
        activity.findViewById(R.id.btnFriends).performClick();
        assertEquals(Hackbook.class.getName(), nextActivity(activity));
        // The second image opens a browser view intent on the tag page instead of another screen.
        activity.findViewById(R.id.imageView2).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://web.stagram.com/tag/olympics2012/", browser.getDataString());

        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by calling onCreatePanelMenu directly on a RoboMenu; its first item
        // must be About and must start the About screen.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals("About", menu.getItem(0).getTitle().toString());
        shadowOf(activity).clickMenuItem(menu.getItem(0).getItemId());
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        About aboutScreen = Robolectric.buildActivity(About.class, about).setup().get();
        TextView shown = (TextView) ((ViewGroup) aboutScreen.findViewById(android.R.id.content)).getChildAt(0);
        // The expected text is the app name, a newline and "Version " plus the installed
        // versionName, matching what About builds.
        assertEquals("London Olympics 2012\nVersion 1.0", shown.getText().toString());
    }

    @Test
    public void imageFeedShowsAndSavesTheTwoWideImages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both saved image files to exist, because the assertions below need the
        // downloaded images.
        Support.until(() -> activity.getFileStreamPath("BITMAP_A").exists() && activity.getFileStreamPath("BITMAP_B").exists());
        assertEquals(2, activity.imageURLS.size());
        // Only two of the image feed's entries are kept and the c.png image is left out; the
        // images shown are 30 and 20 pixels wide.
        assertFalse(activity.imageURLS.contains("http://web.stagram.com/images/c.png"));
        assertEquals(30, imageWidth(activity.imga));
        assertEquals(20, imageWidth(activity.imgb));

        // Within three minutes the next start shows the saved images and fetches nothing.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.tasks();
        // imageURLS stays null when nothing is fetched, while the images still come from the saved
        // files.
        assertNull(next.imageURLS);
        assertEquals(30, imageWidth(next.imga));
        assertEquals(20, imageWidth(next.imgb));
    }

    @Test
    public void imageFeedWaitsThreeMinutes() throws Exception {
        // Two minutes 59 seconds ago is just short of the three-minute wait, so no fetch happens;
        // exactly three minutes ago lets the next start fetch both images.
        prefs().edit().putLong("time_last_images", System.currentTimeMillis() - 2 * MINUTE - 59000).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.tasks();
        assertNull(activity.imageURLS);
        prefs().edit().putLong("time_last_images", System.currentTimeMillis() - 3 * MINUTE).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.tasks();
        assertEquals(2, activity.imageURLS.size());
    }

    @Test
    public void updateCheckOffersAHigherVersion() throws Exception {
        // The served version 1.1 is higher than the installed 1.0, so the New Version Available
        // dialog appears and its positive button opens the store page.
        Support.serve("market.android.com/details", "<dd itemprop=\"softwareVersion\">1.1</dd>");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.tasks();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Version Available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.olympics", market.getDataString());

        // Checked once a day only.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.tasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateCheckStaysQuietWithoutAHigherVersion() throws Exception {
        // The same version as installed.
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.tasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A page without the marker.
        Support.serve("market.android.com/details", "<html>1.9</html>");
        // Clearing lastUpdateCheck lets this start check again despite the daily limit.
        prefs().edit().putLong("lastUpdateCheck", 0L).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.tasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The update preference turned off.
        Support.serve("market.android.com/details", "<dd itemprop=\"softwareVersion\">2.0</dd>");
        // Even a higher version stays quiet while the update preference is false.
        prefs().edit().putLong("lastUpdateCheck", 0L).putBoolean("update", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.tasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppRater.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the given count and a first launch daysAgo days back (3 days is 3 × 24 × 60 × 60,000
     * = 259,200,000 ms). It then starts the home screen, which adds one launch, and returns the
     * dialog shown, or null.
     */
    private AlertDialog launchWith(long launches, long daysAgo) {
        rater().edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 24 * 60 * MINUTE).commit();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateDialogNeedsBothThresholdsAndNeverStopsIt() throws Exception {
        // Launches and days are counted from the first start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, rater().getLong("launch_count", 0));
        assertTrue(rater().getLong("date_firstlaunch", 0) > 0);

        // 5 stored becomes 6 launches, one short of 7, so even four days is not enough.
        assertNull(launchWith(AppRater.LAUNCHES_UNTIL_PROMPT - 2, AppRater.DAYS_UNTIL_PROMPT + 1));
        // 8 launches but only 2 days: the day threshold blocks the prompt.
        assertNull(launchWith(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT - 1));

        // 6 stored becomes exactly 7 launches at exactly 3 days, the smallest case that prompts.
        AlertDialog dialog = launchWith(AppRater.LAUNCHES_UNTIL_PROMPT - 1, AppRater.DAYS_UNTIL_PROMPT);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Support.idle();
        // Later set the count back to 0 for the next round.
        assertEquals(0, rater().getLong("launch_count", -1));

        dialog = launchWith(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Support.idle();
        // After "No, thanks", even 14 launches over 6 days show nothing.
        assertNull(launchWith(AppRater.LAUNCHES_UNTIL_PROMPT * 2, AppRater.DAYS_UNTIL_PROMPT * 2));
    }

    @Test
    public void rateOpensTheStore() throws Exception {
        // A first launch at 1 ms is non-zero, so it is kept and lies far past the three days; this
        // start makes 8 launches.
        rater().edit().putLong("launch_count", AppRater.LAUNCHES_UNTIL_PROMPT).putLong("date_firstlaunch", 1L).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.idle();
        assertEquals("market://details?id=com.example.olympics", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(rater().getBoolean("dontshowagain", false));
    }
}
