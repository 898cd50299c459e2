package com.camera.function.main.filter.mode;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Mode 5 of setFilterMode: night, shadows lifted by a gamma curve.
 */
public class FifthModeFilter extends BaseFilter {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float l = dot(color.rgb, luma);\n"
            + "    gl_FragColor = vec4(pow(color.rgb, vec3(0.7)), color.a);\n"
            + "}\n";

    public FifthModeFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
