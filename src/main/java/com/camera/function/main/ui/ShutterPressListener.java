/*
 * Swaps the shutter icon on press and release, choosing between three icon pairs: stop recording,
 * start recording and take photo. Each call reads videoMode and recording at that moment, so if
 * either flag changes between press and release, the release shows the icon for the new state.
 */
package com.camera.function.main.ui;

import com.camera.function.main.ui.module.TakePhotoButton;
import com.s10.camera.R;

    /**
     * Press feedback for the shutter. Pressed and released icons come from the same set, chosen by
     * videoMode and recording, so a release restores the icon the press replaced.
     */
    final class ShutterPressListener implements TakePhotoButton.PressListener {
        final CameraPreviewActivity activity;

        ShutterPressListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPressed() {
            // In video mode the recording flag picks the stop icon over the record icon; in photo
            // mode recording is not checked.
            if(this.activity.videoMode) {
                if(this.activity.recording) {
                    this.activity.takePhotoButton.setImageResource(R.drawable.ic_record_end_pressed);
                } else {
                    this.activity.takePhotoButton.setImageResource(R.drawable.ic_record_pressed);
                }
            } else {
                this.activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed);
            }

        }

        @Override
        public void onReleased() {
            // The branch order matches onPressed, so a new icon state needs a branch in both
            // methods.
            if(this.activity.videoMode) {
                if(this.activity.recording) {
                    this.activity.takePhotoButton.setImageResource(R.drawable.ic_record_end);
                } else {
                    this.activity.takePhotoButton.setImageResource(R.drawable.ic_record);
                }
            } else {
                this.activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo);
            }

        }
    }
