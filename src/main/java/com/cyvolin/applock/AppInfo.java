/*
 * Mutable holder for one package's label, package name, version and icon. Its strings start empty
 * and versionCode starts at zero rather than null, and only the kept PackageInfo sits behind
 * accessors.
 */
package com.cyvolin.applock;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * One installed package as Prefs.getInfoFromPackageName reads it, with its PackageInfo kept.
 */
public class AppInfo {
    public String appName = "";
    public String pkgName = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable icon;
    private PackageInfo packageInfo;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
