/*
 * Forwards each touch release on the preview to the activity's focusAt, passing the point where
 * the finger lifted.
 */
package com.camera.function.main.ui;

import android.view.MotionEvent;

import com.camera.function.main.glessential.PreviewController;

    /**
     * A tap on the preview focuses there.
     */
    final class TapFocusListener implements PreviewController.TouchReleaseListener {
        final CameraPreviewActivity activity;

        TapFocusListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTouchRelease(MotionEvent event) {
            // getX and getY give coordinates relative to the touched view, not to the screen.
            this.activity.focusAt(event.getX(), event.getY());
        }
    }
