package com.base.common.util;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the interstitial ad: it never loads or shows an ad. It keeps the counters and
 * flags the screens read, and show only logs that an ad would have been due.
 */
public final class InterstitialAds {

    public static int startCount = 0;
    public static boolean isShowing = false;
    public static boolean isLoading = false;

    public static void show(Activity activity) {
        Log.d("InterstitialAds", "ad stand-in: no ad shown on " + activity.getClass().getSimpleName());
    }
}
