/*
 * Queries the device's image store on a new thread and groups the rows into folders by parent
 * directory, with an all-images folder in front. The callback runs on that worker thread, so a
 * caller must switch to the main thread before touching views.
 */
package com.donkingliang.imagesingleselector.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.donkingliang.imagesingleselector.R;
import com.donkingliang.imagesingleselector.entry.Image;
import com.donkingliang.imagesingleselector.entry.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the images of MediaStore off the main thread and groups them: folder 0 holds every image,
 * then one folder per directory, newest first. No images gives an empty list.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onLoaded(ArrayList<ImageFolder> list);
    }

    public static void loadImageFolders(final Context context, final ImageLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(loadFolders(context));
            }
        }).start();
    }

    private static ArrayList<ImageFolder> loadFolders(Context context) {
        ArrayList<ImageFolder> folders = new ArrayList<ImageFolder>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A failed query gives the same empty list as no images.
        if (cursor == null) {
            return folders;
        }
        ImageFolder all = new ImageFolder(context.getString(R.string.gallery_all_images));
        // Keyed by directory path: two directories with the same name stay two folders.
        HashMap<String, ImageFolder> byDir = new HashMap<String, ImageFolder>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path == null) {
                continue;
            }
            // One Image object is shared by its directory folder and the all folder.
            Image image = new Image(path, cursor.getLong(1), null, 0L);
            File dir = new File(path).getParentFile();
            // Paths with no parent share one folder with an empty key and an empty name.
            String dirPath = dir == null ? "" : dir.getPath();
            ImageFolder folder = byDir.get(dirPath);
            if (folder == null) {
                folder = new ImageFolder(dir == null ? "" : dir.getName());
                byDir.put(dirPath, folder);
                folders.add(folder);
            }
            folder.images.add(image);
            all.images.add(image);
        }
        cursor.close();
        if (!all.images.isEmpty()) {
            folders.add(0, all);
        }
        return folders;
    }
}
