package com.camera.function.main.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;

/**
 * Where photos and videos are saved: the folder named by "preference_save_location".
 */
public final class StorageHelper {
    /**
     * Save location used until the user picks another folder.
     */
    private static final String DEFAULT_LOCATION = "Selfie Camera";
    private final Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    /**
     * The stored save location: a folder name under public DCIM or an absolute path.
     */
    public String getSavePath() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getString("preference_save_location", DEFAULT_LOCATION);
    }

    /**
     * A bare name lies under the public DCIM folder; anything with a separator is taken as a path.
     */
    public static File getSaveFolder(String location) {
        if (location.indexOf('/') < 0) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), location);
        }
        return new File(location);
    }

    /**
     * A new file of that name in the save folder; the folder is created when missing.
     */
    public File createOutputFile(String name) throws IOException {
        File folder = getSaveFolder(this.getSavePath());
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        return new File(folder, name);
    }
}
