package com.camera.function.main.constant;

/**
 * Clockwise rotation applied to the camera image on its way to the screen.
 */
public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
