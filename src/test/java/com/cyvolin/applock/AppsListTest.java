/*
 * Robolectric tests of the main app list, built on helpers inherited from Phone. Three packages
 * are registered before each test. open builds MainActivity2 and waits until its list has an
 * adapter and the drawer header is bound, and rows are fetched fresh from the adapter. The tests
 * check order, locking and its persistence, search, a missing mobile network, and the on/off
 * switch with and without a lock.
 */
package com.cyvolin.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.activities.MainActivity2;
import com.cyvolin.applock.activities.MyAdapter;
import com.cyvolin.applock.activities.PatternSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The app list, locking, search and the on/off switch. */
public class AppsListTest extends Phone {
    MainActivity2 main;
    ListView list;

    @Before
    public void installApps() {
        install("com.example.mail", "Mail");
        install("com.example.camera", "camera");
        install("com.example.bank", "Bank");
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        list = main.findViewById(R.id.appList);
        // MyAdapter.infoText is static and set when the drawer header binds; the switch tests read
        // it, so open waits for it.
        waitFor(() -> list.getAdapter() != null && MyAdapter.infoText != null);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row, so a row fetched before a click is
        // the one whose widgets are checked afterwards.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String header() {
        return ((TextView) main.findViewById(R.id.textViewHeader)).getText().toString();
    }

    @Test
    public void listsLauncherAppsButThisOneSortedByLabel() {
        open();
        // Three registered packages give three rows, and the app under test is not among them.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(0);
        assertEquals("Bank", text(first, R.id.textView1_name));
        assertEquals("com.example.bank", text(first, R.id.textView1_pkgName));
        assertEquals("Unlocked", text(first, R.id.textView1_status));
        assertNotNull(((ImageView) first.findViewById(R.id.imageView1_list)).getBackground());
        // The order is Bank, camera, Mail. In plain string order "camera" would come after "Mail",
        // because lowercase letters sort after uppercase, so this order shows the sort ignores
        // case.
        assertEquals("camera", text(row(1), R.id.textView1_name));
        assertEquals("Mail", text(row(2), R.id.textView1_name));
        assertEquals("Apps Locked 0/3", header());
    }

    @Test
    public void tappingARowLocksAndUnlocksTheApp() {
        open();
        View row = row(2);
        list.performItemClick(row, 2, 0);
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox1)).isChecked());
        assertEquals("Locked", text(row, R.id.textView1_status));
        // With one app locked, the stored list is just its package name.
        assertEquals("com.example.mail", prefs().getString(Prefs.LOCKED_LIST_KEY, ""));
        assertEquals("Apps Locked 1/3", header());

        // A newly built activity shows that the locked state comes back from the stored
        // preferences.
        open();
        assertEquals("Locked", text(row(2), R.id.textView1_status));
        assertTrue(((CheckBox) row(2).findViewById(R.id.checkbox1)).isChecked());
        row = row(2);
        list.performItemClick(row, 2, 0);
        assertEquals("Unlocked", text(row, R.id.textView1_status));
        // The "x" default tells an empty stored string apart from a missing key; unlocking the
        // last app leaves "" behind.
        assertEquals("", prefs().getString(Prefs.LOCKED_LIST_KEY, "x"));
        assertEquals("Apps Locked 0/3", header());
    }

    @Test
    public void opensOnADeviceWithoutAMobileRadio() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the mobile network entry, so the list must still load with it absent.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        open();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void searchFiltersByLabelAndAnEmptyQueryShowsAll() {
        open();
        Toolbar toolbar = main.findViewById(R.id.tool_bar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "CAM" still finds "camera", so the filter ignores case.
        search.setQuery("CAM", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("camera", text(row(0), R.id.textView1_name));

        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void switchWithoutALockAsksForOneFirst() {
        open();
        ToggleButton toggle = main.findViewById(R.id.switch_service);
        toggle.performClick();
        assertEquals("Set Password First", ShadowToast.getTextOfLatestToast());
        // Instead of turning on, the switch starts the lock type list.
        assertEquals(PatternSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(toggle.isChecked());
        assertFalse(prefs().getBoolean(Prefs.ENABLE_KEY, false));
    }

    @Test
    public void switchWithAPinStartsAndStopsTheService() {
        setLock(2, "1234");
        // Opening may start services, and the loop after this drains them, so the next check sees
        // only the one the switch starts.
        open();
        while (shadowOf(main).getNextStartedService() != null) ;
        ToggleButton toggle = main.findViewById(R.id.switch_service);
        toggle.performClick();
        assertTrue(prefs().getBoolean(Prefs.ENABLE_KEY, false));
        assertEquals(ApplockService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals("Enabled", MyAdapter.infoText.getText().toString());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, ApplockService.class);
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists ApplockService as running, so the second click finds it running when switching
        // off.
        shadowOf(am).setServices(Collections.singletonList(running));
        toggle.performClick();
        assertFalse(prefs().getBoolean(Prefs.ENABLE_KEY, true));
        assertEquals(ApplockService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals("Disabled", MyAdapter.infoText.getText().toString());
    }
}
