/*
 * Opens or closes the ISO list when the ISO button is tapped, working on views held by the
 * activity and reading the stored ISO from the preferences passed in. The button's selected flag
 * decides which branch runs: if it is selected, the tap closes the list through hideIsoPanel and
 * hides the caption. Otherwise the tap selects the button, writes the stored ISO's label into the
 * shared caption, closes the other pro-mode panels and then runs the ISO effect.
 */
package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    /**
     * Toggles the ISO list. Opening it shows the list, highlights the button and label, and closes
     * the scene, color, white balance, exposure and focus panels.
     */
    final class IsoButtonListener implements View.OnClickListener {
        final CameraPreviewActivity activity;
        final SharedPreferences prefs;

        IsoButtonListener(
            CameraPreviewActivity activity,
            SharedPreferences preferences
        ) {
            this.activity = activity;
            this.prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.activity.isoButton.isSelected()) {
                this.activity.hideIsoPanel();
                this.activity.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                // The button is marked selected first, so the next tap takes the closing branch.
                this.activity.isoButton.setSelected(true);
                this.activity.isoIcon.setImageResource(R.drawable.ic_iso_slt);
                this.activity.isoList.setVisibility(View.VISIBLE);
                this.activity.isoLabel.setTextColor(this.activity.getResources().getColor(R.color.primary_color));
                this.activity.proModeNameView.setVisibility(View.VISIBLE);
                // Without a stored ISO, the label for "auto" is shown.
                String value = this.prefs.getString("preference_iso", "auto");
                String label = CameraOptionLabels.getLabel(value);
                this.activity.proModeNameView.setText(label);
                this.activity.hideScenePanel();
                this.activity.hideColorPanel();
                this.activity.hideWhiteBalancePanel();
                this.activity.hideExposurePanel();
                this.activity.hideFocusPanel();
                // Runs last, after every other pro-mode panel has been hidden.
                this.activity.runProModeAction(this.activity.new IsoEffect());
            }
        }
    }
