/*
 * Drives MainActivity2 under Robolectric through its drawer rows and back button. It checks which
 * fragment fills the content frame, the toolbar title, and which activities, services and toasts
 * the screen starts. open() builds the activity and waits for the app list's work to set
 * MyAdapter.infoText. tapDrawer() clicks a drawer row by adapter position and flushes fragment
 * transactions, so content() and title() read the screen that results from the click.
 */
package com.cyvolin.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.activities.AppsFragment;
import com.cyvolin.applock.activities.MainActivity2;
import com.cyvolin.applock.activities.MyAdapter;
import com.cyvolin.applock.activities.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start and the drawer. */
public class MainScreenTest extends Phone {

    private static MainActivity2 open() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Phone resets infoText to null before each test, so only this activity's adapter can make
        // the wait end; waitFor gives up after about three seconds and its result is ignored here.
        waitFor(() -> MyAdapter.infoText != null);
        return main;
    }

    private static void tapDrawer(MainActivity2 main, int position) {
        RecyclerView drawer = main.findViewById(R.id.RecyclerView);
        // The row must already be laid out: otherwise findViewHolderForAdapterPosition returns
        // null and the click throws NullPointerException.
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Fragment commits are asynchronous, so without this the frame would still hold the old
        // fragment when the caller asserts.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static Fragment content(MainActivity2 main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String title(MainActivity2 main) {
        return ((Toolbar) main.findViewById(R.id.tool_bar)).getTitle().toString();
    }

    @Test
    public void launcherOpensMainScreenWithAppListAndStartsService() {
        // Resolves the manifest's launcher entry, which the first assertion then checks is
        // MainActivity2.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity2 main = (MainActivity2) Robolectric.buildActivity(MainActivity2.class, launch).setup().get();
        waitFor(() -> MyAdapter.infoText != null);

        assertEquals(MainActivity2.class.getName(), launch.getComponent().getClassName());
        assertTrue(content(main) instanceof AppsFragment);
        RecyclerView drawer = main.findViewById(R.id.RecyclerView);
        // Seven rows means adapter positions 0 to 6 are the valid arguments to tapDrawer.
        assertEquals(7, drawer.getAdapter().getItemCount());
        assertEquals("Disabled", MyAdapter.infoText.getText().toString());
        // getNextStartedService pops the first recorded service start, so the service was started
        // by the activity's setup.
        assertEquals(ApplockService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsThenBackReturnsToTheList() {
        MainActivity2 main = open();
        tapDrawer(main, 2);
        assertTrue(content(main) instanceof SettingsFragment);
        assertEquals("Settings", title(main));

        // Back from Settings swaps the list back in without finishing, unlike back on the list
        // itself.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(content(main) instanceof AppsFragment);
        assertEquals("App Locker", title(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void rateUsOpensTheMarketOrElseTheWebPage() {
        String pkg = app().getPackageName();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // At first only the web URL resolves; checkActivities(true) makes startActivity throw
        // ActivityNotFoundException for the unresolved market intent, so the app falls back to the
        // web page and shows the toast.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, handler("com.example.browser"));
        shadowOf(app()).checkActivities(true);
        MainActivity2 main = open();

        tapDrawer(main, 3);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        // With a market handler registered, the same row now opens the market link directly.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, handler("com.example.market"));
        tapDrawer(main, 3);
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * A package name plus an activity name is enough for the shadow package manager to resolve the
     * intent to it.
     */
    private static ResolveInfo handler(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    @Test
    public void feedbackOpensAMailChooserWithDeviceDetails() {
        MainActivity2 main = open();
        tapDrawer(main, 4);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Feedback for My App Locker", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model No. " + Build.MODEL));
    }

    @Test
    public void aboutUsOpensItsScreenAndExitLeaves() {
        MainActivity2 main = open();
        tapDrawer(main, 5);
        assertEquals(AboutUs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());

        tapDrawer(main, 6);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        MainActivity2 main = open();
        main.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
