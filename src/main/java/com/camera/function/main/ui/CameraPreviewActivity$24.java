package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    /**
     * Toggles the white balance panel. It follows the same open/close pattern as the other
     * pro-mode buttons, so at most one of the six panels is open at a time.
     */
    final class CameraPreviewActivity$24 implements View.OnClickListener {
        final CameraPreviewActivity this$0;
        final SharedPreferences val$prefs;

        CameraPreviewActivity$24(
            CameraPreviewActivity this$0,
            SharedPreferences preferences
        ) {
            this.this$0 = this$0;
            this.val$prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.this$0.whiteBalanceButton.isSelected()) {
                this.this$0.hideWhiteBalancePanel();
                this.this$0.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.this$0.whiteBalanceButton.setSelected(true);
                this.this$0.whiteBalanceIcon.setImageResource(R.drawable.ic_white_balance_slt);
                this.this$0.whiteBalancePanel.setVisibility(View.VISIBLE);
                this.this$0.whiteBalanceLabel.setTextColor(this.this$0.getResources().getColor(R.color.primary_color));
                this.this$0.proModeNameView.setVisibility(View.VISIBLE);
                // With nothing stored, the label for "auto" is shown.
                String value = this.val$prefs.getString("preference_white_balance", "auto");
                String label = CameraOptionLabels.getLabel(value);
                this.this$0.proModeNameView.setText(label);
                // Every panel except white balance is closed, so only this one stays open.
                this.this$0.hideIsoPanel();
                this.this$0.hideScenePanel();
                this.this$0.hideColorPanel();
                this.this$0.hideExposurePanel();
                this.this$0.hideFocusPanel();
                this.this$0.runProModeAction(this.this$0.new WhiteBalanceEffect());
            }
        }
    }
