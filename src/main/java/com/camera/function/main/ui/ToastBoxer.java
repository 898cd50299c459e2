package com.camera.function.main.ui;

/**
 * Id of a message slot passed to PreviewController.showMessage, which replaces the previous toast
 * itself and so never reads it.
 */
public final class ToastBoxer {
}
