package com.camera.function.main.ui;

    /**
     * Runs on the GL thread after a photo/video switch: the frame processor follows the mode, then
     * the HDR slot, which $50 set for the mode alone, also counts the filters and effects that are on.
     */
    final class CameraPreviewActivity$50$1 implements Runnable {
        final CameraPreviewActivity$50 this$1;

        CameraPreviewActivity$50$1(CameraPreviewActivity$50 listener) {
            this.this$1 = listener;
        }

        @Override
        public void run() {
            final CameraPreviewActivity activity = this.this$1.this$0;
            activity.glRender.setCaptureMode(activity.videoMode ? 1 : 0);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.updateHdrState();
                }
            });
        }
    }
