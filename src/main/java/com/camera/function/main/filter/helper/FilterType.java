package com.camera.function.main.filter.helper;

/**
 * The filters of the filter list, in list order. NONE is first, since the list's position 0
 * means no filter; the swipes and the random button count on exactly ten values.
 */
public enum FilterType {
    NONE,
    GRAYSCALE,
    SEPIA,
    WARM,
    COOL,
    VINTAGE,
    INVERT,
    POSTERIZE,
    CROSS_PROCESS,
    VIGNETTE_FILTER
}
