package com.camera.function.main.filter.mode;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Mode 3 of setFilterMode: mono, black and white with raised contrast.
 */
public class ThirdModeFilter extends BaseFilter {

    public ThirdModeFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, colorShader(""
                + "    float l = dot(color.rgb, luma);\n"
                + "    gl_FragColor = vec4(vec3(clamp((l - 0.5) * 1.3 + 0.5, 0.0, 1.0)), color.a);\n"));
    }
}
