/*
 * Polls once a second for the foreground app and, when its package is on the locked list, opens
 * PassActivity so the user must unlock it. The locked list and the enable and delay flags come
 * from Prefs, are read in onCreate and are reloaded by onSharedPreferenceChanged, which restarts
 * or cancels the polling. ApplockTask and MyTask share one Timer. lastPkg names a package to leave
 * unprompted and is cleared once that package leaves the foreground.
 */
package com.cyvolin.applock;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;

import com.cyvolin.applock.activities.PassActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplockService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static and public, so it can be set outside the service; ApplockTask does not prompt for the
     * package it names and clears it to an empty string once that package is no longer foreground.
     */
    public static String lastPkg = "";
    public static String delayPkg = "";
    public static int delayCount = 0;
    static final String LogCatCommand = "logcat ActivityManager:I *:S";
    static final String ClearLogCatCommand = "logcat -c";

    // match 'Starting activity' lines from the shell; group 2 is the package, group 4 the activity
    static final Pattern ActivityNamePattern = Pattern.compile(".*Starting activity.*cmp=((\\w+(\\.\\w+)*\\.\\w+)/(\\.?\\w+(\\.\\w+)*))");
    ApplockTask applockTask;
    Timer timer;
    ActivityManager activityManager;
    Context context;
    AppInfo apkInfo;
    /**
     * Last foreground package ApplockTask handled; a process is only examined when its package
     * differs from this, so staying in one app triggers at most one prompt.
     */
    String appPkg = "";
    boolean isDelay = false;
    MyTask myTask;
    int delay = 1500;
    boolean isEnable = false;
    Prefs prefs;
    /**
     * An app is prompted for only if its package is in this list; the list is replaced wholesale
     * on each preference change.
     */
    ArrayList<String> blockedList;

    public ApplockService() {
    }

    @Override
    public void onCreate() {

        super.onCreate();
        timer = new Timer();
        context = this;
        prefs = new Prefs(this);
        blockedList = prefs.getValueList2(Prefs.LOCKED_LIST_KEY);
        isDelay = prefs.getValueBoolean(Prefs.DELAY_KEY, false);
        isEnable = prefs.getValueBoolean(Prefs.ENABLE_KEY, false);
        prefs.init().registerOnSharedPreferenceChangeListener(this);
        activityManager = (ActivityManager)  getSystemService(Context.ACTIVITY_SERVICE);
        applockTask = new ApplockTask();
        myTask = new MyTask(activityManager,this);

        // When disabled at creation, nothing is scheduled until a preference change enables it;
        // both tasks run at once, then every 1000 ms.
        if(isEnable) {
            timer.scheduleAtFixedRate(applockTask, 0, 1000);
            timer.scheduleAtFixedRate(myTask, 0, 1000);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel discards every task scheduled on that timer, including myTask, before the
        // listener is removed.
        cancelTask();
        prefs.init().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A cancelled Timer cannot schedule again, which is why startTask builds a new Timer after
     * calling this.
     */
    private void cancelTask() {

        applockTask.cancel();
        timer.cancel();
    }

    /**
     * True only if some running process has foreground importance and a process name equal to the
     * given package; a null process list gives false.
     */
    private boolean isForeground(String myPackage){
        boolean isForeground = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName componentInfo = manager.getRunningTasks(1).get(0).topActivity;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        if (appProcesses == null) {
            return isForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(myPackage)) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    /**
     * A TimerTask can be scheduled only once, so each start needs a new instance. The previous
     * Timer is cancelled first. Only ApplockTask is scheduled here; myTask is not.
     */
    private void startTask(){
        cancelTask();
        timer = new Timer();
        applockTask = new ApplockTask();
        timer.scheduleAtFixedRate(applockTask, 0, 1000);
    }


    /**
     * Example: blockedList [com.a], appPkg and lastPkg empty; a foreground com.a process sets
     * appPkg to com.a, the top task's package differs from lastPkg and com.a is listed, so
     * PassActivity opens with pkg_name com.a. Next tick appPkg already equals com.a, so nothing
     * repeats until another app comes forward.
     */
    private class ApplockTask extends TimerTask {

        @Override
        public void run() {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            List< ActivityManager.RunningTaskInfo > task = activityManager.getRunningTasks(1);

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

                // Guarded per process, so an exception for one entry is logged and the loop moves
                // on to the next.
                try {

                    // Only pkgList[0] is compared, so a process hosting several packages is judged
                    // by its first one.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !appPkg.equals(appProcess.pkgList[0].toString())) {
                        appPkg = appProcess.pkgList[0].toString();
                        ComponentName componentInfo = task.get(0).topActivity;

                        // The top activity of the most recent task must also differ from lastPkg,
                        // so the exempted package is not prompted for.
                        if (!componentInfo.getPackageName().equals(lastPkg)) {

                            if (blockedList.contains(appPkg)) {

                                if (!lastPkg.equals(appPkg)) {
                                    Intent passAcitvity = new Intent(context, PassActivity.class);
                                    // Starting an activity from a Service context requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    passAcitvity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    passAcitvity.putExtra("pkg_name", appPkg);
                                    if (!lastPkg.equals(appPkg)) {
                                        startActivity(passAcitvity);
                                    }
                                }
                            }
                        }
                        // Dropping the exemption here makes the next launch of that package prompt
                        // again.
                        if(!isForeground(lastPkg)){
                            lastPkg = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Service", "runing timer in exception " + e.toString());
                }
            }
    }

    }
    // a class to monitor the activity starting by monitoring the output of shell command 'logcat ActivityManager'

    private class MonitorLogThread extends Thread {
        Prefs.ActivityStartingListener mListener;
        BufferedReader br;

        public MonitorLogThread( Prefs.ActivityStartingListener l) {
            mListener = l;

        }

        /**
         * Clears the buffer, then reads the filtered logcat stream line by line until it ends or
         * the thread is interrupted, reporting each matching activity start.
         */
        @Override
        public void run() {
            Process logcat;

            try {
                // clear the logcat buffer
                Runtime.getRuntime().exec(ClearLogCatCommand);
                // run the monitor command
                logcat = Runtime.getRuntime().exec(LogCatCommand);

              br = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                String line;

                while ((line = br.readLine()) != null) {
                    if (isInterrupted())
                        break;
                    // Home-screen launches are never reported.
                    if (line.contains("cat=[android.intent.category.HOME]")) {
                        continue;
                    }
                    Matcher m = ActivityNamePattern.matcher(line);
                    if (!m.lookingAt()) continue;

                    if (m.groupCount() < 5) {
                        // found unknown activity launching
                        Log.d("Detector", "Unknown problem while matching logcat output. Might be SDK version?");
                        continue;
                    }
                    // For cmp=com.a.b/.Main this passes com.a.b and .Main; the listener may be
                    // null.
                    if (mListener != null)
                        mListener.onActivityStarting(m.group(2), m.group(4));
                    Log.i("Detector", "Found activity launching: " + m.group(2) + "  /   " + m.group(4));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns null when the package is not installed.
     */
    public static Drawable getAppIcon(String pkgName, Context appCxt) {
        Drawable icon = null;
        try {
            PackageInfo packageInfo = appCxt.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_PERMISSIONS);

            icon = packageInfo.applicationInfo.loadIcon(appCxt.getPackageManager());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    private void LOG(String msg) {
        Log.i("AppLock service..", msg);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i("Service Preference","in service preference changed");
        blockedList = prefs.getValueList2(Prefs.LOCKED_LIST_KEY);
        isEnable = prefs.getValueBoolean(Prefs.ENABLE_KEY,false);
        isDelay  = prefs.getValueBoolean(Prefs.DELAY_KEY,false);
        if(isEnable) {
            startTask();
        }else if(!isEnable){
            cancelTask();
        }
    }
}
