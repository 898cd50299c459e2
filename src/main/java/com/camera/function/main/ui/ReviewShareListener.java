/*
 * Launches ShareActivity with an explicit intent built on the review's activity, carrying the
 * reviewed file path, and then closes the review dialog.
 */
package com.camera.function.main.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.base.common.ShareActivity;

    /**
     * Share: opens the share screen with the reviewed photo.
     */
    final class ReviewShareListener implements View.OnClickListener {
        final LastPhotoReview review;
        final String path;
        final Dialog dialog;

        ReviewShareListener(LastPhotoReview review, String path, Dialog dialog) {
            this.review = review;
            this.path = path;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            CameraPreviewActivity activity = this.review.activity;
            Intent intent = new Intent(activity, ShareActivity.class);
            // The path travels as a string extra named "extra_output", which the receiving screen
            // has to read under the same key.
            intent.putExtra("extra_output", this.path);
            activity.startActivity(intent);
            // Dismissing after startActivity means the review closes as the share screen opens.
            this.dialog.dismiss();
        }
    }
