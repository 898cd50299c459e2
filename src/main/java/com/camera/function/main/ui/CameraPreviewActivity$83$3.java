package com.camera.function.main.ui;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

    /**
     * Delete: the file and its MediaStore row go; the thumbnail shows the next newest photo and the
     * gallery reloads.
     */
    final class CameraPreviewActivity$83$3 implements View.OnClickListener {
        final CameraPreviewActivity$83 this$1;
        final String val$path;
        final Dialog val$dialog;

        CameraPreviewActivity$83$3(CameraPreviewActivity$83 runnable, String path, Dialog dialog) {
            this.this$1 = runnable;
            this.val$path = path;
            this.val$dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            CameraPreviewActivity activity = this.this$1.this$0;
            new File(this.val$path).delete();
            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{this.val$path});
            activity.galleryPaths.remove(this.val$path);
            activity.loadGalleryThumbnail();
            activity.notifyGalleryChanged();
            this.val$dialog.dismiss();
        }
    }
