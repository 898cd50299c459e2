package com.camera.function.main.effect.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.camera.function.main.ui.CameraApplication;
import com.s10.camera.R;

import java.io.File;

/**
 * Where online stickers come from and where they are kept.
 */
public final class EffectPaths {
    /**
     * Preference that overrides the sticker server's base URL (R.string.sticker_server_url).
     */
    public static final String KEY_SERVER_URL = "sticker_server_url";

    private EffectPaths() {
    }

    /**
     * Downloaded stickers live in the app's cache, so clearing the app's cache removes them.
     */
    public static String getCacheDirPath() {
        return new File(CameraApplication.getContext().getCacheDir(), "effects").getAbsolutePath();
    }

    public static String getServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SERVER_URL, context.getString(R.string.sticker_server_url));
    }
}
