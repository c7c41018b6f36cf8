/*
 * Builds the About screen in code: one centered TextView at text size 24 holds the app name above
 * a "Version" line, with no layout resource.
 */
package com.synezo.olympics;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the app's name and its versionName.
 */
public class About extends SherlockActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty, so a failed package lookup still shows "Version" with nothing after it
        // instead of failing.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView t = new TextView(this);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(24.0f);
        t.setText(getString(R.string.app_name) + "\nVersion " + version);
        setContentView(t);
    }
}
