package com.camera.function.main.ui;

import android.view.View;
import android.widget.AdapterView;

    /**
     * A tap in the settings panel: slot 0 toggles HDR, slot 1 opens the settings screen.
     */
    final class SettingsPanelClickListener implements AdapterView.OnItemClickListener {
        final CameraPreviewActivity activity;

        SettingsPanelClickListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            this.activity.onSettingsItem(position);
        }
    }
