/*
 * Changes the flash setting on each click of the flash button and keeps the activity's flashMode
 * string, the camera controller and the button icon in step. Video mode switches only between off
 * and torch. Photo mode steps through off, auto and on in turn, and skips any step the camera does
 * not support.
 */
package com.camera.function.main.ui;

import android.view.View;

import com.camera.function.main.camera.CameraController;
import com.s10.camera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

    final class FlashButtonListener implements View.OnClickListener {
        final CameraPreviewActivity activity;

        FlashButtonListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            CameraController controller = this.activity.glController.cameraHelper;
            // In video mode any value other than flash_off switches to off, including auto or on
            // carried over from photo mode.
            if(this.activity.videoMode) {
                if(this.activity.flashMode.equals("flash_off")) {
                    this.activity.flashMode = "flash_torch";
                    controller.setFlashMode("flash_torch");
                    this.activity.flashButton.setImageResource(R.drawable.ic_flash_on);
                } else {
                    this.activity.flashMode = "flash_off";
                    controller.setFlashMode("flash_off");
                    this.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                }
            } else {
                List<String> supported = new ArrayList<>();
                supported.add("flash_off");
                supported.add("flash_auto");
                supported.add("flash_on");
                // indexOf returns -1 for a mode not in the list, such as flash_torch carried over
                // from video mode, and the increment below turns that into 0, so the cycle
                // restarts at flash_off; from flash_on (index 2) it wraps to 0.
                int index = supported.indexOf(this.activity.flashMode);
                if(index == supported.size() - 1) {
                    index = 0;
                } else {
                    ++index;
                }

                String nextMode = supported.get(index);
                // If the camera lacks the next mode, nothing changes, so the next click tries that
                // same mode again.
                if(this.activity.glController.supportsFlashMode(nextMode)) {
                    String eventName = "main_click_" + nextMode;
                    controller.setFlashMode(nextMode);
                    Map<String, Integer> iconMap = CameraPreviewActivity.getFlashIconMap();
                    int icon = iconMap.get(nextMode);
                    this.activity.flashButton.setImageResource(icon);
                    this.activity.flashMode = nextMode;
                }
            }

        }
    }
