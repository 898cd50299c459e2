/*
 * Shows the time since the controller's start time as minutes and seconds and re-posts itself on
 * the activity handler every 500 ms for as long as the activity's recording flag stays true.
 */
package com.camera.function.main.ui;

import java.util.Locale;

    /**
     * The recording clock in ll_video_time, updated every half second while recording.
     */
    final class RecordingClockTick implements Runnable {
        final CameraPreviewActivity activity;

        RecordingClockTick(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Returning without re-posting ends the loop, so a new recording needs the tick posted
            // again.
            if (!this.activity.recording) {
                return;
            }
            long seconds = (System.currentTimeMillis() - this.activity.glController.startTime) / 1000L;
            // For example, 125000 ms elapsed gives 125 s, shown as "02:05".
            this.activity.videoTimeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L));
            this.activity.handler.postDelayed(this, 500L);
        }
    }
