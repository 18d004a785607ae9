/*
 * Hosts the main screen: a toolbar, a navigation drawer whose RecyclerView lists menu entries, and
 * a frame whose content is swapped between an app list fragment and a settings fragment. onCreate
 * builds the drawer, works out the header status from stored preferences, shows the app list
 * first, starts ApplockService when it is not already running, and preloads an interstitial ad.
 * Drawer taps and back presses both go through onItemSelected, which keeps lastPage so picking the
 * page already shown does nothing. isSetting records whether settings is shown, so back returns to
 * the app list instead of counting toward exit.
 */
package com.cyvolin.applock.activities;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.AboutUs;
import com.cyvolin.applock.ApplockService;
import com.cyvolin.applock.Prefs;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to MyAdapter together with the header NAME, INFO and ICON; the drawer ids handled in
     * onItemSelected are matched against these entries.
     */
    String TITLES[] = {"My App Locker", "Settings", "Rate Us", "Feedback", "About Us", "Exit"};
    int ICONS[] = {R.drawable.abt,
            R.drawable.stng, R.drawable.rate, R.drawable.fedbk, R.drawable.abt, R.drawable.exit};
    /**
     * Holds the id of the last drawer item tapped; it is written only by the click listener set up
     * in onCreate.
     */
    int page = 0;
    RecyclerView mRecyclerView;
    MyAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    DrawerLayout Drawer;
    ActionBarDrawerToggle mDrawerToggle;
    String NAME = "My App Locker";
    String INFO = "enabled";
    int ICON = R.drawable.ic_launcher;
    /**
     * Gates the About Us entry: while false, position 5 in onItemSelected does nothing.
     */
    boolean isDialog = true;
    TextView textView;
    InterstitialAd ad;
    private Toolbar toolbar;
    boolean isSetting = false;
    Prefs prefs;
    TextView headerText;
    /**
     * Static, so its value is shared by every instance of this activity.
     */
    static boolean isBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView); // Assigning the RecyclerView
        // Object to the xml View
        mRecyclerView.setHasFixedSize(true);
        prefs = new Prefs(this);

        // INFO reads "Enabled" only when enable_key is true and lock_type is not 0; for example,
        // enable_key true with lock_type 0 still gives "Disabled", because the second check runs
        // later and overrides it.
        if (prefs.getValueBoolean("enable_key", false))
            INFO = "Enabled";
        else
            INFO = "Disabled";
        if (prefs.getValueInt("lock_type") == 0)
            INFO = "Disabled";

        mAdapter = new MyAdapter(TITLES, ICONS, NAME, INFO, ICON, this);
        // Creating the mAdapter of RecyclerView
        mRecyclerView.setAdapter(mAdapter);
        // Setting the mAdapter
        mLayoutManager = new LinearLayoutManager(this);
        // Creating a layout Manager
        headerText = (TextView) findViewById(R.id.textViewHeader);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Setting the layout Manager


        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        // Drawer object Assigned to the view

        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.open, R
                .string.close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        }; // Drawer Toggle Object Made
        // The toggle must be the drawer listener so the toolbar icon follows drawer movement;
        // syncState then matches the icon to the drawer's current open or closed state.
        Drawer.setDrawerListener(mDrawerToggle); // Drawer Listener set to the Drawer toggle
        mDrawerToggle.syncState();
        // Each tap records the id, switches content through onItemSelected, then closes the
        // drawer.
        mAdapter.setOnItemClick(new MyAdapter.OnItemClick() {
            @Override
            public void onItemClick(View v, int id) {
                page = id;
                onItemSelected(id);
                Drawer.closeDrawers();
            }
        });
        // Shows the app list first; lastPage starts at 0, so the guard in onItemSelected lets this
        // call through.
        onItemSelected(1);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with a null root, so this header view is not attached to any parent here;
        // textView points into that detached view.
        View view = layoutInflater.inflate(R.layout.header, null);
        textView = (TextView) view.findViewById(R.id.name_info);

        // The service is started only when it is not already in the running list; from Lollipop
        // on, the intent first goes through Prefs.createExplicitFromImplicitIntent.
        if (!isMyServiceRunning(ApplockService.class))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startService(Prefs.createExplicitFromImplicitIntent(this, new Intent(this, ApplockService.class)));
            } else
                startService(new Intent(this, ApplockService.class));

        // Loaded up front so an ad may already be ready when onBackPressed wants to show it.
        ad = new InterstitialAd(this);
        ad.setAdUnitId("YOUR_AD_UNIT_ID");
        ad.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Scans every running service that ActivityManager reports (Integer.MAX_VALUE leaves the count
     * uncapped) and compares fully qualified class names; returns false when none matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Position last shown in the frame; compared first in onItemSelected to skip repeats.
     */
    int lastPage = 0;

    /**
     * Positions 1 and 2 swap fragments and set the toolbar title; 3, 4 and 5 open outside screens
     * and return before lastPage changes, so they can be chosen again; 0 is ignored; 6 finishes;
     * any other value falls back to the app list. Example: choosing 2 twice in a row builds
     * SettingsFragment once, then returns at the guard.
     */
    public void onItemSelected(final int position) {
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (lastPage == position)
            return;
        switch (position) {
            case 0:
                return;
            case 1:
                fragment = new AppsFragment();
                isSetting = false;
                toolbar.setTitle("App Locker");
                break;
            case 2:
                fragment = new SettingsFragment();
                isSetting = true;
                toolbar.setTitle("Settings");

                break;
            case 3:
                rateUs();
                return;
            case 4:
                feedback();
                return;
            case 5:
                if (isDialog)
                    aboutUS();
                return;
            case 6:
                finish();
                break;
            default:
                fragment = new AppsFragment();
                break;
        }
        // Reached only by positions 1, 2, 6 and the default case; for 6 the fragment is null, so
        // no transaction follows.
        lastPage = position;
        if (fragment != null) {

            // replace removes whatever fragment frame_container currently holds before adding the
            // new one.
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

        }


    }

    private void aboutUS() {
        Intent i = new Intent(this, AboutUs.class);
        startActivity(i);
    }

    private void rateUs() {
        // Built from this app's own package name, so the store listing opened is this app's.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent play_store = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(play_store);
        } catch (ActivityNotFoundException e) {
            // No market app, fall back to the web store page
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            play_store = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(play_store);
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends a plain-text message through a chooser; the body holds the app name, then
     * manufacturer, model, and device name followed directly by the SDK number. When no app can
     * take the intent, a toast is shown instead.
     */
    private void feedback() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + getResources().getString(R.string
                .app_name));
        i.putExtra(Intent.EXTRA_TEXT, "\n" + "Feedback for " + getResources().getString(R
                .string.app_name) + " 1.0 " + "\n" + Build.MANUFACTURER +

                "\n Model No. " + Build.MODEL + "\n Device " + Build.DEVICE + Build.VERSION
                .SDK_INT+"\n\n\n");
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Prefs.showToast(getApplicationContext(), "There are no email clients installed.");
        }

    }
    /**
     * Time of the last back press on the app list page, in milliseconds; static, so shared across
     * instances.
     */
    private static long back_pressed;

    @Override
    public void onBackPressed()
    {
        // On the settings page, back returns to the app list and shows the ad if it is ready, then
        // requests a fresh one for later.
        if (isSetting) {
            onItemSelected(1);
            if (ad != null && ad.isLoaded()) {
                ad.show();
                ad.loadAd(new AdRequest.Builder().build());
            }
        } else {

            // A second back press within 3 seconds exits
            if (back_pressed + 3000 > System.currentTimeMillis()) {
                // When an ad is ready it is shown and the activity finished; super.onBackPressed
                // runs in either case.
                if (ad != null && ad.isLoaded()) {
                    ad.show();
                    finish();
                }
                super.onBackPressed();

            } else
                Toast.makeText(getBaseContext(), "Press again to exit!", Toast.LENGTH_SHORT).show();

            // Updated on every press on this branch. Example: presses at 10000 and 12000 ms exit,
            // since 10000 + 3000 > 12000; a second press at 14000 ms only shows the toast again.
            back_pressed = System.currentTimeMillis();
        }

    }
}
