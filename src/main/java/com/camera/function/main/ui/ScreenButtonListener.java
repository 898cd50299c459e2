/*
 * Routes clicks on the camera screen's buttons to activity methods by comparing the view id
 * against a chain of ids, one branch per action. An id that matches no branch does nothing. Long
 * presses take a separate path: onLongClick ignores which view was pressed and always opens the
 * last-photo review.
 */
package com.camera.function.main.ui;

import android.view.View;

import com.s10.camera.R;

    /**
     * Clicks of the camera screen's own buttons, told apart by view id. A long press on the
     * gallery thumbnail opens the review of the last photo.
     */
    final class ScreenButtonListener implements View.OnClickListener, View.OnLongClickListener {
        final CameraPreviewActivity activity;

        ScreenButtonListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Both the shutter button and the floating camera button take a photo.
            if (id == R.id.tpb || id == R.id.floating_camera_button) {
                this.activity.takePhoto();
            } else if (id == R.id.ib_setting) {
                this.activity.toggleSettingsPanel();
            } else if (id == R.id.ib_timer) {
                this.activity.cycleTimer();
            } else if (id == R.id.ib_ratio) {
                this.activity.cycleRatio();
            } else if (id == R.id.ib_switch_camera) {
                this.activity.switchCamera();
            } else if (id == R.id.civ_gallery) {
                this.activity.openGallery();
            } else if (id == R.id.ib_filter) {
                this.activity.showFilterPanel();
            } else if (id == R.id.ib_sticker) {
                // The sticker button refreshes the effect panel through a static helper on the
                // activity, then selects the first sticker tab, index 0.
                CameraPreviewActivity.updateEffectPanel(this.activity);
                this.activity.stickerTabAdapter.select(0);
            } else if (id == R.id.ib_beauty) {
                this.activity.showBeautyPanel();
            } else if (id == R.id.ib_more) {
                // Visibility is read before closeOverlays runs, so the toggle follows the state
                // the user saw: a visible panel becomes GONE and a hidden one becomes VISIBLE.
                boolean show = this.activity.modePanel.getVisibility() != View.VISIBLE;
                this.activity.closeOverlays();
                this.activity.modePanel.setVisibility(show ? View.VISIBLE : View.GONE);
            } else if (id == R.id.iv_remove_filter) {
                // Removing the filter goes through selectFilter with FilterType.NONE, not through
                // a separate clearing call.
                this.activity.selectFilter(com.camera.function.main.filter.helper.FilterType.NONE);
            } else if (id == R.id.iv_remove_sticker) {
                // clears the local effect and every sticker
                this.activity.effectAdapter.resetSelection();
                this.activity.downloadedEffectAdapter.clearSelection();
                this.activity.clearStickers();
            } else if (id == R.id.iv_sticker_empty) {
                // The empty-sticker view clears the stickers only; the selections in both effect
                // adapters stay as they are.
                this.activity.clearStickers();
            } else if (id == R.id.tv_pro_mode) {
                this.activity.showProMode();
            } else if (id == R.id.cancel_pro_mode) {
                this.activity.cancelProMode();
            } else if (id == R.id.tv_vignette) {
                // The new vignette state is the negation of the current one, so each click flips
                // it.
                this.activity.setVignette(!this.activity.isVignetteOn());
            } else if (id == R.id.tv_mode_0) {
                // The six mode views map in order to setMode 0 through 5, so tv_mode_3 selects
                // mode 3.
                this.activity.setMode(0);
            } else if (id == R.id.tv_mode_1) {
                this.activity.setMode(1);
            } else if (id == R.id.tv_mode_2) {
                this.activity.setMode(2);
            } else if (id == R.id.tv_mode_3) {
                this.activity.setMode(3);
            } else if (id == R.id.tv_mode_4) {
                this.activity.setMode(4);
            } else if (id == R.id.tv_mode_5) {
                this.activity.setMode(5);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.activity.showLastPhoto();
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
