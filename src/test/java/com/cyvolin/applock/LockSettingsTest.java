/*
 * Robolectric tests of the lock type list, the PIN screen and the settings page, using lock and
 * preference helpers inherited from Phone. openSettings builds MainActivity2, waits for the drawer
 * rows and clicks adapter position 2, the second title, since position 0 is the header. It then
 * runs the fragment transaction so the settings views can be found. The tests check which rows are
 * enabled or greyed for each lock type and where each row click leads.
 */
package com.cyvolin.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.activities.MainActivity2;
import com.cyvolin.applock.activities.PassActivity;
import com.cyvolin.applock.activities.PatternActivity;
import com.cyvolin.applock.activities.PatternSelectActivity;
import com.cyvolin.applock.activities.PincodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The lock type list, the PIN screen and the settings. */
public class LockSettingsTest extends Phone {

    private static String started(Activity activity) {
        // Takes the next started activity off the queue, so repeated calls see successive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void lockTypeListChecksTheStoredTypeAndNoneClearsTheLock() {
        setLock(2, "1234");
        prefs().edit().putBoolean(Prefs.ENABLE_KEY, true).commit();
        PatternSelectActivity select = Robolectric.buildActivity(PatternSelectActivity.class).setup().get();
        ListView list = select.findViewById(R.id.list);
        // The list row index matches the lock type: 0 none, 1 pattern, 2 pin, as the clicks below
        // show.
        assertEquals(2, list.getCheckedItemPosition());

        shadowOf(list).performItemClick(0);
        assertEquals(0, prefs().getInt(Prefs.LOCK_TYPE, -1));
        assertFalse(prefs().contains(Prefs.LOCK_KEY));
        // Choosing none drops the key, sets type 0 and turns the lock off before closing.
        assertFalse(prefs().getBoolean(Prefs.ENABLE_KEY, true));
        assertTrue(select.isFinishing());
    }

    @Test
    public void lockTypeRowsOpenPatternAndPinScreensAndTheBackArrowCloses() {
        PatternSelectActivity select = Robolectric.buildActivity(PatternSelectActivity.class).setup().get();
        ListView list = select.findViewById(R.id.list);
        // Without a stored lock, row 0 is checked.
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(1);
        assertEquals(PatternActivity.class.getName(), started(select));
        shadowOf(list).performItemClick(2);
        assertEquals(PincodeActivity.class.getName(), started(select));
        // Opening the pattern or PIN screen leaves the list open.
        assertFalse(select.isFinishing());

        shadowOf(select).clickMenuItem(android.R.id.home);
        assertTrue(select.isFinishing());
    }

