/*
 * Robolectric tests of the pattern setup screen and of PassActivity as the lock screen for one
 * registered package. draw turns dot numbers into synthetic touch events at the dot centres of
 * LockPatternView. lockScreen starts PassActivity for that package with any extra flags, and
 * nextStarted waits for and takes the next activity the application starts. The tests cover saving
 * and re-checking a pattern, right and wrong PINs and patterns, pattern visibility, back, and
 * where unlocking leads in confirm and main modes.
 */
package com.cyvolin.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.activities.PassActivity;
import com.cyvolin.applock.activities.PatternActivity;
import com.cyvolin.applock.activities.PatternSelectActivity;

import com.cyvolin.applock.activities.MainActivity2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The pattern screen and the lock screen. */
public class LockScreenTest extends Phone {
    static final String BANK = "com.example.bank";

    @Before
    public void installBank() {
        install(BANK, "Bank");
    }

    /** Drags a finger through the dots, numbered 0 to 8 row by row, and lifts it. */
    private static void draw(Activity activity, int... dots) {
        LockPatternView view = activity.findViewById(R.id.lock_pattern1);
        // Dot centres depend on the view's size, so the events wait for layout.
        waitFor(() -> view.getWidth() > 0);
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Uses the same centre formula as the view. Dot 5 is column 2, row 1, so in a 300 by
            // 300 view it lands at (250, 150), the centre of its hit circle.
            x = view.getWidth() / 3f * (dots[i] % 3 + 0.5f);
            y = view.getHeight() / 3f * (dots[i] / 3 + 0.5f);
            // Each move jumps straight to the next centre, so only the listed dots are added.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift at the last point ends the drag and makes the view report the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static PassActivity lockScreen(Intent extras) {
        Intent intent = new Intent(app(), PassActivity.class).putExtra(Prefs.PACKAGE_NAME, BANK).putExtras(extras);
        return Robolectric.buildActivity(PassActivity.class, intent).setup().get();
    }

    private static Intent nextStarted() {
        // peek leaves the intent queued, so the following get returns the same one.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void patternDrawnTwiceIsSavedAndOpensTheLockScreen() {
        PatternActivity pattern = Robolectric.buildActivity(PatternActivity.class).setup().get();
        // Dots 0, 1, 2, 5 are cells (0,0), (0,1), (0,2), (1,2).
        draw(pattern, 0, 1, 2, 5);
        assertEquals("Draw Confirm Pattern", ((TextView) pattern.findViewById(R.id.info)).getText().toString());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(1, prefs().getInt(Prefs.LOCK_TYPE, 0));
        assertTrue(prefs().getBoolean(Prefs.ENABLE_KEY, false));
        assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
        assertTrue(pattern.isFinishing());

        // The lock screen accepts the pattern the setup screen stored and opens the bank app.
        draw(lockScreen(new Intent()), 0, 1, 2, 5);
        assertEquals(BANK, nextStarted().getPackage());
    }

    @Test
    public void differentSecondPatternIsRefusedAndTheCurrentOneComesFirst() {
        PatternActivity pattern = Robolectric.buildActivity(PatternActivity.class).setup().get();
        draw(pattern, 0, 1, 2);
        draw(pattern, 0, 4, 8);
        assertEquals("Confirm Pattern not matched try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Draw New Pattern", ((TextView) pattern.findViewById(R.id.info)).getText().toString());
        // A refused confirmation stores nothing.
        assertFalse(prefs().contains(Prefs.LOCK_KEY));

        draw(pattern, 6, 7, 8);
        draw(pattern, 6, 7, 8);
        // A new screen sees the saved pattern 6, 7, 8 and asks for it first.
        pattern = Robolectric.buildActivity(PatternActivity.class).setup().get();
        assertEquals("Draw Current Pattern", ((TextView) pattern.findViewById(R.id.info)).getText().toString());
        draw(pattern, 0, 1, 2);
        assertEquals("Old Pattern not matched try again", ShadowToast.getTextOfLatestToast());
        draw(pattern, 6, 7, 8);
        assertEquals("Draw New Pattern", ((TextView) pattern.findViewById(R.id.info)).getText().toString());
    }

