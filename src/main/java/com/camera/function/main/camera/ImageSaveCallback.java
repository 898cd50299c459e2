package com.camera.function.main.camera;

/**
 * Marker for a finished image save; GLRender creates an empty one per saved photo and needs no
 * callback methods from it.
 */
public interface ImageSaveCallback {
}
