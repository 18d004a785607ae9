/*
 * Fills the screen with one centred TextView built in code, holding the app name from resources
 * above a fixed version line, with no layout file.
 */
package com.cyvolin.applock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.cyvolin.app.locker.vault.security.guard.R;

/**
 * Shows the app's name and version.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setText(getString(R.string.app_name) + "\nVersion 1.0");
        setContentView(about);
    }
}
