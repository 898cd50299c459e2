package com.camera.function.main.ui;

import com.camera.function.main.ui.module.TakePhotoButton;
import com.s10.camera.R;

    /**
     * Press feedback for the shutter. Pressed and released icons come from the same set, chosen by
     * videoMode and recording, so a release restores the icon the press replaced.
     */
    final class CameraPreviewActivity$54 implements TakePhotoButton.PressListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$54(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onPressed() {
            if(this.this$0.videoMode) {
                if(this.this$0.recording) {
                    this.this$0.takePhotoButton.setImageResource(R.drawable.ic_record_end_pressed);
                } else {
                    this.this$0.takePhotoButton.setImageResource(R.drawable.ic_record_pressed);
                }
            } else {
                this.this$0.takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed);
            }

        }

        @Override
        public void onReleased() {
            if(this.this$0.videoMode) {
                if(this.this$0.recording) {
                    this.this$0.takePhotoButton.setImageResource(R.drawable.ic_record_end);
                } else {
                    this.this$0.takePhotoButton.setImageResource(R.drawable.ic_record);
                }
            } else {
                this.this$0.takePhotoButton.setImageResource(R.drawable.ic_take_photo);
            }

        }
    }
