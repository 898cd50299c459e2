package com.camera.function.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Draws a texture onto the window surface, clearing it to black first so that parts the quad
 * leaves uncovered (CENTER_INSIDE) do not show an old frame.
 */
public class DisplayFilter extends BaseFilter {

    public DisplayFilter(Context context) {
        super(context);
    }

    @Override
    public void draw(int textureId) {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        super.draw(textureId);
    }
}
