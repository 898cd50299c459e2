package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;

    /**
     * Toggles the scene panel in pro mode. Clicking the selected button closes the panel.
     * Otherwise the panel opens and every other pro-mode panel is hidden.
     */
    final class CameraPreviewActivity$22 implements View.OnClickListener {
        final CameraPreviewActivity this$0;
        final SharedPreferences val$prefs;

        CameraPreviewActivity$22(
            CameraPreviewActivity this$0,
            SharedPreferences preferences
        ) {
            this.this$0 = this$0;
            this.val$prefs = preferences;
        }

        @Override
        public void onClick(View view) {
            if(this.this$0.sceneButton.isSelected()) {
                this.this$0.hideScenePanel();
                this.this$0.proModeNameView.setVisibility(View.INVISIBLE);
            } else {
                // The button is marked selected first, so the next click takes the closing branch.
                this.this$0.sceneButton.setSelected(true);
                this.this$0.sceneIcon.setImageResource(R.drawable.ic_scene_slt);
                this.this$0.scenePanel.setVisibility(View.VISIBLE);
                this.this$0.sceneLabel.setTextColor(this.this$0.getResources().getColor(R.color.primary_color));
                this.this$0.proModeNameView.setVisibility(View.VISIBLE);
                // With no stored value, the label for "auto" is shown.
                String value = this.val$prefs.getString("preference_scene", "auto");
                String label = CameraOptionLabels.getLabel(value);
                this.this$0.proModeNameView.setText(label);
                this.this$0.hideIsoPanel();
                this.this$0.hideColorPanel();
                this.this$0.hideWhiteBalancePanel();
                this.this$0.hideExposurePanel();
                this.this$0.hideFocusPanel();
                this.this$0.runProModeAction(this.this$0.new SceneEffect());
            }
        }
    }
