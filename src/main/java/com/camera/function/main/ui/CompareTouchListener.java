/*
 * Runs the activity's compare mode only while the compare button is held: pressing starts it and
 * shows the pressed icon, and lifting the finger or a cancelled gesture stops it and restores the
 * normal icon.
 */
package com.camera.function.main.ui;

import android.view.MotionEvent;
import android.view.View;

import com.s10.camera.R;

    final class CompareTouchListener implements View.OnTouchListener {
        final CameraPreviewActivity activity;

        CompareTouchListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                // Other actions are ignored.
                case MotionEvent.ACTION_DOWN:
                    CameraPreviewActivity.startCompare(this.activity);
                    this.activity.compareButton.setImageResource(R.drawable.ic_compare_pressed);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    CameraPreviewActivity.stopCompare(this.activity);
                    this.activity.compareButton.setImageResource(R.drawable.ic_compare);
            }

            // Returning true consumes the whole gesture, so this view keeps receiving the
            // ACTION_UP or ACTION_CANCEL that ends compare mode.
            return true;
        }
    }
