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

    private static final String HEADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n";
    private static final String GRAYSCALE = HEADER
            + "    gl_FragColor = vec4(vec3(dot(color.rgb, luma)), color.a);\n"
            + "}\n";
    private static final String SEPIA = HEADER
            + "    mat3 sepia = mat3(0.393, 0.349, 0.272, 0.769, 0.686, 0.534, 0.189, 0.168, 0.131);\n"
            + "    gl_FragColor = vec4(min(sepia * color.rgb, vec3(1.0)), color.a);\n"
            + "}\n";
    private static final String WARM = HEADER
            + "    gl_FragColor = vec4(clamp(color.rgb * vec3(1.12, 1.03, 0.85), 0.0, 1.0), color.a);\n"
            + "}\n";
    private static final String COOL = HEADER
            + "    gl_FragColor = vec4(clamp(color.rgb * vec3(0.86, 1.0, 1.15), 0.0, 1.0), color.a);\n"
            + "}\n";
    // faded, yellowed print: lifted blacks, lower saturation, a warm tint
    private static final String VINTAGE = HEADER
            + "    float l = dot(color.rgb, luma);\n"
            + "    vec3 faded = mix(vec3(l), color.rgb, 0.6) * 0.85 + vec3(0.1, 0.08, 0.03);\n"
            + "    gl_FragColor = vec4(clamp(faded, 0.0, 1.0), color.a);\n"
            + "}\n";
    private static final String INVERT = HEADER
            + "    gl_FragColor = vec4(1.0 - color.rgb, color.a);\n"
            + "}\n";
    private static final String POSTERIZE = HEADER
            + "    gl_FragColor = vec4(floor(color.rgb * 5.0 + 0.5) / 5.0, color.a);\n"
            + "}\n";
    // S-curves on red and green, blue flattened and lifted, as film cross-processing gives
    private static final String CROSS_PROCESS = HEADER
            + "    vec3 c = color.rgb;\n"
            + "    vec3 curved = vec3(smoothstep(0.05, 0.95, c.r), smoothstep(0.0, 1.0, c.g), c.b * 0.7 + 0.15);\n"
            + "    gl_FragColor = vec4(curved, color.a);\n"
            + "}\n";

    private FilterFactory() {
    }

    /**
     * a new, not yet compiled filter; it compiles on the GL thread at its first draw or init
     */
    public static BaseFilter createFilter(FilterType type, Context context) {
        switch (type) {
            case GRAYSCALE:
                return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, GRAYSCALE);
            case SEPIA:
                return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, SEPIA);
            case WARM:
                return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, WARM);
            case COOL:
                return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, COOL);
            case VINTAGE:
                return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, VINTAGE);
            case INVERT:
                return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, INVERT);
            case POSTERIZE:
                return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, POSTERIZE);
            case CROSS_PROCESS:
                return new BaseFilter(context, BaseFilter.NO_FILTER_VERTEX_SHADER, CROSS_PROCESS);
            case VIGNETTE_FILTER:
                return new VignetteFilter(context);
            default:
                // NONE copies the picture unchanged
                return new BaseFilter(context);
        }
    }

    /**
     * the filter of the type for callers without a context; no filter reads its context
     */
    public static BaseFilter create(FilterType type) {
        return createFilter(type, null);
    }

    public static Bitmap getFilterThumbnail(Context context, FilterType type) {
        return BitmapFactory.decodeResource(context.getResources(), getThumbnailId(type));
    }

    private static int getThumbnailId(FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return R.drawable.filter_thumb_grayscale;
            case SEPIA:
                return R.drawable.filter_thumb_sepia;
            case WARM:
                return R.drawable.filter_thumb_warm;
            case COOL:
                return R.drawable.filter_thumb_cool;
            case VINTAGE:
                return R.drawable.filter_thumb_vintage;
            case INVERT:
                return R.drawable.filter_thumb_invert;
            case POSTERIZE:
                return R.drawable.filter_thumb_posterize;
            case CROSS_PROCESS:
                return R.drawable.filter_thumb_cross_process;
            case VIGNETTE_FILTER:
                return R.drawable.filter_thumb_vignette;
            default:
                return R.drawable.filter_thumb_none;
        }
    }

    /**
     * a string resource id, for TextView.setText(int)
     */
    public static int getFilterName(FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return R.string.filter_name_grayscale;
            case SEPIA:
                return R.string.filter_name_sepia;
            case WARM:
                return R.string.filter_name_warm;
            case COOL:
                return R.string.filter_name_cool;
            case VINTAGE:
                return R.string.filter_name_vintage;
            case INVERT:
                return R.string.filter_name_invert;
            case POSTERIZE:
                return R.string.filter_name_posterize;
            case CROSS_PROCESS:
                return R.string.filter_name_cross_process;
            case VIGNETTE_FILTER:
                return R.string.filter_name_vignette;
            default:
                return R.string.filter_name_none;
        }
    }
}