    @Test
    public void rightPinOpensTheLockedAppAndAWrongOneClears() {
        setLock(2, "1234");
        PassActivity pass = lockScreen(new Intent());
        assertNotNull(pass.findViewById(R.id.appIcon).getBackground());
        assertEquals(View.GONE, pass.findViewById(R.id.patternView).getVisibility());

        type(pass, "1111");
        assertEquals("password not matched try again", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the first entry circle is back to the abt drawable, and the key grid
        // carries an animation.
        assertEquals(R.drawable.abt, shadowOf(pass.findViewById(R.id.circle1).getBackground()).getCreatedFromResId());
        assertNotNull(pass.findViewById(R.id.grid_layout).getAnimation());
        assertTrue(shadowOf(app()).peekNextStartedActivity() == null);

        type(pass, "1234");
        Intent opened = nextStarted();
        assertEquals(BANK, opened.getPackage());
        // The service's lastPkg records the unlocked package.
        assertEquals(BANK, ApplockService.lastPkg);
    }

    @Test
    public void rightPatternOpensTheLockedAppAfterAWrongOne() {
        // Stored in the form PatternActivity saves; drawing dots 0, 4, 8 produces it.
        setLock(1, "[(0,0), (1,1), (2,2)]");
        PassActivity pass = lockScreen(new Intent());
        assertEquals(View.GONE, pass.findViewById(R.id.pincodeView).getVisibility());
        draw(pass, 0, 1, 2);
        assertTrue(shadowOf(app()).peekNextStartedActivity() == null);
        draw(pass, 0, 4, 8);
        assertEquals(BANK, nextStarted().getPackage());
    }

    @Test
    public void thePatternPathShowsOnlyWithPatternVisibleOn() {
        setLock(1, "[(0,0), (1,1), (2,2)]");
        for (boolean visible : new boolean[]{true, false}) {
            prefs().edit().putBoolean(Prefs.PATTERN_VISIBLE_KEY, visible).commit();
            PassActivity pass = lockScreen(new Intent());
            draw(pass, 0, 4, 8);
            waitFor(pass::isFinishing);
            Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
            pass.findViewById(R.id.lock_pattern1).draw(canvas);
            // The shadow canvas counts drawLine calls, and the view makes them only with pattern
            // visibility on.
            assertEquals(visible, ((ShadowLegacyCanvas) shadowOf(canvas)).getLinePaintHistoryCount() > 0);
        }
    }

    @Test
    public void withoutALockTheLockScreenCloses() {
        // With no lock set, the lock screen closes at once.
        assertTrue(lockScreen(new Intent()).isFinishing());
    }

    @Test
    public void backGoesHome() {
        setLock(2, "1234");
        PassActivity pass = lockScreen(new Intent());
        pass.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(pass.isFinishing());
    }

    /** Every activity that unlocking started by the time the lock screen closed, newest first. */
    private static List<String> startedUntilClosed(PassActivity pass) {
        waitFor(pass::isFinishing);
        // Takes every queued start in turn; an intent without a component is recorded as "".
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
            started.add(i.getComponent() == null ? "" : i.getComponent().getClassName());
        return started;
    }

    @Test
    public void confirmModeOpensTheLockTypeListAndMainModeTheMainScreen() {
        setLock(2, "1234");
        PassActivity pass = lockScreen(new Intent().putExtra(Prefs.CONFIRM, true));
        type(pass, "1234");
        // Uses contains, since unlocking may start other activities too.
        assertTrue(startedUntilClosed(pass).contains(PatternSelectActivity.class.getName()));

        pass = lockScreen(new Intent().putExtra(Prefs.OPEN_MAIN_ACTIVITY, true));
        type(pass, "1234");
        // MainActivity2 must be started exactly once, not zero or two times.
        assertEquals(1, Collections.frequency(startedUntilClosed(pass), MainActivity2.class.getName()));
    }
}
