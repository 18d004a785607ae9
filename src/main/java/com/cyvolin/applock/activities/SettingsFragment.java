/*
 * Shows the app-lock settings screen and keeps its rows, labels and switches in step with the
 * values stored through Prefs. onCreateView reads the two pattern options, then calls initView,
 * which wires the row listeners and runs changeState once. changeState runs again from onResume
 * and onActivityResult, so the screen is re-read from storage whenever the user comes back from
 * the pattern, pin or confirmation screens. The stored "lock_type" (0, 1 or 2) and the presence of
 * "lock_key" decide which rows are enabled and which labels are shown, while row taps flip the
 * in-memory flags pVisble and pVib and write them back at once.
 */
package com.cyvolin.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.MaterialRippleLayout;
import com.cyvolin.applock.Prefs;

public class SettingsFragment extends Fragment {

    final String TAG = "SettingActivity";
    Prefs prefs;
    /**
     * Request codes for startActivityForResult; onActivityResult does not tell them apart and only
     * refreshes the screen.
     */
    final int code = 1234;
    final int confirm_code = 1245;
    boolean pDelay, pVib, pVisble;
    MaterialRippleLayout itemChangeType, itemChangePattern, itemPatternVisible, itemVibrationFedback;
    TextView tvChangePwd, tvVibration, tvVisible, tvChangeType;
    SwitchCompat switchVibration, switchVisble;
    /**
     * Opaque ARGB text colours: enableColor marks usable rows and disableColor greys out rows that
     * are switched off.
     */
    final int enableColor = 0xFF212121;
    final int disableColor = 0xFF8c8c8c;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.settings, container, false);

        prefs = new Prefs(getActivity());
        // With no stored value, vibration starts off and pattern visibility starts on.
        pVib = prefs.getValueBoolean("pattern_vibrate", false);
        pVisble = prefs.getValueBoolean("pattern_visible", true);
        // Must follow the prefs and flag setup, because initView ends with changeState, which
        // reads prefs and for lock type 0 resets pVisble and pVib to false.
        initView(view);
        pDelay = prefs.getValueBoolean("delay_key", false);
        // initView has already run changeState, so these calls set both switches from the flags as
        // they stand after it.
        switchVibration.setChecked(pVib);
        switchVisble.setChecked(pVisble);


        // With the switches not clickable, a switch changes only through the row listeners below,
        // which also write the matching preference.
        switchVisble.setClickable(false);
        switchVibration.setClickable(false);

        AdView ads = (AdView) view.findViewById(R.id.Ads1);
        // Starts loading an ad into the layout's AdView with a default request.
        ads.loadAd(new AdRequest.Builder().build());

        return view;
    }


    private void initView(View v) {
        itemChangeType = (MaterialRippleLayout) v.findViewById(R.id.materialRippleLayout1);
        itemChangePattern = (MaterialRippleLayout) v.findViewById(R.id.materialRippleLayout2);
        itemPatternVisible = (MaterialRippleLayout) v.findViewById(R.id.materialRippleLayout3);
        itemVibrationFedback = (MaterialRippleLayout) v.findViewById(R.id.materialRippleLayout4);

        tvChangeType = (TextView) v.findViewById(R.id.textView_type);
        tvChangePwd = (TextView) v.findViewById(R.id.textView_change_pswd);
        tvVibration = (TextView) v.findViewById(R.id.textView_vibration);
        tvVisible = (TextView) v.findViewById(R.id.textView_pattern_visible);

        switchVibration = (SwitchCompat) v.findViewById(R.id.switch_vibration);
        switchVisble = (SwitchCompat) v.findViewById(R.id.switch_pattern_visible);

        // Only acts when "lock_key" is stored: type 1 opens PatternActivity, type 2 opens
        // PincodeActivity, and any other type does nothing. The screen is refreshed afterwards by
        // onResume, not by a result.
        itemChangePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Change Pattern
                if (prefs.prefsContain("lock_key")) {
                    if (prefs.getValueInt("lock_type") == 1) {
                        Intent intent = new Intent(getActivity(), PatternActivity.class);
                        startActivity(intent);

                    } else if (prefs.getValueInt("lock_type") == 2) {
                        Intent intent = new Intent(getActivity(), PincodeActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        itemChangeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With type 0 there is no lock to confirm, so the type picker opens directly;
                // otherwise PassActivity is opened with confirm=true, this app's package name and
                // the text "PatternSelectActivity.class" as extras. Both paths return to
                // onActivityResult.
                if (prefs.getValueInt("lock_type") == 0) {//Check current Status = NONe to set pattern
                    Intent intent = new Intent(getActivity(), PatternSelectActivity.class);
                    startActivityForResult(intent, code);
                } else {// else confirm password first
                    Intent intent = new Intent(getActivity(), PassActivity.class);
                    intent.putExtra("confirm", true);
                    intent.putExtra("pkg_name", "" + getActivity().getPackageName());
                    intent.putExtra("class_name", PatternSelectActivity.class.getSimpleName() + ".class");
                    startActivityForResult(intent, confirm_code);
                }
            }
        });

        itemPatternVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inverts the flag, updates the switch, and stores the new value between
                // openEditor and closeEditor, e.g. true becomes false and "pattern_visible" is
                // saved as false.
                pVisble = !pVisble;
                switchVisble.setChecked(pVisble);
                prefs.openEditor();
                prefs.setValueBoolean("pattern_visible", pVisble);
                prefs.closeEditor();


            }
        });
        itemVibrationFedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle-and-save sequence as the visibility row, stored under
                // "pattern_vibrate".
                pVib = !pVib;
                switchVibration.setChecked(pVib);
                prefs.openEditor();
                prefs.setValueBoolean("pattern_vibrate", pVib);
                prefs.closeEditor();
            }
        });

        changeState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, so a cancelled flow still re-reads the stored
        // lock state.
        changeState();

    }

    /**
     * Does nothing while prefs is null. No "lock_key" greys out and disables all rows and shows
     * "None". Type 0 does the same and also stores both pattern options as false. Type 1 enables
     * every row and shows the current flags. Type 2 enables the change and vibration rows but
     * disables visibility and shows it unchecked, without changing the stored "pattern_visible".
     * Any other type value leaves the screen untouched.
     */
    private void changeState() {
        if (prefs != null) {
            if (prefs.prefsContain("lock_key")) {
                if (prefs.getValueInt("lock_type") == 0) {
                    tvChangePwd.setText("Change Password");
                    tvChangePwd.setTextColor(disableColor);
                    tvVibration.setTextColor(disableColor);
                    tvVisible.setTextColor(disableColor);
                    tvChangeType.setText("None");
                    switchVisble.setChecked(false);
                    switchVibration.setChecked(false);
                    tvChangePwd.setEnabled(false);
                    itemChangePattern.setEnabled(false);
                    itemPatternVisible.setEnabled(false);
                    itemVibrationFedback.setEnabled(false);
                    // Type 0 also stores both pattern options as off, and pVisble and pVib follow.
                    pVisble = false;
                    pVib = false;
                    prefs.openEditor();
                    prefs.setValueBoolean("pattern_visible", false);
                    prefs.setValueBoolean("pattern_vibrate", false);
                    prefs.closeEditor();
                    // Sets the drawer's status text to "Disabled" for the type 0 case.
                    changeDrawerState();
                } else if (prefs.getValueInt("lock_type") == 1) {
                    tvChangePwd.setText("Change Pattern");
                    tvChangeType.setText("Pattern");
                    tvChangePwd.setTextColor(enableColor);
                    tvVibration.setTextColor(enableColor);
                    tvVisible.setTextColor(enableColor);
                    itemChangePattern.setEnabled(true);
                    switchVisble.setChecked(pVisble);
                    switchVibration.setChecked(pVib);
                    tvChangePwd.setEnabled(true);
                    itemPatternVisible.setEnabled(true);
                    itemVibrationFedback.setEnabled(true);

                } else if (prefs.getValueInt("lock_type") == 2) {
                    // For a pin lock the change row reads "Change Pin" and the type label reads
                    // "Pin".
                    tvChangePwd.setText("Change Pin");
                    tvChangeType.setText("Pin");
                    tvChangePwd.setTextColor(enableColor);
                    tvVibration.setTextColor(enableColor);
                    tvVisible.setTextColor(disableColor);
                    tvChangePwd.setEnabled(true);
                    switchVisble.setChecked(false);
                    switchVibration.setChecked(pVib);
                    itemChangePattern.setEnabled(true);
                    itemPatternVisible.setEnabled(false);
                    itemVibrationFedback.setEnabled(true);
                    prefs.closeEditor();
                }
            } else {
                tvChangePwd.setText("Change Password");
                tvChangePwd.setTextColor(disableColor);
                tvChangePwd.setEnabled(false);
                tvVibration.setTextColor(disableColor);
                tvVisible.setTextColor(disableColor);
                tvChangeType.setText("None");
                switchVisble.setChecked(false);
                switchVibration.setChecked(false);
                itemChangePattern.setEnabled(false);
                itemPatternVisible.setEnabled(false);
                itemVibrationFedback.setEnabled(false);
                // Sets the drawer's status text to "Disabled" when no lock key is stored.
                changeDrawerState();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Recreates prefs if it is missing and refreshes the screen; any exception is swallowed,
        // leaving the views as they were.
        try {
            if (prefs == null)
                prefs = new Prefs(getActivity());
            changeState();
        } catch (Exception ex) {

        }
    }

    private void changeDrawerState() {
        try {
            // Writes through the static infoText field of MyAdapter; any exception from this call
            // is printed rather than thrown.
            MyAdapter.infoText.setText("Disabled");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private enum STEP {
        STEP_1, STEP_2, STEP_3
    }
}
