package com.camera.function.main.filter.mode;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Mode 2 of setFilterMode: soft, lower contrast and a little brighter.
 */
public class SecondModeFilter extends BaseFilter {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float l = dot(color.rgb, luma);\n"
            + "    gl_FragColor = vec4(clamp((color.rgb - 0.5) * 0.8 + 0.55, 0.0, 1.0), color.a);\n"
            + "}\n";

    public SecondModeFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
