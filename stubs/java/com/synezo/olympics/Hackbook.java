package com.synezo.olympics;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Stand-in for the Facebook friends screen that the home screen's Friends button opens. Facebook
 * sign-in is a service that is not rebuilt here, so this screen only says so.
 */
public class Hackbook extends SherlockActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.friends_signin);
        setContentView(text);
    }
}
