package com.camera.function.main.ui;

import android.view.MotionEvent;

import com.camera.function.main.glessential.PreviewController;

    /**
     * A tap on the preview focuses there.
     */
    final class CameraPreviewActivity$6 implements PreviewController.TouchReleaseListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$6(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onTouchRelease(MotionEvent event) {
            this.this$0.focusAt(event.getX(), event.getY());
        }
    }
