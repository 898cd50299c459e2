/*
 * Click handler for the image in the last-photo review dialog, whose only action is dismissing
 * that dialog.
 */
package com.camera.function.main.ui;

import android.app.Dialog;
import android.view.View;

    /**
     * A tap on the reviewed image closes the review.
     */
    final class ReviewImageClickListener implements View.OnClickListener {
        final LastPhotoReview review;
        final Dialog dialog;

        ReviewImageClickListener(LastPhotoReview review, Dialog dialog) {
            this.review = review;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Nothing else changes, so the photo and the gallery stay as they were.
            this.dialog.dismiss();
        }
    }
