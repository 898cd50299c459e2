package com.camera.function.main.render.surface;

import android.content.Context;
import android.opengl.GLES20;

import com.camera.function.main.filter.base.BaseFilter;
import com.camera.function.main.filter.base.FrameBuffer;

/**
 * Last pass of the camera chain: copies the filtered frame into a framebuffer of its own, whose
 * texture (textureId) the effect program reads. outputTextureId names the texture the effect
 * program has filled, which the video encoder draws from.
 */
public class EffectInputFilter extends BaseFilter {

    public int textureId;
    public volatile int outputTextureId;
    private FrameBuffer frameBuffer;

    public EffectInputFilter(Context context) {
        super(context);
    }

    /**
     * must run on the GL thread: the framebuffer is remade at the new size
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (this.frameBuffer != null) {
            this.frameBuffer.destroy();
        }
        this.frameBuffer = new FrameBuffer().create(width, height);
        this.textureId = this.frameBuffer.textureId;
    }

    /**
     * a framebuffer of an earlier GL context went with it, so it is forgotten, not deleted
     */
    @Override
    public void init() {
        super.init();
        this.frameBuffer = null;
        this.textureId = 0;
    }

    @Override
    public void draw(int textureId) {
        if (!this.initialized) {
            this.init();
        }
        if (this.frameBuffer == null) {
            return;
        }
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        this.frameBuffer.bind();
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        super.draw(textureId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
    }
}
