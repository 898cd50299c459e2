package com.camera.function.main.filter.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.camera.function.main.filter.base.BaseFilter;
import com.camera.function.main.filter.effects.basic.VignetteFilter;
import com.s10.camera.R;

/**
 * Makes the GL filter of each FilterType, and gives the filter list its thumbnail and name.
 */
public final class FilterFactory {

    private static final String GRAYSCALE = BaseFilter.colorShader(""
            + "    gl_FragColor = vec4(vec3(dot(color.rgb, luma)), color.a);\n");
    private static final String SEPIA = BaseFilter.colorShader(""
            + "    mat3 sepia = mat3(0.393, 0.349, 0.272, 0.769, 0.686, 0.534, 0.189, 0.168, 0.131);\n"
            + "    gl_FragColor = vec4(min(sepia * color.rgb, vec3(1.0)), color.a);\n");
    private static final String WARM = BaseFilter.colorShader(""
            + "    gl_FragColor = vec4(clamp(color.rgb * vec3(1.12, 1.03, 0.85), 0.0, 1.0), color.a);\n");
    private static final String COOL = BaseFilter.colorShader(""
            + "    gl_FragColor = vec4(clamp(color.rgb * vec3(0.86, 1.0, 1.15), 0.0, 1.0), color.a);\n");
    // faded, yellowed print: lifted blacks, lower saturation, a warm tint
    private static final String VINTAGE = BaseFilter.colorShader(""
            + "    float l = dot(color.rgb, luma);\n"
            + "    vec3 faded = mix(vec3(l), color.rgb, 0.6) * 0.85 + vec3(0.1, 0.08, 0.03);\n"
            + "    gl_FragColor = vec4(clamp(faded, 0.0, 1.0), color.a);\n");
    private static final String INVERT = BaseFilter.colorShader(""
            + "    gl_FragColor = vec4(1.0 - color.rgb, color.a);\n");
    private static final String POSTERIZE = BaseFilter.colorShader(""
            + "    gl_FragColor = vec4(floor(color.rgb * 5.0 + 0.5) / 5.0, color.a);\n");
    // S-curves on red and green, blue flattened and lifted, as film cross-processing gives
    private static final String CROSS_PROCESS = BaseFilter.colorShader(""
            + "    vec3 c = color.rgb;\n"
            + "    vec3 curved = vec3(smoothstep(0.05, 0.95, c.r), smoothstep(0.0, 1.0, c.g), c.b * 0.7 + 0.15);\n"
            + "    gl_FragColor = vec4(curved, color.a);\n");

    // the shaders, thumbnails and names in FilterType order; NONE copies the picture unchanged
    // and the vignette has a class of its own
    private static final String[] SHADERS = {BaseFilter.NO_FILTER_FRAGMENT_SHADER, GRAYSCALE, SEPIA, WARM, COOL,
            VINTAGE, INVERT, POSTERIZE, CROSS_PROCESS, null};
    private static final int[] THUMBNAILS = {R.drawable.filter_thumb_none, R.drawable.filter_thumb_grayscale,
            R.drawable.filter_thumb_sepia, R.drawable.filter_thumb_warm, R.drawable.filter_thumb_cool,
            R.drawable.filter_thumb_vintage, R.drawable.filter_thumb_invert, R.drawable.filter_thumb_posterize,
            R.drawable.filter_thumb_cross_process, R.drawable.filter_thumb_vignette};
    private static final int[] NAMES = {R.string.filter_name_none, R.string.filter_name_grayscale,
            R.string.filter_name_sepia, R.string.filter_name_warm, R.string.filter_name_cool,
            R.string.filter_name_vintage, R.string.filter_name_invert, R.string.filter_name_posterize,
            R.string.filter_name_cross_process, R.string.filter_name_vignette};

    private FilterFactory() {
    }

    /**
     * a new, not yet compiled filter; it compiles on the GL thread at its first draw or init
     */
    public static BaseFilter createFilter(FilterType type, Context context) {
        if (type == FilterType.VIGNETTE_FILTER) {
            return new VignetteFilter(context);
        }
        return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, SHADERS[type.ordinal()]);
    }

    /**
     * the filter of the type for callers without a context; no filter reads its context
     */
    public static BaseFilter create(FilterType type) {
        return createFilter(type, null);
    }

    public static Bitmap getFilterThumbnail(Context context, FilterType type) {
        return BitmapFactory.decodeResource(context.getResources(), THUMBNAILS[type.ordinal()]);
    }

    /**
     * a string resource id, for TextView.setText(int)
     */
    public static int getFilterName(FilterType type) {
        return NAMES[type.ordinal()];
    }
}
