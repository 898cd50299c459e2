package com.camera.function.main.ui;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.camera.function.main.util.FileNameUtil;

    /**
     * A finished video: the thumbnail shows its first frame and the gallery reloads.
     */
    final class CameraPreviewActivity$5 implements FileNameUtil.OnFileSavedListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$5(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onFileSaved(final String path) {
            this.this$0.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CameraPreviewActivity activity = CameraPreviewActivity$5.this.this$0;
                    Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (frame != null) {
                        activity.galleryButton.setImageBitmap(frame);
                    }
                    activity.notifyGalleryChanged();
                    activity.setGalleryLoading(false);
                }
            });
        }
    }
