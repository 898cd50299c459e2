/*
 * Toggles the pro-mode color panel. A tap on the selected color button hides the panel and the
 * mode name. A tap on an unselected one highlights the button, shows the panel with the stored
 * color's label, hides the other five pro-mode panels and runs ColorEffect through the activity.
 */
package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    final class ColorButtonListener implements View.OnClickListener {
        final CameraPreviewActivity activity;
        final SharedPreferences prefs;

        ColorButtonListener(
            CameraPreviewActivity activity,
            SharedPreferences preferences
        ) {
            this.activity = activity;
            this.prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.activity.colorButton.isSelected()) {
                this.activity.hideColorPanel();
                this.activity.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.activity.colorButton.setSelected(true);
                this.activity.colorIcon.setImageResource(R.drawable.ic_color_slt);
                this.activity.colorPanel.setVisibility(View.VISIBLE);
                this.activity.colorLabel.setTextColor(this.activity.getResources().getColor(R.color.primary_color));
                this.activity.proModeNameView.setVisibility(View.VISIBLE);
                String value = this.prefs.getString("preference_color", "none");
                // A stored value of none is labelled as standard, and none is also the default
                // when nothing is stored.
                value = value.equals("none")?"standard":value;
                String label = CameraOptionLabels.getLabel(value);
                this.activity.proModeNameView.setText(label);
                // The iso, scene, white balance, exposure and focus panels are closed, so the
                // color panel is the one left open.
                this.activity.hideIsoPanel();
                this.activity.hideScenePanel();
                this.activity.hideWhiteBalancePanel();
                this.activity.hideExposurePanel();
                this.activity.hideFocusPanel();
                this.activity.runProModeAction(this.activity.new ColorEffect());
            }
        }
    }
