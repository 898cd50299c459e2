package com.donkingliang.imagesingleselector.utils;

import com.donkingliang.imagesingleselector.entry.Image;

import java.util.ArrayList;

/**
 * Gallery state that outlives one grid: the favorites (at most MAX_FAVORITES, written to
 * favorite_table on stop) and the folder name the preview was opened from.
 */
public class SelectionState {
    public static final int MAX_FAVORITES = 20;

    public static ArrayList<Image> favoriteImages = new ArrayList<Image>();

    public static String currentFolderName;
}
