package com.camera.function.main.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.base.common.ShareActivity;

    /**
     * Share: opens the share screen with the reviewed photo.
     */
    final class CameraPreviewActivity$83$2 implements View.OnClickListener {
        final CameraPreviewActivity$83 this$1;
        final String val$path;
        final Dialog val$dialog;

        CameraPreviewActivity$83$2(CameraPreviewActivity$83 runnable, String path, Dialog dialog) {
            this.this$1 = runnable;
            this.val$path = path;
            this.val$dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            CameraPreviewActivity activity = this.this$1.this$0;
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("extra_output", this.val$path);
            activity.startActivity(intent);
            this.val$dialog.dismiss();
        }
    }
