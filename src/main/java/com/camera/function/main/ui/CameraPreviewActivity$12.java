package com.camera.function.main.ui;

import android.view.ViewTreeObserver;

import com.s10.camera.R;

    /**
     * Places the screen for the stored ratio once the first layout pass has measured the bars.
     */
    final class CameraPreviewActivity$12 implements ViewTreeObserver.OnGlobalLayoutListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$12(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onGlobalLayout() {
            this.this$0.findViewById(R.id.camera_root).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.this$0.layoutHelper.updateLayout();
        }
    }
