/*
 * Launches the app under Robolectric with three fake apps installed and prints its first screen
 * instead of asserting anything. The launcher activity is found through the manifest and loaded by
 * class name. Once the app list's adapter appears, the test prints the activity name, toolbar
 * title, drawer rows, list header and each list row's texts.
 */
package com.cyvolin.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolin.app.locker.vault.security.guard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric as a phone would: a few apps installed, then the manifest's
 * launcher activity; prints what its first screen shows. Run: mvn -q test -Dtest=Start
 */
public class Start extends Phone {

    @Test
    public void start() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.camera", "Camera");
        install("com.example.bank", "Bank");
        Context app = app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loading by name follows whichever activity the manifest declares as launcher.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        ListView list = activity.findViewById(R.id.appList);
        // The adapter is set only when the app list's loading finishes.
        waitFor(() -> list.getAdapter() != null);

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle());
        System.out.println("Drawer:");
        RecyclerView drawer = activity.findViewById(R.id.RecyclerView);
        // getChildCount counts only rows laid out on screen, not every adapter item.
        for (int i = 0; i < drawer.getChildCount(); i++)
            System.out.println("  " + texts(drawer.getChildAt(i)));
        System.out.println(((TextView) activity.findViewById(R.id.textViewHeader)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
    }

    /**
     * Walks depth-first and joins every TextView's text with a trailing space, without descending
     * into a TextView; a row holding TextViews "Mail" and "1.0" gives "Mail 1.0 ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
