package com.camera.function.testeffect.effect;

/**
 * Holds the scale types the renderer chooses between when the camera image and the surface
 * differ in aspect.
 */
public final class GPUImage {

    private GPUImage() {
    }

    /**
     * CENTER_CROP fills the surface and cuts the overflow; CENTER_INSIDE keeps the whole image
     * and leaves part of the surface uncovered.
     */
    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP
    }
}
