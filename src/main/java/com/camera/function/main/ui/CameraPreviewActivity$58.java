package com.camera.function.main.ui;

import android.view.MotionEvent;
import android.view.View;

import com.s10.camera.R;

    /**
     * Runs startCompare on press and stopCompare on release, swapping the button icon to match.
     */
    final class CameraPreviewActivity$58 implements View.OnTouchListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$58(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                // 0, 1 and 3 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_CANCEL. Other
                // actions are ignored.
                case 0:
                    CameraPreviewActivity.startCompare(this.this$0);
                    this.this$0.compareButton.setImageResource(R.drawable.ic_compare_pressed);
                    break;
                case 1:
                case 3:
                    CameraPreviewActivity.stopCompare(this.this$0);
                    this.this$0.compareButton.setImageResource(R.drawable.ic_compare);
            }

            // Consuming every event keeps the UP coming to this view, which ends the compare.
            return true;
        }
    }
