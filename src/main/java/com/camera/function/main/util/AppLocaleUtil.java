package com.camera.function.main.util;

/**
 * Holds which of the two encoded token sets of the online sticker list the sticker server
 * accepts; read when the list's adapter is built.
 */
public final class AppLocaleUtil {
    public static boolean useTokensOne = true;

    private AppLocaleUtil() {
    }
}
