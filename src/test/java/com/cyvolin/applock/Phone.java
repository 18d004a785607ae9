package com.cyvolin.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cyvolin.applock.activities.MyAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The phone's part under Robolectric: a fresh app process for each test, apps installed with a
 * launcher activity, the lock as the user set it, and waiting while the app's background work
 * (the app list's loader, the lock service's timer, unlocking) runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

    /** A new process starts with none of the last one's statics. */
    @Before
    public void freshProcess() {
        Prefs.editor = null;
        MyAdapter.infoText = null;
        ApplockService.lastPkg = "";
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The "applock" preferences, as the app keeps them. */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences(Prefs.LOCK, 0);
    }

    /** A lock set before the test: type 1 (pattern) or 2 (PIN), with its key. */
    public static void setLock(int type, String key) {
        prefs().edit().putInt(Prefs.LOCK_TYPE, type).putString(Prefs.LOCK_KEY, key).commit();
    }

    /** Presses the PIN pad's keys: digits, '<' for Del and 'b' for Back. */
    public static void type(Activity pin, String keys) {
        for (char key : keys.toCharArray()) {
            String name = key == '<' ? "digitButton12" : key == 'b' ? "digitButton10" : "digitButton" + key;
            pin.findViewById(pin.getResources().getIdentifier(name, "id", pin.getPackageName())).performClick();
        }
    }

    /** Runs the main looper until the condition holds, for at most three seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return condition.getAsBoolean();
    }
}
