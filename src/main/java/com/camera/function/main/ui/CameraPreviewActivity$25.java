package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    /**
     * Toggles the color panel in pro mode. Opening it hides the other five panels and shows the
     * current color setting by name.
     */
    final class CameraPreviewActivity$25 implements View.OnClickListener {
        final CameraPreviewActivity this$0;
        final SharedPreferences val$prefs;

        CameraPreviewActivity$25(
            CameraPreviewActivity this$0,
            SharedPreferences preferences
        ) {
            this.this$0 = this$0;
            this.val$prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.this$0.colorButton.isSelected()) {
                this.this$0.hideColorPanel();
                this.this$0.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.this$0.colorButton.setSelected(true);
                this.this$0.colorIcon.setImageResource(R.drawable.ic_color_slt);
                this.this$0.colorPanel.setVisibility(View.VISIBLE);
                this.this$0.colorLabel.setTextColor(this.this$0.getResources().getColor(R.color.primary_color));
                this.this$0.proModeNameView.setVisibility(View.VISIBLE);
                String value = this.val$prefs.getString("preference_color", "none");
                // The stored value "none", which is also the default, is looked up as "standard".
                // Any other value is looked up unchanged.
                value = value.equals("none")?"standard":value;
                String label = CameraOptionLabels.getLabel(value);
                this.this$0.proModeNameView.setText(label);
                this.this$0.hideIsoPanel();
                this.this$0.hideScenePanel();
                this.this$0.hideWhiteBalancePanel();
                this.this$0.hideExposurePanel();
                this.this$0.hideFocusPanel();
                this.this$0.runProModeAction(this.this$0.new ColorEffect());
            }
        }
    }
