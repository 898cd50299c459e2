/*
 * Toggles the pro-mode scene panel. A tap on the selected scene button hides the panel and the
 * mode name. Otherwise the button is highlighted, the panel and the stored scene's label are
 * shown, the other five panels are closed and SceneEffect runs through the activity.
 */
package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    final class SceneButtonListener implements View.OnClickListener {
        final CameraPreviewActivity activity;
        final SharedPreferences prefs;

        SceneButtonListener(
            CameraPreviewActivity activity,
            SharedPreferences preferences
        ) {
            this.activity = activity;
            this.prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.activity.sceneButton.isSelected()) {
                this.activity.hideScenePanel();
                this.activity.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                this.activity.sceneButton.setSelected(true);
                this.activity.sceneIcon.setImageResource(R.drawable.ic_scene_slt);
                this.activity.scenePanel.setVisibility(View.VISIBLE);
                this.activity.sceneLabel.setTextColor(this.activity.getResources().getColor(R.color.primary_color));
                this.activity.proModeNameView.setVisibility(View.VISIBLE);
                // The stored scene value is labelled as it is, with auto when nothing is stored.
                String value = this.prefs.getString("preference_scene", "auto");
                String label = CameraOptionLabels.getLabel(value);
                this.activity.proModeNameView.setText(label);
                // Closing iso, color, white balance, exposure and focus leaves the scene panel as
                // the open one.
                this.activity.hideIsoPanel();
                this.activity.hideColorPanel();
                this.activity.hideWhiteBalancePanel();
                this.activity.hideExposurePanel();
                this.activity.hideFocusPanel();
                this.activity.runProModeAction(this.activity.new SceneEffect());
            }
        }
    }
