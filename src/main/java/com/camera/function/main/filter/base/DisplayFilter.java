package com.camera.function.main.filter.base;

import android.content.Context;

/**
 * Draws a texture onto the window surface; the renderer keeps one as its output pass.
 */
public class DisplayFilter extends BaseFilter {

    public DisplayFilter(Context context) {
        super(context);
    }
}
