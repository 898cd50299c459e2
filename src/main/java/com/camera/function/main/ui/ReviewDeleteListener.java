/*
 * Handles the delete button of the last-photo review dialog: the photo leaves disk, the media
 * store and the activity's path list before the thumbnail and gallery refresh and the dialog
 * closes.
 */
package com.camera.function.main.ui;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

    /**
     * Delete: the file and its MediaStore row go; the thumbnail shows the next newest photo and the
     * gallery reloads.
     */
    final class ReviewDeleteListener implements View.OnClickListener {
        final LastPhotoReview review;
        final String path;
        final Dialog dialog;

        ReviewDeleteListener(LastPhotoReview review, String path, Dialog dialog) {
            this.review = review;
            this.path = path;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            CameraPreviewActivity activity = this.review.activity;
            new File(this.path).delete();
            // The "_data=?" selection matches only rows whose stored file path equals the reviewed
            // path.
            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{this.path});
            // The path leaves galleryPaths before loadGalleryThumbnail and notifyGalleryChanged
            // run, so both see the list without it.
            activity.galleryPaths.remove(this.path);
            activity.loadGalleryThumbnail();
            activity.notifyGalleryChanged();
            this.dialog.dismiss();
        }
    }
