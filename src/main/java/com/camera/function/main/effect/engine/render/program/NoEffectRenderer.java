package com.camera.function.main.effect.engine.render.program;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.camera.function.main.effect.FrameProcessor;
import com.camera.function.main.filter.base.BaseFilter;

import java.nio.FloatBuffer;

/**
 * The renderer's effect pass: draws the camera frame into the target framebuffer through the
 * renderer's vertex and texture buffers, which carry the rotation, flips and crop. Subclasses
 * give their own fragment shader.
 */
public class NoEffectRenderer extends BaseFilter {

    private FrameProcessor.TextureListener textureListener;

    protected NoEffectRenderer(String vertexShader, String fragmentShader) {
        // the effect programs read nothing from a context
        super(null, vertexShader, fragmentShader);
    }

    public int getProgramId() {
        return this.programId;
    }

    public void onSizeChanged(int width, int height) {
        this.onOutputSizeChanged(width, height);
    }

    /**
     * the frame processor's texture and the face points of this frame; the plain pass uses
     * neither
     */
    public void setFaceData(int processedTexture, PointF[][] landmarks, int frameWidth, int frameHeight) {
    }

    public void setTextureListener(FrameProcessor.TextureListener listener) {
        this.textureListener = listener;
    }

    /**
     * Draws textureId into framebufferId over the whole size given to onSizeChanged, and leaves
     * that framebuffer bound. The default program is compiled here on its first frame.
     */
    public void draw(int textureId, int framebufferId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!this.initialized) {
            this.init();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (this.programId == 0) {
            return;
        }

        GLES20.glUseProgram(this.programId);
        this.drawQuad(textureId, vertexBuffer, textureBuffer);
    }

    /**
     * drops what the program holds besides its GL program, such as its listener
     */
    public void releaseResources() {
        this.textureListener = null;
    }
}
