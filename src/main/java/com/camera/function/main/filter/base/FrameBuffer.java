package com.camera.function.main.filter.base;

import android.opengl.GLES20;
import android.util.Log;

import com.camera.function.main.effect.engine.render.texture.TextureUtils;

/**
 * An offscreen render target: a framebuffer with one RGBA texture attached as its colour buffer.
 */
public class FrameBuffer {

    public int framebufferId;
    public int textureId;
    private int width;
    private int height;

    /**
     * Must run on the GL thread. Returns this, so it can be chained after the constructor. The
     * framebuffer is left unbound.
     */
    public FrameBuffer create(int width, int height) {
        this.width = width;
        this.height = height;
        this.textureId = TextureUtils.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        this.framebufferId = framebuffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // e.g. a size beyond GL_MAX_TEXTURE_SIZE; draws into it then leave nothing to read
            Log.e("FrameBuffer", "incomplete framebuffer " + width + "x" + height + ": " + status);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return this;
    }

    /**
     * sends the following draws into this framebuffer over its whole size
     */
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
        GLES20.glViewport(0, 0, this.width, this.height);
    }

    public void destroy() {
        GLES20.glDeleteFramebuffers(1, new int[]{this.framebufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
        this.framebufferId = 0;
        this.textureId = 0;
    }
}
