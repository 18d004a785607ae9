package com.cyvolin.applock.views;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A key of the PIN pad. With vibration on, each press gives a short pulse.
 */
public class DigitButton extends AppCompatButton {
    private boolean vibration;

    public DigitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    @Override
    public boolean performClick() {
        if (vibration)
            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        return super.performClick();
    }
}
