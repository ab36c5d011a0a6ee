package com.zallelio.bageafooddeliverypartner.widget.customfont;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The switch the layouts use for on/off form fields.
 */
public class CustomFontSwitch extends SwitchCompat {

    public CustomFontSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
