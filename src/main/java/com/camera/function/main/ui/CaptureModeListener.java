/*
 * Switches the camera screen between photo and video on each tap, picking the direction from the
 * activity's videoMode flag. Either way, the flash is forced off, the shutter and switch icons
 * swap, settings slot 0 gets its HDR value, and the GL thread is then told the new mode.
 */
package com.camera.function.main.ui;

import android.view.View;

import com.camera.function.main.camera.CameraController;
import com.s10.camera.R;

    final class CaptureModeListener implements View.OnClickListener {
        final CameraPreviewActivity activity;

        CaptureModeListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            CameraController controller = this.activity.glController.cameraHelper;
            // The flash icon is set to off even when the camera rejects the mode, because the
            // RuntimeException is only printed.
            this.activity.flashMode = "flash_off";

            try {
                controller.setFlashMode(this.activity.flashMode);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            this.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
            if(this.activity.videoMode) {
                // A recording that is still running is stopped before the mode flag turns to
                // photo.
                if(this.activity.recording) {
                    this.activity.glRender.stopRecording();
                    this.activity.enableMoreButton();
                }

                CameraPreviewActivity.resetCaptureMode(this.activity);
                this.activity.videoMode = false;
                this.activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                this.activity.secondaryTakePhotoButton.setImageResource(R.drawable.ic_take_photo);
                this.activity.switchVideoButton.setImageResource(R.drawable.selector_switch_video);
                if(this.activity.glRender.frontCamera) {
                    this.activity.flashButton.setVisibility(View.INVISIBLE);
                } else {
                    this.activity.flashButton.setVisibility(View.VISIBLE);
                }

                // Slot 0 holds the HDR entry, and it returns to hdr_off only where HDR is
                // supported.
                if(this.activity.supportsHdr()) {
                    this.activity.settingsValues.set(0, "hdr_off");
                    this.activity.settingsAdapter.observable.notifyChanged();
                }
            } else {
                if(this.activity.hasStickers()) {
                    this.activity.stickerView.show();
                }

                if(this.activity.isCountdownRunning()) {
                    this.activity.cancelCountdown();
                }

                this.activity.videoMode = true;
                this.activity.takePhotoButton.setImageResource(R.drawable.ic_record);
                this.activity.secondaryTakePhotoButton.setImageResource(R.drawable.ic_record);
                this.activity.switchVideoButton.setImageResource(R.drawable.selector_switch_picture);
                // Without flash_torch the button hides; otherwise it keeps the visibility it had.
                if(!this.activity.glController.supportsFlashMode("flash_torch")) {
                    this.activity.flashButton.setVisibility(View.INVISIBLE);
                }

                this.activity.settingsValues.set(0, "hdr_useless");
                this.activity.settingsAdapter.observable.notifyChanged();
            }

            this.activity.glController.resetState();
            // videoMode must already hold the new value here, because CaptureModeGlTask reads it
            // on the GL thread to set capture mode 1 for video or 0 for photo.
            this.activity.glRootView.queueEvent(new CaptureModeGlTask(this));
        }
    }
