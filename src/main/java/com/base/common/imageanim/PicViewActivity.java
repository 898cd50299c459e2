/*
 * Shows one image full screen. onCreate reads the intent extras, decodes the file into the bitmap
 * field, and posts growFrom so it runs after the first layout. growFrom reads the view's laid-out
 * size, which is why it is posted. Tap and back both go through close. onDestroy frees the bitmap
 * this activity decoded.
 */
package com.base.common.imageanim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.base.common.R;
import com.base.common.util.AppUtils2;

/**
 * Full-screen viewer of one image file ("image_file"). It grows out of the rectangle the image had
 * on the calling screen ("rect"), drawn with that screen's scale type ("scaleType") so the start
 * matches, and closes on a tap or back.
 */
public class PicViewActivity extends Activity implements View.OnClickListener {

    private ImageView imageView;
    /**
     * Owned by this activity and recycled in onDestroy; null when no path was given or decoding
     * failed.
     */
    private Bitmap bitmap;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.imageView = new ImageView(this);
        this.imageView.setBackgroundColor(Color.BLACK);
        ImageView.ScaleType scaleType = (ImageView.ScaleType) getIntent().getSerializableExtra("scaleType");
        this.imageView.setScaleType(scaleType != null ? scaleType : ImageView.ScaleType.FIT_CENTER);
        this.imageView.setOnClickListener(this);
        setContentView(this.imageView);

        String path = getIntent().getStringExtra("image_file");
        if (path != null) {
            this.bitmap = decode(path);
            this.imageView.setImageBitmap(this.bitmap);
        }

        // With no rect, or an empty one, the image is shown at full size at once, with no grow
        // animation.
        final Rect rect = getIntent().getParcelableExtra("rect");
        if (rect != null && !rect.isEmpty()) {
            // Sizes are known only after the first layout.
            this.imageView.post(new Runnable() {
                @Override public void run() {
                    growFrom(rect);
                }
            });
        }
    }

    /**
     * Decodes at about screen size (a full camera photo would not fit in memory) and turns the
     * picture upright per its EXIF orientation. Null when the file is no image.
     */
    private Bitmap decode(String path) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Halves while the halved picture still covers the screen in both sides, e.g. an 8000x6000
        // file on a 1080x1920 screen: 4000x3000 fits, so 2; 2000x1500 has 1500 < 1920, so it stops
        // at 2. If the bounds pass fails, outWidth is 0 and the size stays 1.
        while (options.outWidth / (options.inSampleSize * 2) >= dm.widthPixels
                && options.outHeight / (options.inSampleSize * 2) >= dm.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        int rotation = AppUtils2.getExifRotation(path);
        if (decoded == null || rotation == 0) {
            return decoded;
        }
        Bitmap rotated = AppUtils2.rotateBitmap(rotation, decoded);
        // The unrotated bitmap is recycled once rotateBitmap has produced its result.
        decoded.recycle();
        return rotated;
    }

    private void growFrom(Rect rect) {
        int width = this.imageView.getWidth();
        int height = this.imageView.getHeight();
        // A zero size means there is no layout yet; returning avoids a division by zero.
        if (width == 0 || height == 0) {
            return;
        }
        // With the pivot at the top-left, scale and translation place the view exactly over rect.
        // For example, a 1080x1920 view and rect (0,200)-(540,1160) give scale 0.5 and 0.5 and a
        // 200 px shift down, which then animate to 1, 1 and 0 over 300 ms.
        this.imageView.setPivotX(0);
        this.imageView.setPivotY(0);
        this.imageView.setScaleX(rect.width() / (float) width);
        this.imageView.setScaleY(rect.height() / (float) height);
        this.imageView.setTranslationX(rect.left);
        this.imageView.setTranslationY(rect.top);
        this.imageView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).start();
    }

    @Override public void onClick(View view) {
        close();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        finish();
        // No enter animation; only the exit animation activity_out plays.
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (this.bitmap != null) {
            // The drawable is cleared before recycling, so the view never draws a recycled bitmap.
            this.imageView.setImageDrawable(null);
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }
}