    @Test
    public void newPinTypedTwiceIsSavedAndEnabled() {
        PincodeActivity pin = Robolectric.buildActivity(PincodeActivity.class).setup().get();
        assertEquals("Enter New Pincode", text(pin, R.id.info));
        type(pin, "12<345");
        // The first entry moves the screen to confirmation, but nothing is stored until it is
        // confirmed.
        assertEquals("Enter Confirm Pincode", text(pin, R.id.info));
        assertFalse(prefs().contains(Prefs.LOCK_KEY));
        type(pin, "1342");
        assertEquals("Confirm Pin not matched try again.", ShadowToast.getTextOfLatestToast());
        // A wrong confirmation sends the screen back to a new first entry.
        assertEquals("Enter New Pincode", text(pin, R.id.info));

        // One string types a new PIN and its matching confirmation back to back.
        type(pin, "13451345");
        assertEquals("1345", prefs().getString(Prefs.LOCK_KEY, ""));
        assertEquals(2, prefs().getInt(Prefs.LOCK_TYPE, 0));
        assertTrue(prefs().getBoolean(Prefs.ENABLE_KEY, false));
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void withAPinSetTheCurrentOneIsAskedFirst() {
        setLock(2, "1111");
        PincodeActivity pin = Robolectric.buildActivity(PincodeActivity.class).setup().get();
        assertEquals("Enter Current Pincode", text(pin, R.id.info));
        // A wrong current PIN keeps the screen asking for it.
        type(pin, "2222");
        assertEquals("Old Pin not matched try again", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter Current Pincode", text(pin, R.id.info));
        type(pin, "1111");
        assertEquals("Enter New Pincode", text(pin, R.id.info));

        type(pin, "9b");
        // The screen closes on these keys without storing a new PIN, so the key stays 1111.
        assertTrue(pin.isFinishing());
        assertEquals("1111", prefs().getString(Prefs.LOCK_KEY, ""));
    }

    private static MainActivity2 openSettings() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.RecyclerView)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.RecyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Fragment commits run later, so the settings views exist only after the pending
        // transaction is executed.
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    @Test
    public void settingsWithAPinChangeTypeThroughTheLockScreenAndToggleVibration() {
        setLock(2, "1234");
        MainActivity2 main = openSettings();
        assertEquals("Pin", text(main, R.id.textView_type));
        assertEquals("Change Pin", text(main, R.id.textView_change_pswd));
        // With a PIN lock, the pattern visibility row is disabled and its label greyed to
        // 0xFF8c8c8c.
        assertFalse(main.findViewById(R.id.materialRippleLayout3).isEnabled());
        assertEquals(0xFF8c8c8c, ((TextView) main.findViewById(R.id.textView_pattern_visible)).getCurrentTextColor());

        // Changing the lock type first goes through the lock screen in confirm mode.
        main.findViewById(R.id.materialRippleLayout1).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(PassActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getBooleanExtra(Prefs.CONFIRM, false));
        main.findViewById(R.id.materialRippleLayout2).performClick();
        assertEquals(PincodeActivity.class.getName(), started(main));

        // The vibration row toggles its switch and stores the new value.
        main.findViewById(R.id.materialRippleLayout4).performClick();
        assertTrue(((SwitchCompat) main.findViewById(R.id.switch_vibration)).isChecked());
        assertTrue(prefs().getBoolean(Prefs.PATTERN_VIBRATE_KEY, false));
    }

    @Test
    public void settingsWithAPatternToggleVisibilityAndChangeThePattern() {
        setLock(1, "[(0,0), (0,1)]");
        MainActivity2 main = openSettings();
        assertEquals("Pattern", text(main, R.id.textView_type));
        assertEquals("Change Pattern", text(main, R.id.textView_change_pswd));
        SwitchCompat visible = main.findViewById(R.id.switch_pattern_visible);
        assertTrue(visible.isChecked());

        // Visibility starts on, and one click turns both the switch and the stored value off.
        main.findViewById(R.id.materialRippleLayout3).performClick();
        assertFalse(visible.isChecked());
        assertFalse(prefs().getBoolean(Prefs.PATTERN_VISIBLE_KEY, true));
        main.findViewById(R.id.materialRippleLayout2).performClick();
        assertEquals(PatternActivity.class.getName(), started(main));
    }

    @Test
    public void patternOptionsClearedWithTypeNoneStayOffWhenAPatternIsSet() {
        setLock(0, "1234");
        prefs().edit().putBoolean(Prefs.PATTERN_VISIBLE_KEY, true).putBoolean(Prefs.PATTERN_VIBRATE_KEY, true).commit();
        MainActivity2 main = openSettings();
        main.findViewById(R.id.materialRippleLayout1).performClick();
        Intent select = shadowOf(main).getNextStartedActivity();
        // The lock becomes a pattern while the type list is open, and then the result reaches the
        // settings page.
        setLock(1, "[(0,0), (0,1)]");
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, null);
        assertEquals("Pattern", text(main, R.id.textView_type));
        // The pattern options set under type none are turned off, both in preferences and on the
        // switches.
        assertFalse(prefs().getBoolean(Prefs.PATTERN_VISIBLE_KEY, true));
        assertFalse(((SwitchCompat) main.findViewById(R.id.switch_pattern_visible)).isChecked());
        assertFalse(((SwitchCompat) main.findViewById(R.id.switch_vibration)).isChecked());
    }

    @Test
    public void settingsWithoutALockOpenTheTypeListAndGreyTheRows() {
        MainActivity2 main = openSettings();
        // Without a lock the type shows None, and the change and vibration rows are disabled.
        assertEquals("None", text(main, R.id.textView_type));
        assertFalse(main.findViewById(R.id.materialRippleLayout2).isEnabled());
        assertFalse(main.findViewById(R.id.materialRippleLayout4).isEnabled());
        main.findViewById(R.id.materialRippleLayout1).performClick();
        assertEquals(PatternSelectActivity.class.getName(), started(main));
    }
}
