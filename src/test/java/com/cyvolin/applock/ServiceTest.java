/*
 * Tests ApplockService, which opens PassActivity when a package in the locked list is in front. It
 * also checks that the service reacts to preference changes by replacing its timer, and that a
 * boot broadcast starts it. bringToFront fakes the activity manager's answers. lockScreenOpens
 * polls the recorded activity starts, which the service's timer fills in the background.
 */
package com.cyvolin.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cyvolin.applock.activities.PassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/** The lock service and the boot receiver. */
public class ServiceTest extends Phone {

    /** What the activity manager reports when a package is brought to the front. */
    private static void bringToFront(String pkg) {
        // Both the running-process list and the task list are set, so the package reads as
        // foreground whichever one the service queries.
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1000, new String[]{pkg});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(am).setProcesses(Collections.singletonList(process));
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private static boolean lockScreenOpens() {
        // peek does not consume the start, so callers pop it with getNextStartedActivity; a false
        // result costs the full three-second wait.
        return waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    @Test
    public void lockedAppInFrontOpensTheLockScreenWhileEnabled() {
        install("com.example.mail", "Mail");
        install("com.example.bank", "Bank");
        prefs().edit().putBoolean(Prefs.ENABLE_KEY, true).putString(Prefs.LOCKED_LIST_KEY, "com.example.bank").commit();
        bringToFront("com.example.mail");
        Robolectric.buildService(ApplockService.class).create();
        // Mail is not in the locked list, so no lock screen may open.
        assertFalse(lockScreenOpens());

        bringToFront("com.example.bank");
        assertTrue(lockScreenOpens());
        // Popping this start leaves the queue empty, so the later false checks see only new
        // starts.
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(PassActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.bank", lock.getStringExtra(Prefs.PACKAGE_NAME));

        // With the lock disabled, even the locked bank must not open the lock screen.
        prefs().edit().putBoolean(Prefs.ENABLE_KEY, false).commit();
        bringToFront("com.example.mail");
        assertFalse(lockScreenOpens());
        bringToFront("com.example.bank");
        assertFalse(lockScreenOpens());
    }

    /** A cancelled Timer refuses new tasks. */
    private static boolean cancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException on a cancelled timer; on a live timer
            // this leaves a no-op task queued a minute away.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void eachSettingChangeReplacesTheTimerAndStoppingTheServiceEndsIt() {
        prefs().edit().putBoolean(Prefs.ENABLE_KEY, true).commit();
        ServiceController<ApplockService> controller = Robolectric.buildService(ApplockService.class).create();
        // The service's timer field is read directly, so the test can hold the old instance across
        // a change.
        Timer first = controller.get().timer;
        prefs().edit().putString(Prefs.LOCKED_LIST_KEY, "com.example.bank").commit();
        assertTrue(cancelled(first));
        assertFalse(cancelled(controller.get().timer));

        // After destroy, a further change must not leave a running timer in the field.
        controller.destroy();
        prefs().edit().putString(Prefs.LOCKED_LIST_KEY, "").commit();
        assertTrue(cancelled(controller.get().timer));
    }

    @Test
    public void bootStartsTheService() {
        // The broadcast reaches the boot receiver declared in the manifest, which starts the
        // service asynchronously.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals(ApplockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
