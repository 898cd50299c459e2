/*
 * Finds the images in the device media store whose paths lie under the app's save folder, stores
 * those paths newest-first in the activity's shared galleryPaths list, and opens a dialog showing
 * the newest one. The share and delete listeners receive that path and the dialog, and the image
 * click listener receives the dialog. The dialog's size and position follow the aspect ratio of
 * the front or rear camera resolution saved in default preferences, and glRender.frontCamera
 * decides which of the two is read.
 */
package com.camera.function.main.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.camera.function.main.util.StorageHelper;
import com.donkingliang.imagesingleselector.entry.Image;
import com.donkingliang.imagesingleselector.utils.DensityUtils;
import com.s10.camera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

    final class LastPhotoReview implements Runnable {
        final CameraPreviewActivity activity;

        LastPhotoReview(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // galleryPaths is rebuilt from scratch on every run, so no paths from an earlier
            // review remain.
            this.activity.galleryPaths.clear();
            ArrayList<Image> images = new ArrayList<>();
            // Images are kept below only if their path contains this folder path as a substring,
            // so files in its subfolders match as well.
            String storagePath = StorageHelper.getSaveFolder(this.activity.storageHelper.getSavePath()).getPath();
            ContentResolver cr = this.activity.getContentResolver();
            // Requests each external image's file path and date_added, in ascending date_added
            // order. If the cursor is null the list stays empty and the no-photo message is shown.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "date_added"}, null, null, "date_added");
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    long time = cursor.getLong(cursor.getColumnIndex("date_added"));
                    Image image = new Image(path, time, null, 0L);
                    images.add(image);
                }

                cursor.close();
            }

            // newest first
            Collections.sort(images, new Image());
            Collections.reverse(images);
            Iterator<Image> iterator = images.iterator();

            while(iterator.hasNext()) {
                Image image = iterator.next();
                String imagePath = image.path;
                // A null path is skipped before the substring test, so contains is never called on
                // null.
                if(imagePath != null && imagePath.contains(storagePath)) {
                    this.activity.galleryPaths.add(imagePath);
                }
            }

            // With no matching image there is nothing to review.
            if(this.activity.galleryPaths.isEmpty()) {
                this.activity.showMessage(this.activity.getString(R.string.no_photo));
                return;
            }

            // After the reverse, index 0 holds the newest matching image, so only that image is
            // shown and handed to share and delete.
            String firstPath = this.activity.galleryPaths.get(0);
            // The file is decoded at full size, with no sampling options.
            Bitmap bitmap = BitmapFactory.decodeFile(firstPath);
            View dialogView = View.inflate(this.activity, R.layout.dialog_review_picture, null);
            Dialog dialog = new Dialog(this.activity);
            WindowManager.LayoutParams param = null;
            dialog.setContentView(dialogView);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ImageView imageView = (ImageView)dialogView.findViewById(R.id.dialog_image);
            LinearLayout shareLayout = (LinearLayout)dialogView.findViewById(R.id.share);
            LinearLayout deleteLayout = (LinearLayout)dialogView.findViewById(R.id.delete);
            imageView.setImageBitmap(bitmap);
            // The share and delete listeners also receive the shown path, so they act on that one
            // file together with the dialog.
            imageView.setOnClickListener(new ReviewImageClickListener(this, dialog));
            shareLayout.setOnClickListener(new ReviewShareListener(this, firstPath, dialog));
            deleteLayout.setOnClickListener(new ReviewDeleteListener(this, firstPath, dialog));
            // The attributes are read after setContentView, and the changes below take effect only
            // when they are set back on the window before show.
            param = dialog.getWindow().getAttributes();
            // size and place the dialog by the aspect ratio of the current camera resolution
            String[] resolution;
            // Both branches use the same size table and differ only in the preference key,
            // front_camera_resolution or rear_camera_resolution, each stored as two numbers
            // separated by a space.
            if(this.activity.glRender.frontCamera) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                resolution = preferences.getString("front_camera_resolution", " ").split(" ");
                // The ratio is the first number divided by the second, tested by exact float
                // equality. For example, 960 960 gives 1.0F, 1280 960 gives 1.3333334F and 1920
                // 1080 gives 1.7777778F.
                if(Float.parseFloat(resolution[0]) / Float.parseFloat(resolution[1]) == 1.0F) {
                    // Width is 240 dp in every branch and only height, gravity and offset vary. A
                    // square resolution, for example, gets 240 by 250 dp placed 140 dp below the
                    // top.
                    param.width = Math.round(DensityUtils.dpToPx(this.activity, 240.0F));
                    param.height = Math.round(DensityUtils.dpToPx(this.activity, 250.0F));
                    // Square, 4:3 and 16:9 place the dialog from the top, with
                    // taller ratios getting a taller dialog and a smaller offset.
                    param.gravity = Gravity.TOP;
                    param.y = Math.round(DensityUtils.dpToPx(this.activity, 140.0F));
                } else if(Float.parseFloat(resolution[0]) / Float.parseFloat(resolution[1]) == 1.3333334F) {
                    param.width = Math.round(DensityUtils.dpToPx(this.activity, 240.0F));
                    param.height = Math.round(DensityUtils.dpToPx(this.activity, 350.0F));
                    param.gravity = Gravity.TOP;
                    param.y = Math.round(DensityUtils.dpToPx(this.activity, 90.0F));
                } else if(Float.parseFloat(resolution[0]) / Float.parseFloat(resolution[1]) == 1.7777778F) {
                    param.width = Math.round(DensityUtils.dpToPx(this.activity, 240.0F));
                    param.height = Math.round(DensityUtils.dpToPx(this.activity, 435.0F));
                    param.gravity = Gravity.TOP;
                    param.y = Math.round(DensityUtils.dpToPx(this.activity, 70.0F));
                } else {
                    // Any other ratio, such as 2000 1000 giving 2.0F, gets the largest 240 by 435
                    // dp size.
                    param.width = Math.round(DensityUtils.dpToPx(this.activity, 240.0F));
                    param.height = Math.round(DensityUtils.dpToPx(this.activity, 435.0F));
                    // Unmatched ratios center the dialog with no y offset.
                    param.gravity = Gravity.CENTER;
                }
            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                resolution = preferences.getString("rear_camera_resolution", " ").split(" ");
                if(Float.parseFloat(resolution[0]) / Float.parseFloat(resolution[1]) == 1.0F) {
                    param.width = Math.round(DensityUtils.dpToPx(this.activity, 240.0F));
                    param.height = Math.round(DensityUtils.dpToPx(this.activity, 250.0F));
                    param.gravity = Gravity.TOP;
                    param.y = Math.round(DensityUtils.dpToPx(this.activity, 140.0F));
                } else if(Float.parseFloat(resolution[0]) / Float.parseFloat(resolution[1]) == 1.3333334F) {
                    param.width = Math.round(DensityUtils.dpToPx(this.activity, 240.0F));
                    param.height = Math.round(DensityUtils.dpToPx(this.activity, 350.0F));
                    param.gravity = Gravity.TOP;
                    param.y = Math.round(DensityUtils.dpToPx(this.activity, 90.0F));
                } else if(Float.parseFloat(resolution[0]) / Float.parseFloat(resolution[1]) == 1.7777778F) {
                    param.width = Math.round(DensityUtils.dpToPx(this.activity, 240.0F));
                    param.height = Math.round(DensityUtils.dpToPx(this.activity, 435.0F));
                    param.gravity = Gravity.TOP;
                    param.y = Math.round(DensityUtils.dpToPx(this.activity, 70.0F));
                } else {
                    param.width = Math.round(DensityUtils.dpToPx(this.activity, 240.0F));
                    param.height = Math.round(DensityUtils.dpToPx(this.activity, 435.0F));
                    param.gravity = Gravity.CENTER;
                }
            }

            // Touching outside the dialog closes it. Setting the attributes back on the window
            // applies the size, gravity and y offset chosen above.
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setAttributes(param);
            dialog.show();
        }
    }
