package com.camera.function.main.filter.base;

import android.content.Context;

/**
 * Copies a 2D texture unchanged into the bound framebuffer, e.g. the finished frame onto the
 * screen.
 */
public class TextureFilter extends BaseFilter {

    public TextureFilter(Context context) {
        super(context);
    }
}
