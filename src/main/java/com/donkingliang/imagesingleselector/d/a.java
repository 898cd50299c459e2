package com.donkingliang.imagesingleselector.d;

import android.content.Context;

import com.donkingliang.imagesingleselector.utils.DensityUtils;

/**
 * The short dp to px name the camera screen and settings call.
 */
public class a {

    public static float a(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
