package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    /**
     * Toggles the ISO list. Opening it shows the list, highlights the button and label, and closes
     * the scene, color, white balance, exposure and focus panels.
     */
    final class CameraPreviewActivity$26 implements View.OnClickListener {
        final CameraPreviewActivity this$0;
        final SharedPreferences val$prefs;

        CameraPreviewActivity$26(
            CameraPreviewActivity this$0,
            SharedPreferences preferences
        ) {
            this.this$0 = this$0;
            this.val$prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.this$0.isoButton.isSelected()) {
                this.this$0.hideIsoPanel();
                this.this$0.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.this$0.isoButton.setSelected(true);
                this.this$0.isoIcon.setImageResource(R.drawable.ic_iso_slt);
                this.this$0.isoList.setVisibility(View.VISIBLE);
                this.this$0.isoLabel.setTextColor(this.this$0.getResources().getColor(R.color.primary_color));
                this.this$0.proModeNameView.setVisibility(View.VISIBLE);
                // Without a stored ISO, the label for "auto" is shown.
                String value = this.val$prefs.getString("preference_iso", "auto");
                String label = CameraOptionLabels.getLabel(value);
                this.this$0.proModeNameView.setText(label);
                this.this$0.hideScenePanel();
                this.this$0.hideColorPanel();
                this.this$0.hideWhiteBalancePanel();
                this.this$0.hideExposurePanel();
                this.this$0.hideFocusPanel();
                this.this$0.runProModeAction(this.this$0.new IsoEffect());
            }
        }
    }
