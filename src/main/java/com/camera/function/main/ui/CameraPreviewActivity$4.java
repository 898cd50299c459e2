package com.camera.function.main.ui;

import java.util.Locale;

    /**
     * The recording clock in ll_video_time, updated every half second while recording.
     */
    final class CameraPreviewActivity$4 implements Runnable {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$4(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void run() {
            if (!this.this$0.recording) {
                return;
            }
            long seconds = (System.currentTimeMillis() - this.this$0.glController.startTime) / 1000L;
            this.this$0.videoTimeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L));
            this.this$0.handler.postDelayed(this, 500L);
        }
    }
