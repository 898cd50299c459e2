package com.donkingliang.imagesingleselector.entry;

import java.util.ArrayList;

/**
 * A named set of images: the folder list's row and the grid's content.
 */
public class ImageFolder {
    public String name;
    public ArrayList<Image> images = new ArrayList<Image>();

    public ImageFolder(String name) {
        this.name = name;
    }
}
