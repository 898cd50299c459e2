package com.camera.function.main.render.surface;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Draws the renderer's output texture into the video encoder's input surface. It runs on the
 * encoder's render thread, whose EGL context shares textures with the renderer's: init there
 * once the context is current, onOutputSizeChanged with the video size, draw(textureId) per
 * frame, destroy before the context goes.
 */
public class EncoderDrawer extends BaseFilter {

    public EncoderDrawer(Context context) {
        super(context);
    }
}
