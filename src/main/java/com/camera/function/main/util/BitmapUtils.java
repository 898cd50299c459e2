package com.camera.function.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading helpers.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Decodes an image from the app's assets; null when it is missing or unreadable, so a list
     * item simply shows no thumbnail.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(path);
            return BitmapFactory.decodeStream(stream);
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
