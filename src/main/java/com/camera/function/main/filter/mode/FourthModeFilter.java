/*
 * A contrast-and-desaturation look built as a single colour shader pass.
 */
package com.camera.function.main.filter.mode;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Mode 4 of setFilterMode: dramatic, strong contrast and muted colours.
 */
public class FourthModeFilter extends BaseFilter {

    public FourthModeFilter(Context context) {
        // Colours keep 75% of their distance from grey, then contrast stretches 1.35 times about
        // 0.5: a muted 0.7 becomes 0.77, clamped.
        super(context, NO_FILTER_VERTEX_SHADER, colorShader(""
                + "    float l = dot(color.rgb, luma);\n"
                + "    vec3 muted = mix(vec3(l), color.rgb, 0.75);\n"
                + "    gl_FragColor = vec4(clamp((muted - 0.5) * 1.35 + 0.5, 0.0, 1.0), color.a);\n"));
    }
}
