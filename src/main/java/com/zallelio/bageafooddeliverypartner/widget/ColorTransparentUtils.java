package com.zallelio.bageafooddeliverypartner.widget;

import java.util.Locale;

/**
 * Builds colour strings with a given opacity, for Color.parseColor.
 */
public class ColorTransparentUtils {

    /**
     * The colour with percent opacity as "#AARRGGBB", e.g. (white, 50) gives "#80FFFFFF".
     */
    public static String transparentColor(int color, int percent) {
        int alpha = Math.round(Math.max(0, Math.min(100, percent)) * 255 / 100f);
        return String.format(Locale.US, "#%02X%06X", alpha, color & 0xFFFFFF);
    }
}
