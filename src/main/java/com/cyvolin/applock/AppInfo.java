package com.cyvolin.applock;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * One installed package as Prefs.getInfoFromPackageName reads it, with its PackageInfo kept in p.
 */
public class AppInfo {
    public String appName = "";
    public String pkgName = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable icon;
    private PackageInfo p;

    public PackageInfo getP() {
        return p;
    }

    public void setP(PackageInfo p) {
        this.p = p;
    }
}
