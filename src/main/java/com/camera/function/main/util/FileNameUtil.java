package com.camera.function.main.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of saved photos and videos, taken from the current time.
 */
public final class FileNameUtil {
    private FileNameUtil() {
    }

    /**
     * Photo file name, e.g. "IMG_20240131_235959_123.jpg"; the milliseconds keep burst shots apart.
     */
    public static String generateName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * Video file name with a leading separator, since callers append it straight to a folder path.
     */
    public static String videoFileName() {
        return "/VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
    }

    /**
     * Lower-case extension without the dot, or "" when the last path segment has none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public interface OnFileSavedListener {
        void onFileSaved(String path);
    }
}
