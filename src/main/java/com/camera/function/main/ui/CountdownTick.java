package com.camera.function.main.ui;

    /**
     * One second of the photo timer: shows the seconds left, and takes the photo once the last
     * second is over. countdownLeft is -1 during the last second and 0 when no countdown runs.
     */
    final class CountdownTick implements Runnable {
        final CameraPreviewActivity activity;

        CountdownTick(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (this.activity.countdownLeft == 0) {
                return;
            }
            if (this.activity.countdownLeft < 0) {
                this.activity.cancelCountdown();
                this.activity.capture();
                return;
            }
            this.activity.countdownView.setText(String.valueOf(this.activity.countdownLeft));
            this.activity.countdownLeft--;
            if (this.activity.countdownLeft == 0) {
                this.activity.countdownLeft = -1;
            }
            this.activity.handler.postDelayed(this, 1000L);
        }
    }
