package com.camera.function.main.filter.mode;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Mode 5 of setFilterMode: night, shadows lifted by a gamma curve.
 */
public class FifthModeFilter extends BaseFilter {

    public FifthModeFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, colorShader(""
                + "    gl_FragColor = vec4(pow(color.rgb, vec3(0.7)), color.a);\n"));
    }
}
