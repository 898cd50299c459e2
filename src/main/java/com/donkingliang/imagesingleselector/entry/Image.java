package com.donkingliang.imagesingleselector.entry;

import java.util.Comparator;

/**
 * One gallery item. type 1 is an image; the grid's full-width first item has type 0 and no path.
 * As a Comparator it orders by time, oldest first.
 */
public class Image implements Comparator<Image> {
    public String path;
    public long time;
    public long duration;
    public int type = 1;

    public Image() {
    }

    // Callers pass a display name (or null); nothing shows it, so it is not kept.
    public Image(String path, long time, String name, long duration) {
        this.path = path;
        this.time = time;
        this.duration = duration;
    }

    @Override
    public int compare(Image a, Image b) {
        return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
    }
}
