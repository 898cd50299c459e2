package com.camera.function.main.ui;

import android.view.View;

import com.s10.camera.R;

    final class CameraPreviewActivity$61 implements View.OnClickListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$61(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onClick(View view) {
            // On locking, the rear camera hides the exposure bar only if it is showing, and the
            // front camera hides its seek bar. Unlocking is left entirely to unlockExposure.
            if(!this.this$0.exposureLockButton.isSelected()) {
                this.this$0.exposureLockButton.setImageResource(R.drawable.exposure_locked);
                this.this$0.exposureLockButton.setSelected(true);
                if(!this.this$0.glRender.frontCamera) {
                    if(this.this$0.isExposureBarVisible()) {
                        this.this$0.hideExposureBar();
                    }
                } else {
                    this.this$0.exposureSeekBar.setVisibility(View.INVISIBLE);
                }

                this.this$0.glController.toggleExposureLock();
                this.this$0.showMessage(this.this$0.getResources().getString(R.string.exposure_lock));
            } else {
                this.this$0.unlockExposure();
            }

        }
    }
