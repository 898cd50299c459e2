/*
 * A saturation boost applied as a colour-only shader pass.
 */
package com.camera.function.main.filter.mode;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Mode 1 of setFilterMode: vivid, colours pushed away from grey.
 */
public class FirstModeFilter extends BaseFilter {

    public FirstModeFilter(Context context) {
        // mix past 1.0 extrapolates away from luma: a channel 0.1 above grey ends 0.14 above it,
        // then clamped to 0..1.
        super(context, NO_FILTER_VERTEX_SHADER, colorShader(""
                + "    float l = dot(color.rgb, luma);\n"
                + "    gl_FragColor = vec4(clamp(mix(vec3(l), color.rgb, 1.4), 0.0, 1.0), color.a);\n"));
    }
}
