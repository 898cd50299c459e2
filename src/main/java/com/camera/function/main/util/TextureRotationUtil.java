package com.camera.function.main.util;

import com.camera.function.main.constant.Rotation;

/**
 * Texture coordinates for a quad whose corners are listed top-left, bottom-left, top-right,
 * bottom-right (the order of GLRender.VERTEX_COORDS). Texture space has t = 0 at the bottom row,
 * as GL draws into framebuffers.
 */
public final class TextureRotationUtil {

    public static final float[] TEXTURE_NO_ROTATION = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F};
    // the picture turned clockwise: the top-left corner shows what was bottom-left
    private static final float[] TEXTURE_ROTATED_90 = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
    private static final float[] TEXTURE_ROTATED_180 = new float[]{1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private static final float[] TEXTURE_ROTATED_270 = new float[]{1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F};

    private TextureRotationUtil() {
    }

    /**
     * Returns a new array, so callers may change it. The flips mirror the texture coordinates
     * after the rotation: flipHorizontal mirrors s, flipVertical mirrors t.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }

        float[] coords = rotated.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = flip(coords[i]);
            }
            if (flipVertical) {
                coords[i + 1] = flip(coords[i + 1]);
            }
        }
        return coords;
    }

    private static float flip(float value) {
        return value == 0.0F ? 1.0F : 0.0F;
    }
}
