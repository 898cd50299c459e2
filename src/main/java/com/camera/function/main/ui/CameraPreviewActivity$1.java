package com.camera.function.main.ui;

import android.view.View;

import com.s10.camera.R;

    /**
     * Clicks of the camera screen's own buttons, told apart by view id. A long press on the
     * gallery thumbnail opens the review of the last photo.
     */
    final class CameraPreviewActivity$1 implements View.OnClickListener, View.OnLongClickListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$1(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tpb || id == R.id.floating_camera_button) {
                this.this$0.takePhoto();
            } else if (id == R.id.ib_setting) {
                this.this$0.toggleSettingsPanel();
            } else if (id == R.id.ib_timer) {
                this.this$0.cycleTimer();
            } else if (id == R.id.ib_ratio) {
                this.this$0.cycleRatio();
            } else if (id == R.id.ib_switch_camera) {
                this.this$0.switchCamera();
            } else if (id == R.id.civ_gallery) {
                this.this$0.openGallery();
            } else if (id == R.id.ib_filter) {
                this.this$0.showFilterPanel();
            } else if (id == R.id.ib_sticker) {
                CameraPreviewActivity.updateEffectPanel(this.this$0);
                this.this$0.stickerTabAdapter.select(0);
            } else if (id == R.id.ib_beauty) {
                this.this$0.showBeautyPanel();
            } else if (id == R.id.ib_more) {
                boolean show = this.this$0.modePanel.getVisibility() != View.VISIBLE;
                this.this$0.closeOverlays();
                this.this$0.modePanel.setVisibility(show ? View.VISIBLE : View.GONE);
            } else if (id == R.id.iv_remove_filter) {
                this.this$0.selectFilter(com.camera.function.main.filter.helper.FilterType.NONE);
            } else if (id == R.id.iv_remove_sticker) {
                // clears the local effect and every sticker
                this.this$0.effectAdapter.resetSelection();
                this.this$0.downloadedEffectAdapter.clearSelection();
                this.this$0.clearStickers();
            } else if (id == R.id.iv_sticker_empty) {
                this.this$0.clearStickers();
            } else if (id == R.id.tv_pro_mode) {
                this.this$0.showProMode();
            } else if (id == R.id.cancel_pro_mode) {
                this.this$0.cancelProMode();
            } else if (id == R.id.tv_vignette) {
                this.this$0.setVignette(!this.this$0.isVignetteOn());
            } else if (id == R.id.tv_mode_0) {
                this.this$0.setMode(0);
            } else if (id == R.id.tv_mode_1) {
                this.this$0.setMode(1);
            } else if (id == R.id.tv_mode_2) {
                this.this$0.setMode(2);
            } else if (id == R.id.tv_mode_3) {
                this.this$0.setMode(3);
            } else if (id == R.id.tv_mode_4) {
                this.this$0.setMode(4);
            } else if (id == R.id.tv_mode_5) {
                this.this$0.setMode(5);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.this$0.showLastPhoto();
            return true;
        }
    }
