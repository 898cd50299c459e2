/*
 * Toggles the exposure lock from its button. When unlocked, a tap shows the locked icon, marks the
 * button selected, hides the exposure control, has the controller toggle the lock and shows a
 * message. When locked, the activity's unlockExposure undoes it.
 */
package com.camera.function.main.ui;

import android.view.View;

import com.s10.camera.R;

    final class ExposureLockListener implements View.OnClickListener {
        final CameraPreviewActivity activity;

        ExposureLockListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if(!this.activity.exposureLockButton.isSelected()) {
                this.activity.exposureLockButton.setImageResource(R.drawable.exposure_locked);
                this.activity.exposureLockButton.setSelected(true);
                // The rear camera hides the exposure bar only if it is showing, while the front
                // camera hides the exposure seek bar.
                if(!this.activity.glRender.frontCamera) {
                    if(this.activity.isExposureBarVisible()) {
                        this.activity.hideExposureBar();
                    }
                } else {
                    this.activity.exposureSeekBar.setVisibility(View.INVISIBLE);
                }

                this.activity.glController.toggleExposureLock();
                this.activity.showMessage(this.activity.getResources().getString(R.string.exposure_lock));
            } else {
                this.activity.unlockExposure();
            }

        }
    }
