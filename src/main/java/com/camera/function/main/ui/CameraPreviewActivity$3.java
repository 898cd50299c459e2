package com.camera.function.main.ui;

    /**
     * One second of the photo timer: shows the seconds left, and takes the photo once the last
     * second is over. countdownLeft is -1 during the last second and 0 when no countdown runs.
     */
    final class CameraPreviewActivity$3 implements Runnable {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$3(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void run() {
            if (this.this$0.countdownLeft == 0) {
                return;
            }
            if (this.this$0.countdownLeft < 0) {
                this.this$0.cancelCountdown();
                this.this$0.capture();
                return;
            }
            this.this$0.countdownView.setText(String.valueOf(this.this$0.countdownLeft));
            this.this$0.countdownLeft--;
            if (this.this$0.countdownLeft == 0) {
                this.this$0.countdownLeft = -1;
            }
            this.this$0.handler.postDelayed(this, 1000L);
        }
    }
