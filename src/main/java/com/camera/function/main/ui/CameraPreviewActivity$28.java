package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    /**
     * Toggles the focus list. Opening it closes the other pro-mode panels and shows the stored
     * focus mode by name.
     */
    final class CameraPreviewActivity$28 implements View.OnClickListener {
        final CameraPreviewActivity this$0;
        final SharedPreferences val$prefs;

        CameraPreviewActivity$28(
            CameraPreviewActivity this$0,
            SharedPreferences preferences
        ) {
            this.this$0 = this$0;
            this.val$prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.this$0.focusButton.isSelected()) {
                this.this$0.hideFocusPanel();
                this.this$0.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.this$0.focusButton.setSelected(true);
                this.this$0.focusIcon.setImageResource(R.drawable.ic_focus_slt);
                this.this$0.focusList.setVisibility(View.VISIBLE);
                this.this$0.focusLabel.setTextColor(this.this$0.getResources().getColor(R.color.primary_color));
                this.this$0.proModeNameView.setVisibility(View.VISIBLE);
                // The stored value must start with the 11-character "focus_mode_" prefix. A string
                // shorter than 11 characters makes the substring call throw.
                String value = this.val$prefs.getString("preference_focus_mode", "focus_mode_auto");
                // strip the "focus_mode_" prefix
                value = value.substring(11, value.length());
                // After stripping, "focus_mode_auto" becomes "auto", which is the key passed to
                // getLabel.
                String label = CameraOptionLabels.getLabel(value);
                this.this$0.proModeNameView.setText(label);
                this.this$0.hideIsoPanel();
                this.this$0.hideScenePanel();
                this.this$0.hideColorPanel();
                this.this$0.hideWhiteBalancePanel();
                this.this$0.hideExposurePanel();
                this.this$0.runProModeAction(this.this$0.new FocusEffect());
            }
        }
    }
