package com.camera.function.main.ui;

import android.view.ViewTreeObserver;

import com.s10.camera.R;

    /**
     * Places the screen for the stored ratio once the first layout pass has measured the bars.
     */
    final class FirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final CameraPreviewActivity activity;

        FirstLayoutListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            this.activity.findViewById(R.id.camera_root).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.activity.layoutHelper.updateLayout();
        }
    }
