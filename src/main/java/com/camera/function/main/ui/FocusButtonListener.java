/*
 * Toggles the pro-mode focus list. A tap on the selected focus button hides the list and the mode
 * name. Otherwise the button is highlighted, the list and the stored focus mode's label are shown,
 * the other five panels are closed and FocusEffect runs through the activity.
 */
package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    final class FocusButtonListener implements View.OnClickListener {
        final CameraPreviewActivity activity;
        final SharedPreferences prefs;

        FocusButtonListener(
            CameraPreviewActivity activity,
            SharedPreferences preferences
        ) {
            this.activity = activity;
            this.prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.activity.focusButton.isSelected()) {
                this.activity.hideFocusPanel();
                this.activity.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.activity.focusButton.setSelected(true);
                this.activity.focusIcon.setImageResource(R.drawable.ic_focus_slt);
                this.activity.focusList.setVisibility(View.VISIBLE);
                this.activity.focusLabel.setTextColor(this.activity.getResources().getColor(R.color.primary_color));
                this.activity.proModeNameView.setVisibility(View.VISIBLE);
                // Stored values carry the focus_mode_ prefix, and the default is focus_mode_auto.
                String value = this.prefs.getString("preference_focus_mode", "focus_mode_auto");
                // strip the "focus_mode_" prefix
                value = value.substring(11);
                // After substring(11) drops the 11 characters of focus_mode_, focus_mode_auto is
                // looked up as auto.
                String label = CameraOptionLabels.getLabel(value);
                this.activity.proModeNameView.setText(label);
                // Closing iso, scene, color, white balance and exposure leaves the focus list as
                // the open panel.
                this.activity.hideIsoPanel();
                this.activity.hideScenePanel();
                this.activity.hideColorPanel();
                this.activity.hideWhiteBalancePanel();
                this.activity.hideExposurePanel();
                this.activity.runProModeAction(this.activity.new FocusEffect());
            }
        }
    }
