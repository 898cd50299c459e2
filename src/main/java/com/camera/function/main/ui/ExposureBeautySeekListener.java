/*
 * Sets camera exposure compensation or the beauty state from the bar that moved, and ignores
 * changes that do not come from the user. Touch start and stop need no handling.
 */
package com.camera.function.main.ui;

import android.widget.SeekBar;

import com.s10.camera.R;

    /**
     * The exposure bars and the beauty level. The tap-focus bar and the pro-mode bar set the
     * camera's exposure compensation; beauty is on above level 0.
     */
    final class ExposureBeautySeekListener implements SeekBar.OnSeekBarChangeListener {
        final CameraPreviewActivity activity;

        ExposureBeautySeekListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by code, for example when restoring a bar, is not applied again.
            if (!fromUser) {
                return;
            }
            CameraPreviewActivity activity = this.activity;
            if (seekBar == activity.exposureBubbleSeekBar) {
                // This bar gives the compensation step index directly.
                activity.glController.cameraHelper.setExposureCompensation(activity.exposureBubbleSeekBar.getIndex());
                String value = String.valueOf(activity.exposureBubbleSeekBar.getProgressFloat());
                // A zero float prints as "0.0" and is shown as "0"; other values are shown as
                // printed.
                activity.proModeNameView.setText(value.equals("0.0") ? "0" : value);
            } else if (seekBar == activity.exposureSeekBar) {
                // the bar's middle is no compensation
                int min = activity.glController.cameraHelper.getCameraFeatures().minExposure;
                int max = activity.glController.cameraHelper.getCameraFeatures().maxExposure;
                // Multiplying before dividing keeps integer precision: with min -12, max 12 and
                // max progress 100, progress 50 gives 0 and progress 25 gives -6.
                activity.glController.cameraHelper.setExposureCompensation(min + (max - min) * progress / seekBar.getMax());
            } else if (seekBar.getId() == R.id.beauty_seek_bar) {
                // Level 0 turns beauty off, and the button's selected state follows.
                activity.beautyActive = progress > 0;
                activity.beautyButton.setSelected(activity.beautyActive);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
