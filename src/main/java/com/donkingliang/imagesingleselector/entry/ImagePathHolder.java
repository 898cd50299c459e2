package com.donkingliang.imagesingleselector.entry;

import java.util.ArrayList;

/**
 * Hands the preview its paths without putting a possibly long list into the intent.
 */
public class ImagePathHolder {
    private static ArrayList<String> paths = new ArrayList<String>();

    public static void setPaths(ArrayList<String> list) {
        paths = list;
    }

    public static ArrayList<String> getPaths() {
        return paths;
    }
}
