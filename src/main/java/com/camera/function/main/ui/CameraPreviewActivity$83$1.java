package com.camera.function.main.ui;

import android.app.Dialog;
import android.view.View;

    /**
     * A tap on the reviewed image closes the review.
     */
    final class CameraPreviewActivity$83$1 implements View.OnClickListener {
        final CameraPreviewActivity$83 this$1;
        final Dialog val$dialog;

        CameraPreviewActivity$83$1(CameraPreviewActivity$83 runnable, Dialog dialog) {
            this.this$1 = runnable;
            this.val$dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            this.val$dialog.dismiss();
        }
    }
