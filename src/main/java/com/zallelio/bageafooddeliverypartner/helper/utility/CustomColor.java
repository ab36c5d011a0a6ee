package com.zallelio.bageafooddeliverypartner.helper.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallelio.bageafooddeliverypartner.R;

/**
 * Paints buttons and texts in the app's colour (R.color.colorPrimary).
 */
public class CustomColor {

    // corner radius that makes the short sides fully round; GradientDrawable caps it at half the
    // height
    private static final float SEMI_CIRCLE_RADIUS_DP = 1000f;
    private static final float OUTLINE_WIDTH_DP = 1f;

    /**
     * Filled background with corners of radius dp.
     */
    public static void changeBackgroundColorCustomCircle(Context context, View view, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        drawable.setCornerRadius(dpToPx(context, radius));
        view.setBackground(drawable);
    }

    /**
     * Transparent background with an outline and corners of radius dp; the text takes the colour
     * too.
     */
    public static void changeBackgroundColorCustomOutlineCircle(Context context, TextView view, int radius) {
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(Math.round(dpToPx(context, OUTLINE_WIDTH_DP)), color);
        drawable.setCornerRadius(dpToPx(context, radius));
        view.setBackground(drawable);
        view.setTextColor(color);
    }

    /**
     * Filled background whose short sides are half circles.
     */
    public static void changeBackgroundColorSemiCircle(Context context, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        drawable.setCornerRadius(dpToPx(context, SEMI_CIRCLE_RADIUS_DP));
        view.setBackground(drawable);
    }

    /**
     * Filled background with square corners.
     */
    public static void changeBackgroundColor(Context context, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        view.setBackground(drawable);
    }

    public static void changeTextColor(Context context, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    private static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
