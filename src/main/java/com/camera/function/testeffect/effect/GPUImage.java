package com.camera.function.testeffect.effect;

/**
 * Holds the scale type the renderer fits the camera image to the surface with.
 */
public final class GPUImage {

    private GPUImage() {
    }

    /**
     * CENTER_CROP fills the surface and cuts the overflow; it is the only type the renderer sets
     */
    public enum ScaleType {
        CENTER_CROP
    }
}
