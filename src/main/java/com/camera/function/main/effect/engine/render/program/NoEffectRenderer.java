package com.camera.function.main.effect.engine.render.program;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.camera.function.main.effect.FrameProcessor;
import com.camera.function.main.effect.engine.render.texture.TextureUtils;

import java.nio.FloatBuffer;

/**
 * The effect pass with no effect: copies the camera frame into the target framebuffer through
 * the renderer's vertex and texture buffers, which carry the rotation, flips and crop. Subclasses
 * give their own fragment shader.
 */
public class NoEffectRenderer {

    static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    static final String PASS_THROUGH_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    public final String vertexShader;
    public final String fragmentShader;
    protected int programId;
    protected int attribPosition;
    protected int attribTextureCoordinate;
    protected int uniformTexture;
    protected int width;
    protected int height;
    protected boolean initialized;
    protected FrameProcessor.TextureListener textureListener;

    public NoEffectRenderer() {
        this(VERTEX_SHADER, PASS_THROUGH_SHADER);
    }

    protected NoEffectRenderer(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * must run on the GL thread
     */
    public void init() {
        this.programId = TextureUtils.loadProgram(this.vertexShader, this.fragmentShader);
        this.attribPosition = GLES20.glGetAttribLocation(this.programId, "position");
        this.attribTextureCoordinate = GLES20.glGetAttribLocation(this.programId, "inputTextureCoordinate");
        this.uniformTexture = GLES20.glGetUniformLocation(this.programId, "inputImageTexture");
        this.initialized = true;
        this.onInit();
    }

    protected void onInit() {
    }

    public int getProgramId() {
        return this.programId;
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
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
        GLES20.glViewport(0, 0, this.width, this.height);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (this.programId == 0) {
            return;
        }

        GLES20.glUseProgram(this.programId);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.uniformTexture, 0);
        this.onDrawArraysPre(vertexBuffer, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * sets the subclass's uniforms and extra textures from this frame's quad; the program is in
     * use
     */
    protected void onDrawArraysPre(FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
    }

    /**
     * deletes the program; must run on the GL thread
     */
    public void destroy() {
        if (this.programId != 0) {
            GLES20.glDeleteProgram(this.programId);
        }
        this.programId = 0;
        this.initialized = false;
    }

    /**
     * drops what the program holds besides its GL program, such as its listener
     */
    public void releaseResources() {
        this.textureListener = null;
    }
}
