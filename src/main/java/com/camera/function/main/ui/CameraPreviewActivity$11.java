package com.camera.function.main.ui;

import android.view.View;
import android.widget.AdapterView;

    /**
     * A tap in the settings panel: slot 0 toggles HDR, slot 1 opens the settings screen.
     */
    final class CameraPreviewActivity$11 implements AdapterView.OnItemClickListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$11(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            this.this$0.onSettingsItem(position);
        }
    }
