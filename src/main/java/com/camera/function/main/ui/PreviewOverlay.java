package com.camera.function.main.ui;

/**
 * Overlay slot of GLRender; the renderer keeps it null and draws no overlay of its own.
 */
public final class PreviewOverlay {
}
