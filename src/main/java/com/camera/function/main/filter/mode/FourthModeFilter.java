package com.camera.function.main.filter.mode;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Mode 4 of setFilterMode: dramatic, strong contrast and muted colours.
 */
public class FourthModeFilter extends BaseFilter {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float l = dot(color.rgb, luma);\n"
            + "    vec3 muted = mix(vec3(l), color.rgb, 0.75);\n"
            + "    gl_FragColor = vec4(clamp((muted - 0.5) * 1.35 + 0.5, 0.0, 1.0), color.a);\n"
            + "}\n";

    public FourthModeFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
