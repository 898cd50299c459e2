package com.camera.function.main.ui;

import android.view.View;

import com.camera.function.main.camera.CameraController;
import com.s10.camera.R;

    /**
     * Switches between photo and video capture. Flash is turned off first in both directions.
     */
    final class CameraPreviewActivity$50 implements View.OnClickListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$50(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onClick(View view) {
            CameraController controller = this.this$0.glController.cameraHelper;
            this.this$0.flashMode = "flash_off";

            // A failure to set the flash is only logged, so the mode switch still completes.
            try {
                controller.setFlashMode(this.this$0.flashMode);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            this.this$0.flashButton.setImageResource(R.drawable.ic_flash_off);
            if(this.this$0.videoMode) {
                // A running recording is stopped before leaving video mode.
                if(this.this$0.recording) {
                    this.this$0.glRender.stopRecording();
                    this.this$0.enableMoreButton();
                }

                CameraPreviewActivity.resetCaptureMode(this.this$0);
                this.this$0.videoMode = false;
                this.this$0.takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                this.this$0.secondaryTakePhotoButton.setImageResource(R.drawable.ic_take_photo);
                this.this$0.switchVideoButton.setImageResource(R.drawable.selector_switch_video);
                // Photo mode hides the flash on the front camera. Video mode hides it only when
                // torch is unsupported.
                if(this.this$0.glRender.frontCamera) {
                    this.this$0.flashButton.setVisibility(View.INVISIBLE);
                } else {
                    this.this$0.flashButton.setVisibility(View.VISIBLE);
                }

                if(this.this$0.supportsHdr()) {
                    // Slot 0 of settingsValues holds the HDR state. It is "hdr_off" in photo mode
                    // on HDR-capable devices and "hdr_useless" in video mode.
                    this.this$0.settingsValues.set(0, "hdr_off");
                    this.this$0.settingsAdapter.adapter.notifyChanged();
                }
            } else {
                if(this.this$0.hasStickers()) {
                    this.this$0.stickerView.show();
                }

                // A pending countdown is cancelled before entering video mode.
                if(this.this$0.isCountdownRunning()) {
                    this.this$0.cancelCountdown();
                }

                this.this$0.videoMode = true;
                this.this$0.takePhotoButton.setImageResource(R.drawable.ic_record);
                this.this$0.secondaryTakePhotoButton.setImageResource(R.drawable.ic_record);
                this.this$0.switchVideoButton.setImageResource(R.drawable.selector_switch_picture);
                if(!this.this$0.glController.supportsSceneMode("flash_torch")) {
                    this.this$0.flashButton.setVisibility(View.INVISIBLE);
                }

                this.this$0.settingsValues.set(0, "hdr_useless");
                this.this$0.settingsAdapter.adapter.notifyChanged();
            }

            // The preview is refreshed before the follow-up task is queued on glRootView.
            this.this$0.glController.resetState();
            this.this$0.glRootView.queueEvent(new CameraPreviewActivity$50$1(this));
        }
    }
