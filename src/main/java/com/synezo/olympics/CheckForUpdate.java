/*
 * Checks at most once a day, and only while the "update" preference is true, whether a newer app
 * version is published. It fetches a store web page on a background task and compares the number
 * scraped from it with the installed versionName. The constructor does all the work: it stores the
 * context in the static appContext, writes the check time to preferences, then starts
 * CheckForUpdateTask. The task reads appContext on the UI thread in onPostExecute; when the web
 * version is higher it shows a dialog whose buttons log the choice to Flurry, and Yes opens the
 * store listing.
 */
package com.synezo.olympics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class CheckForUpdate {
    private static final String APP_PNAME = "com.example.olympics";
    private static final String APP_TITLE = "London Olympics 2012";
    static final int DAYS_BETWEEN_UPDATES = 1;
    private static final String TAG = "update";
    /**
     * Static, so every instance shares it and the latest constructor call wins; onPostExecute
     * reads it for preferences, package info and the dialog.
     */
    static Context appContext;

    private class CheckForUpdateTask extends AsyncTask<Void, Integer, Float> {
        long endTime;
        long startTime;

        private CheckForUpdateTask() {
        }

        @Override
        protected void onPreExecute() {
            // Start time for the durations logged in onPostExecute.
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Returns -1 when the page is null, lacks the marker, or the text between the marker and
         * the next "<" fails to parse; for example `softwareVersion"> 1.3 <` trims to "1.3" and
         * yields 1.3.
         */
        @Override
        protected Float doInBackground(Void... param) {
            float xmlValue = -1.0f;
            // Scrape the published version number from the Market page
            String htmlVersion = new EasyHttpClient().get("http://market.android.com/details?id=com.example.olympics");
            String text = "softwareVersion\">";
            if (htmlVersion != null && htmlVersion.contains(text)) {
                String versionStart = htmlVersion.substring(htmlVersion.indexOf(text));
                int firstIndex = versionStart.indexOf("<");
                String enquote = versionStart.substring(text.length(), firstIndex);
                try {
                    xmlValue = Float.parseFloat(enquote.trim());
                    return xmlValue;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1.0f;
                }
            }
            return -1.0f;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.v(CheckForUpdate.TAG, "Download Progress:" + progress[0]);
        }

        @Override
        protected void onPostExecute(final Float result) {
            this.endTime = System.currentTimeMillis();
            Log.v(CheckForUpdate.TAG, "Seconds to Download:" + ((this.endTime - this.startTime) / 1000.0f));
            Log.v(CheckForUpdate.TAG, "Minutes to Download:" + ((this.endTime - this.startTime) / 60000.0f));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CheckForUpdate.appContext);
            SharedPreferences.Editor editor = preferences.edit();
            editor.commit();
            String myVersion = "";
            Log.v(CheckForUpdate.TAG, "Version on web: " + result);
            // Starts at Float.MAX_VALUE so that a missing package or a versionName that is not a
            // plain float leaves result > currentVersion false, and no dialog appears.
            Float currentVersion = Float.MAX_VALUE;
            try {
                myVersion = CheckForUpdate.appContext.getPackageManager().getPackageInfo(CheckForUpdate.appContext.getPackageName(), 0).versionName;
                currentVersion = Float.parseFloat(myVersion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
            }
            // Plain float comparison: a web 1.3 against an installed 1.2 shows the dialog, and a
            // failed scrape's -1 never exceeds an installed version of -1 or more. "1.10" parses
            // as 1.1, which is below 1.9.
            if (result > currentVersion) {
                Log.v(CheckForUpdate.TAG, "There is an update available!!");
                Log.v("Main", CheckForUpdate.appContext.getPackageName());
                // The dialog is built on appContext, which MainActivity supplies as itself.
                new AlertDialog.Builder(CheckForUpdate.appContext).setIcon(R.drawable.ic_launcher).setTitle("New Version Available").setMessage("New version of London Olympics 2012 is available, open Android Market to see the details?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryAgent.logEvent("YesToUpdate");
                        CheckForUpdate.appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.olympics")));
                    }
                }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryAgent.logEvent("NoToUpdate");
                    }
                }).show();
                return;
            }
            Log.v("Main", "No update");
        }
    }

    public CheckForUpdate(Context context) {
        appContext = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean updateOption = prefs.getBoolean("update", true);
        if (updateOption) {
            long dayInMilli = 86400000;
            long lastCheckMili = prefs.getLong("lastUpdateCheck", 0L);
            long nowMili = System.currentTimeMillis();
            Log.v(TAG, "Last Check millis:" + lastCheckMili);
            Log.v(TAG, "Now millis:" + nowMili);
            // With DAYS_BETWEEN_UPDATES at 1, a check stored at time T runs again only once now
            // passes T + 86,400,000 ms; the default 0 makes the first launch check at once.
            if (lastCheckMili + (DAYS_BETWEEN_UPDATES * dayInMilli) < nowMili) {
                Log.v(TAG, "Last check older than 1 days");
                SharedPreferences.Editor editor = prefs.edit();
                // Saved before the task starts, so a fetch that fails still postpones the next
                // attempt by a day.
                editor.putLong("lastUpdateCheck", nowMili);
                editor.commit();
                new CheckForUpdateTask().execute();
            }
            return;
        }
        // Reached only when the "update" preference is false.
        FlurryAgent.logEvent("UpdatingTurnedOff");
        Log.v(TAG, "Update options: " + updateOption);
    }
}
