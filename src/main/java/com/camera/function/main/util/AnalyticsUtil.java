package com.camera.function.main.util;

import android.content.Context;
import android.util.Log;

/**
 * Analytics stand-in: the app's event reporting is replaced by a log line; nothing is sent
 * anywhere.
 */
public final class AnalyticsUtil {
    private static final String TAG = "AnalyticsUtil";

    private AnalyticsUtil() {
    }

    public static void logEvent(Context context, String event, String value) {
        Log.i(TAG, event + "=" + value);
    }
}
