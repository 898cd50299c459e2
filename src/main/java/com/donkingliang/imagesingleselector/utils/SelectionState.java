package com.donkingliang.imagesingleselector.utils;

import android.content.Context;
import android.database.Cursor;

import com.donkingliang.imagesingleselector.db.FavoriteDbHelper;
import com.donkingliang.imagesingleselector.entry.Image;

import java.util.ArrayList;

/**
 * Gallery state that outlives one grid: the favorites (at most MAX_FAVORITES, written to
 * favorite_table on stop and read back by loadFavorites) and the folder name the preview was
 * opened from.
 */
public class SelectionState {
    public static final int MAX_FAVORITES = 20;

    // null until loadFavorites fills it, the first time a process needs it
    public static ArrayList<Image> favoriteImages;

    public static String currentFolderName;

    public static void loadFavorites(Context context) {
        if (favoriteImages != null) {
            return;
        }
        favoriteImages = new ArrayList<Image>();
        Cursor cursor = FavoriteDbHelper.getInstance(context).getReadableDatabase().query("favorite_table",
                new String[]{"favorite_path", "favorite_time", "favorite_duration"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            favoriteImages.add(new Image(cursor.getString(0), cursor.getLong(1), null, cursor.getLong(2)));
        }
        cursor.close();
    }
}
