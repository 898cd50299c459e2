/*
 * Toggles the pro-mode exposure panel, whose control is the exposure bubble seek bar. A tap on the
 * selected button hides it and the mode name. Otherwise the button is highlighted, the bar's
 * current value is shown as the mode name, the other five panels are closed and ExposureEffect
 * runs through the activity.
 */
package com.camera.function.main.ui;

import android.view.View;

import com.s10.camera.R;

    final class ExposureButtonListener implements View.OnClickListener {
        final CameraPreviewActivity activity;

        ExposureButtonListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if(this.activity.exposureButton.isSelected()) {
                this.activity.hideExposurePanel();
                this.activity.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.activity.exposureButton.setSelected(true);
                this.activity.exposureIcon.setImageResource(R.drawable.ic_exposure_btn_slt);
                this.activity.exposureBubbleSeekBar.setVisibility(View.VISIBLE);
                this.activity.exposureLabel.setTextColor(this.activity.getResources().getColor(R.color.primary_color));
                this.activity.proModeNameView.setVisibility(View.VISIBLE);
                // The name is the bar's float progress as text, with 0.0 shortened to 0; a
                // progress of 1.5, for example, shows 1.5.
                String value = String.valueOf(this.activity.exposureBubbleSeekBar.getProgressFloat());
                value = value.equals("0.0")?"0":value;
                this.activity.proModeNameView.setText(value);
                this.activity.hideIsoPanel();
                this.activity.hideScenePanel();
                this.activity.hideColorPanel();
                this.activity.hideWhiteBalancePanel();
                this.activity.hideFocusPanel();
                this.activity.runProModeAction(this.activity.new ExposureEffect());
            }
        }
    }
