/*
 * Wraps one private SharedPreferences file named applock with typed getters and setters, list
 * storage, and static helpers for toasts, dialogs, package lookups, dp conversion and explicit
 * service intents. The preferences object and editor are static, so every Prefs instance reads and
 * writes through the same objects. Setters only stage changes on the shared editor, which is
 * opened lazily; readers and listeners see them after closeEditor or setValueList2 applies them.
 */
package com.cyvolin.applock;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.support.design.R;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Prefs {

    public static final String ENABLE_KEY = "enable_key";
    public static final String PATTERN_VISIBLE_KEY = "pattern_visible";
    public static final String PATTERN_VIBRATE_KEY = "pattern_vibrate";
    public static final String PATTERN_MODE_KEY = "mode_key";
    public static final String DELAY_KEY = "delay_key";
    public static final String LOCK_KEY = "lock_key";
    public static final String LOCKED_LIST_KEY = "locked_list" ;
    public static final String DRAWABLE_NAME = "pkg_icon";
    public static final String PACKAGE_NAME = "pkg_name";
    public static final String CLASS_NAME = "class_name";
    public static final String CONFIRM= "confirm";
    public static final int RESULT_CONFIRM = 101;
    /**
     * Replaced by each constructor and by init, and shared by all instances.
     */
    static SharedPreferences sharedpreferences ;
    /**
     * Created once by openEditor and reused for every later write; nothing here resets it to null.
     */
    static SharedPreferences.Editor editor;
    public static String lastAppPkg = "";
    public static final String LOCK_TYPE = "lock_type";
    public static final String LOCK = "applock";
    public static final String OPEN_MAIN_ACTIVITY = "main_activity";
    Context context;
    public Prefs(Context appContext) {
        context= appContext;
        sharedpreferences  = appContext.getSharedPreferences(LOCK,Context.MODE_PRIVATE);
    }
    /**
     * Fetches the preferences object again; ApplockService registers and unregisters its listener
     * on this return value.
     */
    public SharedPreferences  init(){
        sharedpreferences = context.getSharedPreferences(LOCK,Context.MODE_PRIVATE);
        return sharedpreferences;
    }
    public static void showToast(Context context, String msg) {
        // The empty-string concatenation makes a null msg display as the text null.
        Toast.makeText(context,  "" + msg , Toast.LENGTH_SHORT).show();
    }
    /**
     * Builds a dialog with title, message and a Close button that cancels it, and shows it at
     * once.
     */
    public static void show_dialog(Context context, String title, String content) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context,R.style.Theme_AppCompat_Dialog);
        alertDialogBuilder.setTitle( ""+ title );
        alertDialogBuilder.setMessage( "" + content);
        alertDialogBuilder.setNegativeButton( "Close", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int id ) {
                dialog.cancel();
            }
        } );
        AppCompatDialog alertDialog_notwork = alertDialogBuilder.create();
        alertDialog_notwork.show();
    }
    /**
     * Missing keys read as an empty string; getValueInt likewise reads them as 0.
     */
    public String getValue(String key){
        return  sharedpreferences.getString(key,"");
    }
    public int getValueInt(String key){
        return  sharedpreferences.getInt(key,0);
    }
    public boolean getValueBoolean(String key,boolean deafult){
        return sharedpreferences.getBoolean(key,deafult);
    }
    public boolean prefsContain(String key){
        return sharedpreferences.contains(key);
    }

    public void prefsRemove(String key){
        if (editor == null) openEditor();
        editor.remove(key);
    }

    public void openEditor() {
        editor = sharedpreferences.edit();
    }

    public void setValue(String key, String value) {
        if (editor == null) openEditor();
        editor.putString(key, value);
    }
    /**
     * Stored as one string joined by a fixed separator; an unset key is an empty string, which
     * TextUtils.split turns into an empty list, and a stored a, b reads back as [a, b].
     */
    public ArrayList<String> getValueList2(String key){
        return new ArrayList<>( Arrays.asList( TextUtils.split( sharedpreferences.getString( key, "" ), "‚‗‚" ) ) );
    }
    public void setValueList2(String key, ArrayList<String> list){
        String[] array= list.toArray( new String[list.size()] );
        if (editor == null) openEditor();
        // apply writes this list together with any other changes already staged on the shared
        // editor.
        editor.putString( key, TextUtils.join("‚‗‚", array)).apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setValueList(String key, ArrayList<String> value){
        // A HashSet drops duplicates and order, so [b, a, a] is stored as the set {a, b}; nothing
        // is written until closeEditor.
        Set<String> set = new HashSet<String>(value);
            if (editor == null) openEditor();
            editor.putStringSet(key, set);
        }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArrayList<String> getValueList(String key){
        Set<String> set = sharedpreferences.getStringSet(key,null);
        return new ArrayList<String>(set);
    }

    public void setValueInt(String key, int value) {
        if (editor == null) openEditor();
        editor.putInt(key, value);
    }
    public void setValueBoolean(String key, boolean value) {
        if (editor == null) openEditor();
        editor.putBoolean(key, value);
    }

    /**
     * Applies every staged change asynchronously and does nothing if no setter has run; the editor
     * stays open for later writes.
     */
    public void closeEditor() {
        if(editor != null){
            editor.apply();
        }

    }
    /**
     * GET_PERMISSIONS fills requestedPermissions, which MyTask checks; returns null if the package
     * is not installed.
     */
    public static AppInfo getInfoFromPackageName(String pkgName,Context context) {
        AppInfo newInfo = new AppInfo();
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            newInfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.pkgName = packageInfo.packageName;
            newInfo.versionName = packageInfo.versionName;
            newInfo.versionCode = packageInfo.versionCode;
            newInfo.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            newInfo.setPackageInfo(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            newInfo = null;
        }
        return newInfo;
    }




    /**
     * Scales by display density and truncates, so 3 dp at density 1.5 gives 4.5, returned as 4.
     */
    public static int dpToPx(float unit, Resources res) {
        unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit, res.getDisplayMetrics());
        return (int) unit;


    }
    /**
     * Registers on the current preferences file.
     */
    public void setChangeListner(SharedPreferences.OnSharedPreferenceChangeListener changeListener){
        init().registerOnSharedPreferenceChangeListener(changeListener);
    }

    /**
     * Callback for a detected activity launch, given its package and class name.
     */
    public interface ActivityStartingListener {
        void onActivityStarting(String pkg, String cls);
    }


    /**
     * Zero matching services or two matching services give null; exactly one gives a copy of the
     * intent targeted at that service.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        Intent explicitIntent = null;
        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }else {
            // Get component info and create ComponentName
            ResolveInfo serviceInfo = resolveInfo.get( 0 );
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName( packageName, className );

            // Create a new intent. Use the old one for extras and such reuse
            explicitIntent = new Intent( implicitIntent );

            // Set the component to be explicit
            explicitIntent.setComponent( component );
        }
        return explicitIntent;
    }
}
