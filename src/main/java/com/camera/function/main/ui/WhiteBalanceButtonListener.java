/*
 * Toggles the pro-mode white balance panel. A tap on the selected white balance button hides the
 * panel and the mode name. Otherwise the button is highlighted, the panel and the stored white
 * balance's label are shown, the other five panels are closed and WhiteBalanceEffect runs through
 * the activity.
 */
package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    final class WhiteBalanceButtonListener implements View.OnClickListener {
        final CameraPreviewActivity activity;
        final SharedPreferences prefs;

        WhiteBalanceButtonListener(
            CameraPreviewActivity activity,
            SharedPreferences preferences
        ) {
            this.activity = activity;
            this.prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.activity.whiteBalanceButton.isSelected()) {
                this.activity.hideWhiteBalancePanel();
                this.activity.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.activity.whiteBalanceButton.setSelected(true);
                this.activity.whiteBalanceIcon.setImageResource(R.drawable.ic_white_balance_slt);
                this.activity.whiteBalancePanel.setVisibility(View.VISIBLE);
                this.activity.whiteBalanceLabel.setTextColor(this.activity.getResources().getColor(R.color.primary_color));
                this.activity.proModeNameView.setVisibility(View.VISIBLE);
                // The stored white balance is looked up as it is, with auto when none is stored;
                // unlike color, no value is renamed before the lookup.
                String value = this.prefs.getString("preference_white_balance", "auto");
                String label = CameraOptionLabels.getLabel(value);
                this.activity.proModeNameView.setText(label);
                // Closing iso, scene, color, exposure and focus leaves the white balance panel as
                // the open one.
                this.activity.hideIsoPanel();
                this.activity.hideScenePanel();
                this.activity.hideColorPanel();
                this.activity.hideExposurePanel();
                this.activity.hideFocusPanel();
                this.activity.runProModeAction(this.activity.new WhiteBalanceEffect());
            }
        }
    }
