/*
 * Applies a radial darkening in the fragment shader: the shade factor falls with each pixel's
 * distance from the texture centre and is scaled by strength. onInit finds the strength uniform
 * once after linking, and onDrawArraysPre uploads the field's current value before every draw.
 */
package com.camera.function.main.filter.effects.basic;

import android.content.Context;
import android.opengl.GLES20;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Darkens the picture towards its corners. strength 0 leaves it as it is, 1 makes the corners
 * black; it is read on every draw.
 */
public class VignetteFilter extends BaseFilter {

    /**
     * Pixels within 0.3 of the centre are untouched. A corner lies at d ≈ 0.707, where smoothstep
     * gives about 0.974, so the default strength 0.6 leaves shade ≈ 0.415. Alpha passes through
     * unchanged.
     */
    private static final String VIGNETTE_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float strength;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float d = distance(textureCoordinate, vec2(0.5, 0.5));\n"
            + "    float shade = 1.0 - strength * smoothstep(0.3, 0.75, d);\n"
            + "    gl_FragColor = vec4(color.rgb * shade, color.a);\n"
            + "}\n";

    public float strength = 0.6F;
    private int uniformStrength;

    public VignetteFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, VIGNETTE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        this.uniformStrength = GLES20.glGetUniformLocation(this.programId, "strength");
    }

    @Override
    protected void onDrawArraysPre() {
        // Because the value is sent on every draw, a new strength shows on the next frame without
        // recompiling.
        GLES20.glUniform1f(this.uniformStrength, this.strength);
    }
}
