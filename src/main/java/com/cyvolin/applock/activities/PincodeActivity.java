/*
 * Collects a four-digit PIN from an on-screen keypad and saves it as the lock key. Taps go through
 * onClick to input, which appends digits and lights one circle per digit. The fourth digit calls
 * checkPass, which advances a small state machine held in mood. CHANGE_PWD verifies the current
 * PIN, NEW_PWD records a candidate, and CONFIRM_PWD compares against that candidate; on a match it
 * writes lock_key, lock_type 2 and enable_key. After each four-digit attempt the buffer is cleared
 * and updateInfo sets the header to match mood.
 */
package com.cyvolin.applock.activities;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.Prefs;
import com.cyvolin.applock.views.DigitButton;

public class PincodeActivity extends AppCompatActivity implements View.OnClickListener {
    final String TAG = "PasswordActivity";
    DigitButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10, btn11, btn12;
    TextView info_header;
    ImageButton circle1, circle2, circle3, circle4;
    /**
     * Digits typed so far; never longer than four, because input drops taps once four are held.
     */
    StringBuilder password;
    /**
     * Candidate PIN recorded in NEW_PWD and awaited in CONFIRM_PWD.
     */
    String tempPassword;
    /**
     * Stored key, read only when an existing pin lock is being changed.
     */
    String oldPassword;
    Prefs prefs;
    STEP step;
    MOOD mood;
    GridLayout gridLayout;
    boolean isVib;
    private Vibrator vib;
    InterstitialAd ad;


    private enum STEP {
        STEP_1, STEP_2, STEP_3
    }

    private enum MOOD {
        NEW_PWD, CONFIRM_PWD, CHANGE_PWD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_activity);
        initView();

        password = new StringBuilder();
        prefs = new Prefs(this);

        // Only an existing key whose lock type is 2 starts in CHANGE_PWD. A key from another lock
        // type, or no key, starts at NEW_PWD, so the user sets a new PIN directly.
        if (prefs.prefsContain("lock_key")) {
            if (prefs.getValueInt("lock_type") == 2) {
                step = STEP.STEP_2;
                mood = MOOD.CHANGE_PWD;
                oldPassword = prefs.getValue("lock_key");
            } else
                mood = MOOD.NEW_PWD;
        } else {
            step = STEP.STEP_1;
            mood = MOOD.NEW_PWD;
        }

        updateInfo(mood);


        // Preloaded so it can be shown right after a successful save.
        ad = new InterstitialAd(this);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        ad.loadAd(new AdRequest.Builder().build());

        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Each circle update vibrates only if "pattern_vibrate" is set; the default is off.
        isVib = prefs.getValueBoolean("pattern_vibrate", false);
    }

    private void initView() {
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
        // btn11 is the 0 key; digitButton10 cancels and digitButton12 deletes, as handled in
        // onClick.
        btn11 = (DigitButton) findViewById(R.id.digitButton0);
        btn12 = (DigitButton) findViewById(R.id.digitButton12);


        info_header = (TextView) findViewById(R.id.info);


        circle1 = (ImageButton) findViewById(R.id.circle1);
        circle2 = (ImageButton) findViewById(R.id.circle2);
        circle3 = (ImageButton) findViewById(R.id.circle3);
        circle4 = (ImageButton) findViewById(R.id.circle4);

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

        gridLayout = (GridLayout) findViewById(R.id.grid_layout);


    }

    /**
     * id is the digit count. Values 1 to 4 light that circle and reset the ones after it, so
     * backspacing from 3 to 2 leaves circle2 lit and circles 3 and 4 cleared. Any other value,
     * including 0, clears all four.
     */
    private void updateCircles(int id) {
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

        if (isVib) {
            vib.vibrate(100);
        }

    }


    private void updateInfo(MOOD m) {
        switch (m) {

            case CHANGE_PWD:
                info_header.setText("Enter Current Pincode");
                break;
            case NEW_PWD:
                info_header.setText("Enter New Pincode");
                break;
            case CONFIRM_PWD:
                info_header.setText("Enter Confirm Pincode");
                break;
        }
    }

    /**
     * Appends only at lengths 0 to 3, so a tap at length 4 is ignored. The fourth digit brings the
     * length to 4 and triggers checkPass.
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

    /**
     * Worked case: typing 1234 in NEW_PWD stores "1234" as the candidate and switches to
     * CONFIRM_PWD. Typing 1234 again saves it and closes the screen. Typing 1235 instead shows a
     * toast, shakes the keypad and returns to NEW_PWD.
     */
    private void checkPass() {
        if (password.length() == 4) {
            if (mood == MOOD.CHANGE_PWD) {

                // With an empty stored key the comparison is skipped and mood stays CHANGE_PWD.
                if (!oldPassword.isEmpty()) {
                    if (password.toString().equalsIgnoreCase(oldPassword)) {
                        tempPassword = oldPassword;
                        // A correct current PIN moves to NEW_PWD, so the next four digits become
                        // the new candidate.
                        mood = MOOD.NEW_PWD;
                    } else {
                        Toast("Old Pin not matched try again");
                        mood = MOOD.CHANGE_PWD;
                        gridLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
                    }
                }
                password.setLength(0);
                updateInfo(mood);
                updateCircles(0);

            } else if (mood == MOOD.CONFIRM_PWD) {

                if (password.toString().equalsIgnoreCase(tempPassword)) {
                    // The three writes sit between openEditor and closeEditor.
                    prefs.openEditor();
                    prefs.setValue("lock_key", password.toString());
                    prefs.setValueInt("lock_type", 2);
                    prefs.setValueBoolean("enable_key", true);
                    Toast("Password successfully changed");
                    prefs.closeEditor();
                    setResult(RESULT_OK);

                    // The screen finishes whether or not the ad was ready to show.
                    if (ad != null && ad.isLoaded()) {
                        ad.show();
                        finish();
                    }

                    finish();

                } else {
                    Toast("Confirm Pin not matched try again.");
                    mood = MOOD.NEW_PWD;
                    gridLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
                }

                password.setLength(0);
                updateInfo(mood);
                updateCircles(0);


            } else if (mood == MOOD.NEW_PWD) {
                tempPassword = password.toString();
                mood = MOOD.CONFIRM_PWD;


            }

            // Runs after every branch: clears the buffer, shows the header for the new mood and
            // empties the circles.
            password.setLength(0);
            updateInfo(mood);
            updateCircles(0);


        } else {
            // Only reached if called with fewer than four digits; input calls this only at four.
            Log.d(TAG, "length is less than four");
        }
    }

    @Override
    public void onClick(View v) {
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
                // Cancel key: closes without saving or setting a result.
                finish();
                break;

            case R.id.digitButton0:
                input("0");
                break;

            case R.id.digitButton12:
                // Backspace removes the last digit if there is one, then redraws the circles for
                // the new length; zero clears them all.
                if (!(password.length() == 0)) {
                    password.deleteCharAt(password.length() - 1);
                }
                updateCircles(password.length());
                break;
        }
    }

    private void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


}
