package com.camera.function.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * Broadcasts to the camera screen: a settings reset restarts it and clearing the local effect
     * ends the effect program. The application registers one with no screen for the gallery's
     * request to open the camera screen.
     */
    final class CameraScreenReceiver extends BroadcastReceiver {
        final CameraPreviewActivity activity;

        CameraScreenReceiver(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("restart_main_activity".equals(action)) {
                this.activity.recreate();
            } else if ("start_main_activity".equals(action)) {
                Intent start = new Intent(context, CameraPreviewActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(start);
            } else if ("is_select_local_effect".equals(action)) {
                this.activity.clearEffect();
            }
        }
    }
