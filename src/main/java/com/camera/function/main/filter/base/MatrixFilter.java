package com.camera.function.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a texture whose coordinates go through textureTransform first, such as the 4x4
 * matrix a SurfaceTexture reports for its current image.
 */
public class MatrixFilter extends BaseFilter {

    private static final String MATRIX_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}\n";

    /**
     * column-major, as SurfaceTexture.getTransformMatrix fills it; identity until then
     */
    public final float[] textureTransform = new float[16];
    private int uniformTransform;

    public MatrixFilter(Context context) {
        this(context, BaseFilter.NO_FILTER_FRAGMENT_SHADER);
    }

    protected MatrixFilter(Context context, String fragmentShader) {
        super(context, MATRIX_VERTEX_SHADER, fragmentShader);
        Matrix.setIdentityM(this.textureTransform, 0);
    }

    @Override
    protected void onInit() {
        this.uniformTransform = GLES20.glGetUniformLocation(this.programId, "textureTransform");
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniformMatrix4fv(this.uniformTransform, 1, false, this.textureTransform, 0);
    }
}
