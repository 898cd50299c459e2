package com.camera.function.main.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes captured images to their files.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Saves the bitmap as a JPEG at the given path; a failure is only logged, as the capture
     * callbacks have no way to report it.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        prepareFile(path);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Creates the folders and an empty file, so the path exists before a background write fills it.
     */
    public static void prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
