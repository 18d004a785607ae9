/*
 * Holds two public string constants, one named as an ad app ID and one as an ad placement ID.
 */
package com.cyvolin.applock.activities;

public class AppConstants {

    public static final  String IO_ADD_APPID = "YOUR_APP_ID";
    public static final String IO_ADD_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
}
