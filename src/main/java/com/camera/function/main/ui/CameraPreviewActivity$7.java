package com.camera.function.main.ui;

import android.view.View;

import com.camera.function.main.glessential.PreviewController;

    /**
     * The preview got its size from the camera: the layout is placed again for it, the exposure
     * lock shows when the opened camera has one, and the pro-mode exposure bar takes the opened
     * camera's range and compensation.
     */
    final class CameraPreviewActivity$7 implements PreviewController.SurfaceSizeListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$7(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onSurfaceSize(int width, int height) {
            this.this$0.layoutHelper.updateLayout();
            this.this$0.exposureLockButton.setVisibility(this.this$0.glController.exposureLockSupported ? View.VISIBLE : View.INVISIBLE);
            this.this$0.runProModeAction(this.this$0.new ExposureEffect());
        }
    }
