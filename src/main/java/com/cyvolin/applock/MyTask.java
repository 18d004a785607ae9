/*
 * Polls the running processes and records in lastFrontAppPkg the latest foreground package that
 * belongs to an installed non-system app with a version name and requested permissions.
 */
package com.cyvolin.applock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.util.List;
import java.util.TimerTask;

class MyTask extends TimerTask {
    ActivityManager activityManager;
    String lastFrontAppPkg = "";
    AppInfo apkInfo;
    BufferedReader br;
    Context context;
    public MyTask(ActivityManager activityManager, Context context) {
        this.activityManager = activityManager;
        this.context = context;
    }

    @Override
    public void run() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();


        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            // Exceptions are swallowed per process, so a failed lookup leaves lastFrontAppPkg
            // unchanged and the loop continues.
            try {

                // PackageManager is queried only when the foreground package differs from the one
                // already recorded.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !lastFrontAppPkg.equals(appProcess.pkgList[0])) {
                    apkInfo = Prefs.getInfoFromPackageName(appProcess.pkgList[0], context);

                    if (apkInfo != null && (apkInfo.getPackageInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                        if (apkInfo.getPackageInfo().versionName != null && apkInfo.getPackageInfo().requestedPermissions != null) {

                            lastFrontAppPkg = appProcess.pkgList[0];
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
}
}
