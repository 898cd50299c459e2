package com.donkingliang.imagesingleselector.utils;

import android.content.Context;

/**
 * dp to px for the current display density.
 */
public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
