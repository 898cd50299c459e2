package com.camera.function.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;

import com.camera.function.main.effect.engine.render.texture.TextureUtils;
import com.camera.function.main.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One GLSL pass: draws a texture over a full-screen quad into whatever framebuffer is bound.
 * Subclasses give their fragment shader and set their own uniforms in onInit and onDrawArraysPre.
 * The shader reads the texture as inputImageTexture at textureCoordinate.
 */
public class BaseFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";
    /**
     * what every colour filter's fragment shader starts with: the pixel as color, and the luma
     * weights
     */
    private static final String COLOR_HEADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n";
    /**
     * the quad corners top-left, bottom-left, top-right, bottom-right, drawn as a triangle strip
     */
    private static final float[] CUBE = new float[]{-1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F, -1.0F};

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    protected int programId;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;
    protected int outputWidth;
    protected int outputHeight;
    protected boolean initialized;

    public BaseFilter(Context context) {
        this(context, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /**
     * the callers hand in a context; no filter reads anything from it
     */
    public BaseFilter(Context context, String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.cubeBuffer = floatBuffer(CUBE);
        this.textureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    /**
     * a fragment shader whose main body, after COLOR_HEADER, sets gl_FragColor from color
     */
    public static String colorShader(String body) {
        return COLOR_HEADER + body + "}\n";
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Must run on the GL thread. Compiles the program; calling it again, e.g. for a new GL
     * context, makes a new one.
     */
    public void init() {
        this.programId = TextureUtils.loadProgram(this.vertexShader, this.fragmentShader);
        this.attribPosition = GLES20.glGetAttribLocation(this.programId, "position");
        this.attribTextureCoordinate = GLES20.glGetAttribLocation(this.programId, "inputTextureCoordinate");
        this.uniformTexture = GLES20.glGetUniformLocation(this.programId, "inputImageTexture");
        this.initialized = true;
        this.onInit();
    }

    /**
     * looks up the subclass's own uniforms; the program is linked by then
     */
    protected void onInit() {
    }

    public void onOutputSizeChanged(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * queues GL work for the start of the next draw on the GL thread
     */
    public void runOnDraw(Runnable runnable) {
        synchronized (this.runOnDraw) {
            this.runOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable runnable;
            synchronized (this.runOnDraw) {
                if (this.runOnDraw.isEmpty()) {
                    return;
                }
                runnable = this.runOnDraw.removeFirst();
            }
            runnable.run();
        }
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Draws textureId into the bound framebuffer over the output size. A filter put in after the
     * surface was made is compiled here on first use.
     */
    public void draw(int textureId) {
        this.runPendingOnDrawTasks();
        if (!this.initialized) {
            this.init();
        }
        if (this.programId == 0) {
            return;
        }

        GLES20.glUseProgram(this.programId);
        if (this.outputWidth > 0 && this.outputHeight > 0) {
            GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        }
        this.drawQuad(textureId, this.cubeBuffer, this.textureBuffer);
    }

    /**
     * Draws textureId over the quad of vertices (corners in the order of CUBE) with the texture
     * coordinates coords; the program is in use and the target framebuffer bound.
     */
    protected void drawQuad(int textureId, FloatBuffer vertices, FloatBuffer coords) {
        vertices.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        coords.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.getTextureTarget(), textureId);
        GLES20.glUniform1i(this.uniformTexture, 0);
        this.onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glBindTexture(this.getTextureTarget(), 0);
    }

    /**
     * sets the subclass's uniforms; the program is in use and the texture bound
     */
    protected void onDrawArraysPre() {
    }

    /**
     * must run on the GL thread; the filter compiles again on its next draw
     */
    public void destroy() {
        if (this.initialized && this.programId != 0) {
            GLES20.glDeleteProgram(this.programId);
        }
        this.programId = 0;
        this.initialized = false;
    }
}
