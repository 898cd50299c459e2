package com.camera.function.main.ui;

    /**
     * Runs on the GL thread after a photo/video switch: the frame processor follows the mode, then
     * the HDR slot, which CaptureModeListener set for the mode alone, also counts the filters and
     * effects that are on.
     */
    final class CaptureModeGlTask implements Runnable {
        final CaptureModeListener modeListener;

        CaptureModeGlTask(CaptureModeListener listener) {
            this.modeListener = listener;
        }

        @Override
        public void run() {
            final CameraPreviewActivity activity = this.modeListener.activity;
            activity.glRender.setCaptureMode(activity.videoMode ? 1 : 0);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.updateHdrState();
                }
            });
        }
    }
