package com.camera.function.main.ui;

import android.view.View;

import com.s10.camera.R;

    /**
     * Toggles the exposure seek bar. Unlike the other pro-mode buttons, it reads its caption from
     * the bar itself, not from preferences.
     */
    final class CameraPreviewActivity$27 implements View.OnClickListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$27(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onClick(View view) {
            if(this.this$0.exposureButton.isSelected()) {
                this.this$0.hideExposurePanel();
                this.this$0.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.this$0.exposureButton.setSelected(true);
                this.this$0.exposureIcon.setImageResource(R.drawable.ic_exposure_btn_slt);
                this.this$0.exposureBubbleSeekBar.setVisibility(View.VISIBLE);
                this.this$0.exposureLabel.setTextColor(this.this$0.getResources().getColor(R.color.primary_color));
                this.this$0.proModeNameView.setVisibility(View.VISIBLE);
                String value = String.valueOf(this.this$0.exposureBubbleSeekBar.getProgressFloat());
                // Zero prints as "0.0" and is shown as "0". Other values keep their float text,
                // e.g. "1.5".
                value = value.equals("0.0")?"0":value;
                this.this$0.proModeNameView.setText(value);
                this.this$0.hideIsoPanel();
                this.this$0.hideScenePanel();
                this.this$0.hideColorPanel();
                this.this$0.hideWhiteBalancePanel();
                this.this$0.hideFocusPanel();
                this.this$0.runProModeAction(this.this$0.new ExposureEffect());
            }
        }
    }
