/*
 * Lock screen shown before a protected app opens. onCreate reads the lock kind and the stored
 * secret from Prefs, then shows either a four-digit PIN pad or a pattern grid. PIN digits collect
 * in password through onClick and input, with updateCircles mirroring the count; a full entry or a
 * drawn pattern is compared with the stored lock_key. On a match, launchingApp opens the next
 * screen chosen by the intent extras: the pattern selection screen when confirm is set,
 * MainActivity2 when main_activity is set, otherwise the launch intent of pkg_name. Back leads to
 * the home screen unless confirming.
 */
package com.cyvolin.applock.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.ApplockService;
import com.cyvolin.applock.LockPatternView;
import com.cyvolin.applock.Prefs;
import com.cyvolin.applock.views.DigitButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PassActivity extends AppCompatActivity implements View.OnClickListener, LockPatternView.OnPatternListener {

    final String TAG = "PasswordActivity";
    DigitButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10, btn11, btn12;
    ImageButton circle1, circle2, circle3, circle4;
    ImageView img;
    GridLayout gridLayout;
    RelativeLayout pinView, PatternView;
    LockPatternView lockPatternView;
    /**
     * Digits typed so far; input keeps it to at most four characters.
     */
    StringBuilder password;
    /**
     * The stored secret from lock_key: four digits for a PIN, or the string form of a cell list
     * for a pattern.
     */
    String oldPassword;
    TextView info_header;
    String tempPassword;
    Vibrator vib;
    boolean isVib;
    /**
     * Package of the protected app, from the pkg_name extra; used for the icon, the launch intent
     * and ApplockService.lastPkg.
     */
    String pkgName = "";
    String className = "";
    /**
     * From the confirm extra: when set, a match sets RESULT_OK and opens PatternSelectActivity,
     * and back does not send the user home.
     */
    boolean isConform = false;
    /**
     * From the main_activity extra: when set and not confirming, a match opens MainActivity2
     * instead of the protected app.
     */
    boolean isMain = false;
    TYPE mType;
    ActivityManager activityManager;

    Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_activity);
        password = new StringBuilder();
        prefs = new Prefs(this);
        // lock_type 1 selects the pattern and 2 selects the PIN. Without a stored lock_key, or with
        // any other lock_type, the screen is closed.
        if(prefs.prefsContain("lock_key")){
            if(prefs.getValueInt("lock_type")==1)
                mType=TYPE.PATTERN;
            else if(prefs.getValueInt("lock_type")==2)
                mType=TYPE.PIN;
            oldPassword = prefs.getValue("lock_key");
        }
        // mType stays null when lock_key is absent or lock_type is neither 1 nor 2, so the screen
        // closes before any view is set up.
        if (mType == null) {
            finish();
            return;
        }


        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        pkgName = getIntent().getStringExtra("pkg_name");
        // A missing or empty pkg_name closes the screen.
        if (pkgName == null || pkgName.isEmpty()) {
            finish();
        }
        isConform = getIntent().getBooleanExtra("confirm", false);
        isMain = getIntent().getBooleanExtra("main_activity", false);
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Read here for updateCircles; initViewPin reads the same preference again for the
        // buttons.
        isVib = prefs.getValueBoolean("pattern_vibrate", false);


        // Only the chosen view is initialised and the other container hidden; both init methods
        // look up img, so the icon line below works for either kind.
        if (mType == TYPE.PATTERN) {
            initViewPattern();
            pinView.setVisibility(View.GONE);

        }
        else if (mType == TYPE.PIN) {
            initViewPin();
            PatternView.setVisibility(View.GONE);
        }

        // getAppIcon returns null when the package is not installed.
        img.setBackgroundDrawable(getAppIcon(pkgName, this));


    }

    private void updateType(TYPE type) {

            if(type==TYPE.PATTERN){

            }
    }

    /**
     * Binds the twelve keypad buttons to this activity's onClick and gives each the
     * pattern_vibrate setting; btn11 is the 0 key, while digitButton10 and digitButton12 act as
     * back and delete in onClick.
     */
    private void initViewPin() {
        pinView = (RelativeLayout) findViewById(R.id.pincodeView);
        PatternView = (RelativeLayout) findViewById(R.id.patternView);
        btn1 = (DigitButton) findViewById(R.id.digitButton1);
        btn2 = (DigitButton) findViewById(R.id.digitButton2);
        btn3 = (DigitButton) findViewById(R.id.digitButton3);
        btn4 = (DigitButton) findViewById(R.id.digitButton4);
        btn5 = (DigitButton) findViewById(R.id.digitButton5);
        btn6 = (DigitButton) findViewById(R.id.digitButton6);
        btn7 = (DigitButton) findViewById(R.id.digitButton7);
        btn8 = (DigitButton) findViewById(R.id.digitButton8);
        btn9 = (DigitButton) findViewById(R.id.digitButton9);
        btn10 = (DigitButton) findViewById(R.id.digitButton10);
        btn11 = (DigitButton) findViewById(R.id.digitButton0);
        btn12 = (DigitButton) findViewById(R.id.digitButton12);
        img = (ImageView) findViewById(R.id.appIcon);
        circle1 = (ImageButton) findViewById(R.id.circle1);
        circle2 = (ImageButton) findViewById(R.id.circle2);
        circle3 = (ImageButton) findViewById(R.id.circle3);
        circle4 = (ImageButton) findViewById(R.id.circle4);
        boolean vib = prefs.getValueBoolean("pattern_vibrate", false);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn10.setOnClickListener(this);
        btn11.setOnClickListener(this);
        btn12.setOnClickListener(this);
        btn1.setVibration(vib);
        btn2.setVibration(vib);
        btn3.setVibration(vib);
        btn4.setVibration(vib);
        btn5.setVibration(vib);
        btn6.setVibration(vib);
        btn7.setVibration(vib);
        btn8.setVibration(vib);
        btn9.setVibration(vib);
        btn10.setVibration(vib);
        btn11.setVibration(vib);
        btn12.setVibration(vib);

        // Target of the shake animation that checkPass plays on a wrong PIN.
        gridLayout = (GridLayout) findViewById(R.id.grid_layout);
    }

    /**
     * Sets up the pattern grid from preferences: whether the drawn path shows, whether haptic
     * feedback is on, and this activity as the listener that receives onPatternDetected.
     */
    private void initViewPattern() {
        pinView = (RelativeLayout) findViewById(R.id.pincodeView);
        PatternView = (RelativeLayout) findViewById(R.id.patternView);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern1);
        img = (ImageView) findViewById(R.id.appIcon);
        // With pattern_visible unset (default true), the drawn path is shown.
        lockPatternView.setPatternVisible(prefs.getValueBoolean("pattern_visible", true));
        lockPatternView.setHapticFeedbackEnabled(prefs.getValueBoolean("pattern_vibrate", false));
        lockPatternView.setOnPatternListener(this);
    }

    // Highlights the first id circles of the pin indicator
    private void updateCircles(int id) {
        // Each case fills the circle at position id and clears the ones after it, relying on
        // earlier circles already filled by previous calls; 0 or any other value clears all four.
        // Example: deleting from 3 digits to 2 fills circle2 and clears circle3 and circle4.
        switch (id) {
            case 1:
                circle1.setBackgroundResource(R.drawable.pas_circleclick);
                circle2.setBackgroundResource(R.drawable.abt);
                circle3.setBackgroundResource(R.drawable.abt);
                circle4.setBackgroundResource(R.drawable.abt);
                break;
            case 2:
                circle2.setBackgroundResource(R.drawable.pas_circleclick);
                circle3.setBackgroundResource(R.drawable.abt);
                circle4.setBackgroundResource(R.drawable.abt);
                break;
            case 3:
                circle3.setBackgroundResource(R.drawable.pas_circleclick);
                circle4.setBackgroundResource(R.drawable.abt);
                break;
            case 4:
                circle4.setBackgroundResource(R.drawable.pas_circleclick);
                break;
            default:
                circle1.setBackgroundResource(R.drawable.abt);
                circle2.setBackgroundResource(R.drawable.abt);
                circle3.setBackgroundResource(R.drawable.abt);
                circle4.setBackgroundResource(R.drawable.abt);
                break;

        }
        // Vibrates 50 ms on every update when pattern_vibrate is on.
        if (isVib) vib.vibrate(50);
    }

    /**
     * Appends a digit only while fewer than four are held; at length 4 the switch has no case, so
     * extra taps are dropped. Example: taps 1, 2, 3, 4 give "1234", fill circles one through four,
     * and the fourth tap calls checkPass.
     */
    private void input(String pwd) {
        switch (password.length()) {
            case 0:
                password.append(pwd);
                updateCircles(password.length());
                break;
            case 1:
                password.append(pwd);
                updateCircles(password.length());
                break;
            case 2:
                password.append(pwd);
                updateCircles(password.length());
                break;
            case 3:
                password.append(pwd);
                updateCircles(password.length());
                checkPass();
                break;
        }
    }


    private void checkPass() {
        // Runs only with exactly four digits and a non-empty stored key; on a mismatch the buffer
        // and circles are reset so a new attempt starts from zero.
        if (password.length() == 4 && !oldPassword.isEmpty()) {
            if (password.toString().equalsIgnoreCase(oldPassword)) {
                launchingApp();
            } else {
                Toast("password not matched try again");
                gridLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
                password.setLength(0);
                updateCircles(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Digit keys go to input; digitButton10 behaves like back; digitButton12 removes the last
        // digit, does nothing to an empty buffer, and refreshes the circles either way.
        switch (v.getId()) {
            case R.id.digitButton1:
                input("1");
                break;
            case R.id.digitButton2:
                input("2");
                break;
            case R.id.digitButton3:
                input("3");
                break;
            case R.id.digitButton4:
                input("4");
                break;
            case R.id.digitButton5:
                input("5");
                break;
            case R.id.digitButton6:
                input("6");
                break;
            case R.id.digitButton7:
                input("7");
                break;
            case R.id.digitButton8:
                input("8");
                break;
            case R.id.digitButton9:
                input("9");
                break;
            case R.id.digitButton10:
                onBackPressed();
                break;
            case R.id.digitButton12:
                if (password.length() != 0)
                    password.deleteCharAt(password.length() - 1);
                updateCircles(password.length());
                break;
            case R.id.digitButton0:
                input("0");
                break;
        }

    }

    /**
     * Short toast helper used for the wrong-PIN message.
     */
    private void Toast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPwd(String pwd) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // The stored pattern is the string form of the cell list
        if (oldPassword.equals(pattern.toString())) {
            // A match shows the Correct state before launching; a miss shows Wrong, shakes the
            // grid, clears it and re-enables input so the user can draw again.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            launchingApp();
        } else {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockPatternView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
            lockPatternView.clearPattern();
            lockPatternView.enableInput();
        }
    }

    /**
     * Runs on a new thread: picks the target by isConform, then isMain, then the protected app's
     * launch intent. pkgName is stored in ApplockService.lastPkg before startActivity; if starting
     * fails, the exception is printed and the screen stays open.
     */
    private void launchingApp() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent i;
                if (isConform) {
                    setResult(RESULT_OK);
                    isConform = false;
                    i = new Intent(PassActivity.this, PatternSelectActivity.class);
                } else {
                    if (isMain)
                        i = new Intent(PassActivity.this, MainActivity2.class);
                    else
                        i = getPackageManager().getLaunchIntentForPackage(pkgName + "");
                }
                try {
                    ApplockService.lastPkg = pkgName;
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();


    }


    /**
     * Loads the protected app's icon through PackageManager; an unknown package gives null, and a
     * null icon falls back to this app's launcher icon.
     */
    private Drawable getAppIcon(String pkg, Context mContext) {
        Drawable icon = null;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            ApplicationInfo applicationInfo = info.applicationInfo;

            icon = applicationInfo.loadIcon(mContext.getPackageManager());
            if (icon != null) return icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return mContext.getResources().getDrawable(R.drawable.ic_launcher);
    }

    @Override
    public void onBackPressed() {
        // When not confirming, the home screen is started before this screen finishes, so the
        // protected app is not left in front.
        Intent HomeIntent = new Intent();
        HomeIntent.setAction(Intent.ACTION_MAIN);
        HomeIntent.addCategory(Intent.CATEGORY_HOME);
        if (!isConform)
            startActivity(HomeIntent);
        finish();
        super.onBackPressed();

    }

    /**
     * Sends the back key to onBackPressed; returns false for every key, reporting the event as not
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Dispatches two back key downs and one key up to this activity, then asks ActivityManager to
     * stop pkgName; each reflection failure is printed and ignored.
     */
    public void backKey() {
        dispatchKeyEvent(new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dispatchKeyEvent(new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        dispatchKeyEvent(new KeyEvent(
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Force-stops the locked app through the hidden ActivityManager method
        try {
            Method method = activityManager.getClass().getDeclaredMethod(
                    "forceStopPackage", String.class);
            method.setAccessible(true);
            method.invoke(activityManager, pkgName);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    /**
     * The two lock kinds; onCreate picks one from lock_type 1 or 2.
     */
    private enum TYPE
    {
        PATTERN,
        PIN
    }
}
