package com.camera.function.main.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One sticker on the sticker view: its bitmap, the matrix that places it in view pixels, and
 * the rectangle it covers there (kept in step with the matrix).
 */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public RectF dstRect = new RectF();
    private final RectF srcRect;

    /**
     * A new sticker sits in the middle of the view, at most half the view wide.
     */
    public StickerItem(Bitmap bitmap, int viewWidth, int viewHeight) {
        this.bitmap = bitmap;
        this.srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float scale = viewWidth > 0 ? Math.min(1.0F, viewWidth / 2.0F / bitmap.getWidth()) : 1.0F;
        this.matrix.postScale(scale, scale);
        this.matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2.0F,
                (viewHeight - bitmap.getHeight() * scale) / 2.0F);
        updateRect();
    }

    void move(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
        updateRect();
    }

    /**
     * Scales about the sticker's centre, so a pinch keeps it in place.
     */
    void scale(float factor) {
        this.matrix.postScale(factor, factor, this.dstRect.centerX(), this.dstRect.centerY());
        updateRect();
    }

    private void updateRect() {
        this.matrix.mapRect(this.dstRect, this.srcRect);
    }
}
