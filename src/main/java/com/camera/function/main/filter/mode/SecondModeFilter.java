package com.camera.function.main.filter.mode;

import android.content.Context;

import com.camera.function.main.filter.base.BaseFilter;

/**
 * Mode 2 of setFilterMode: soft, lower contrast and a little brighter.
 */
public class SecondModeFilter extends BaseFilter {

    public SecondModeFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, colorShader(""
                + "    gl_FragColor = vec4(clamp((color.rgb - 0.5) * 0.8 + 0.55, 0.0, 1.0), color.a);\n"));
    }
}
