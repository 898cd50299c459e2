package com.camera.function.main.ui;

/**
 * Touch state holder that PreviewController keeps; its gesture handling keeps the state in its
 * own fields, so this holds none.
 */
public final class TouchState {
}
