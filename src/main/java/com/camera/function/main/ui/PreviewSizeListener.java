package com.camera.function.main.ui;

import android.view.View;

import com.camera.function.main.glessential.PreviewController;

    /**
     * The preview got its size from the camera: the layout is placed again for it, the exposure
     * lock shows when the opened camera has one, and the pro-mode exposure bar takes the opened
     * camera's range and compensation.
     */
    final class PreviewSizeListener implements PreviewController.SurfaceSizeListener {
        final CameraPreviewActivity activity;

        PreviewSizeListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSurfaceSize(int width, int height) {
            this.activity.layoutHelper.updateLayout();
            this.activity.exposureLockButton.setVisibility(this.activity.glController.exposureLockSupported ? View.VISIBLE : View.INVISIBLE);
            this.activity.runProModeAction(this.activity.new ExposureEffect());
        }
    }
