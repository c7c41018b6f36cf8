/*
 * Decides on each launch whether to ask for a rating, keeping its state in the "apprater"
 * preferences: a launch count, the first-launch time and a stop flag. app_launched adds one to the
 * count, records the first launch when none is stored, commits, and only then compares both values
 * against the thresholds. The buttons built in showRateDialog reuse that same editor to write
 * their outcome.
 */
package com.synezo.olympics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and days since the first launch; once both pass their thresholds it asks the
 * user to rate the app. "Later" starts the count again, "No, thanks" and rating stop the asking.
 */
public class AppRater {
    private static final String APP_PNAME = "com.example.olympics";
    private static final String APP_TITLE = "London Olympics 2012";
    static final int DAYS_UNTIL_PROMPT = 3;
    static final int LAUNCHES_UNTIL_PROMPT = 7;
    static final String PREFS_NAME = "apprater";

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong("launch_count", 0L) + 1;
        editor.putLong("launch_count", launchCount);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0L);
        // Zero means no first launch was stored yet, so the time is set once and kept on later
        // launches.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        editor.commit();
        long dayInMilli = 86400000;
        // The count is checked after this launch is added: with a threshold of 7, the seventh
        // launch that comes at least 3 × 86,400,000 = 259,200,000 ms after the first one shows the
        // dialog.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + (DAYS_UNTIL_PROMPT * dayInMilli)) {
            showRateDialog(context, editor);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher).setTitle("Rate " + APP_TITLE).setMessage("If you enjoy " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!").setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                // Opens the store page for the package id through a market: URI.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
            }
        }).setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting the count to 0 and the start time to now means another seven launches
                // and three more days must pass before the next prompt.
                editor.putLong("launch_count", 0L);
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
            }
        }).setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
        }).show();
    }
}
