/*
 * Receives the path of a saved video and moves the work to the UI thread with runOnUiThread, which
 * runs it at once when called there and posts it otherwise. The UI work sets the gallery thumbnail
 * from the video, notifies the gallery and clears the loading state.
 */
package com.camera.function.main.ui;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.camera.function.main.util.FileNameUtil;

    /**
     * A finished video: the thumbnail shows its first frame and the gallery reloads.
     */
    final class VideoSavedListener implements FileNameUtil.OnFileSavedListener {
        final CameraPreviewActivity activity;

        VideoSavedListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFileSaved(final String path) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CameraPreviewActivity activity = VideoSavedListener.this.activity;
                    // MINI_KIND asks for a reduced-size frame; a null result, when the file cannot
                    // be decoded, leaves the previous thumbnail in place.
                    Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (frame != null) {
                        activity.galleryButton.setImageBitmap(frame);
                    }
                    // These calls run even when no frame was made, so a failed thumbnail still
                    // ends the loading state.
                    activity.notifyGalleryChanged();
                    activity.setGalleryLoading(false);
                }
            });
        }
    }
