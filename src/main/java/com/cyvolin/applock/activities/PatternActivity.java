/*
 * Drives a small state machine from LockPatternView results. CHANGE_PWD asks for the stored
 * pattern, NEW_PWD takes a first drawing, and CONFIRM_PWD saves it when a second drawing matches.
 * Every comparison uses the string form of the cell list. After each drawing the prompt is
 * refreshed, the view is cleared and input is switched back on.
 */
package com.cyvolin.applock.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.LockPatternView;
import com.cyvolin.applock.Prefs;

import java.util.List;

/**
 * Pattern screen. It checks the current pattern when one is set, then asks for a new pattern
 * twice and saves it as lock type 1.
 */
public class PatternActivity extends AppCompatActivity implements LockPatternView.OnPatternListener {
    TextView info_header;
    LockPatternView lockPatternView;
    String tempPassword;
    String oldPassword;
    Prefs prefs;
    /**
     * The current step. It is set in onCreate and advanced only in onPatternDetected.
     */
    MOOD mood;

    private enum MOOD {
        NEW_PWD, CONFIRM_PWD, CHANGE_PWD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_activity);
        info_header = (TextView) findViewById(R.id.info);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern1);
        lockPatternView.setOnPatternListener(this);

        prefs = new Prefs(this);
        // As for the pin, a stored key only counts as a pattern when lock_type is 1.
        if (prefs.prefsContain("lock_key") && prefs.getValueInt("lock_type") == 1) {
            mood = MOOD.CHANGE_PWD;
            // Read once at creation; later changes to the stored key are not seen by this screen.
            oldPassword = prefs.getValue("lock_key");
        } else
            mood = MOOD.NEW_PWD;
        updateInfo();
    }

    private void updateInfo() {
        switch (mood) {
            case CHANGE_PWD:
                info_header.setText("Draw Current Pattern");
                break;
            case NEW_PWD:
                info_header.setText("Draw New Pattern");
                break;
            case CONFIRM_PWD:
                info_header.setText("Draw Confirm Pattern");
                break;
        }
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // The stored pattern is the string form of the cell list, as PassActivity compares it.
        String pwd = pattern.toString();
        // Cells (0,0) then (1,2) give "[(0,0), (1,2)]", following the list's toString.
        if (mood == MOOD.CHANGE_PWD) {
            if (pwd.equals(oldPassword)) {
                mood = MOOD.NEW_PWD;
            } else {
                // A wrong current pattern keeps CHANGE_PWD, so the next drawing is checked against
                // the stored one again.
                Toast("Old Pattern not matched try again");
                lockPatternView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
            }
        } else if (mood == MOOD.NEW_PWD) {
            tempPassword = pwd;
            // The first drawing is kept only in memory until it is confirmed.
            mood = MOOD.CONFIRM_PWD;
        } else if (pwd.equals(tempPassword)) {
            prefs.openEditor();
            prefs.setValue("lock_key", pwd);
            prefs.setValueInt("lock_type", 1);
            // Saving also switches the lock on.
            prefs.setValueBoolean("enable_key", true);
            prefs.closeEditor();
            Toast("Pattern successfully changed");
            setResult(RESULT_OK);
            finish();
        } else {
            Toast("Confirm Pattern not matched try again.");
            // A mismatch goes back to a fresh first drawing, and the next drawing replaces
            // tempPassword.
            mood = MOOD.NEW_PWD;
            lockPatternView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vibrate));
        }
        // Runs after every branch, including the one that finishes. enableInput is needed because
        // the view turns input off after each reported pattern.
        updateInfo();
        lockPatternView.clearPattern();
        lockPatternView.enableInput();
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

    private void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
