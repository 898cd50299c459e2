package com.camera.function.main.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Stickers drawn over the preview. One finger drags the sticker it lands on, two fingers scale
 * it; touches that miss every sticker go on to the views below (tap to focus, pinch zoom).
 */
public class StickerView extends View {
    /**
     * Keyed by an id that only grows, in the order stickers were added, so later ones draw on top.
     */
    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<Integer, StickerItem>();
    private int nextId;
    private StickerItem touchedItem;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return this.bank;
    }

    public void addSticker(Bitmap bitmap) {
        this.bank.put(++this.nextId, new StickerItem(bitmap, getWidth(), getHeight()));
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void clear() {
        this.bank.clear();
        this.touchedItem = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : this.bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.touchedItem = findItemAt(event.getX(), event.getY());
                this.lastX = event.getX();
                this.lastY = event.getY();
                return this.touchedItem != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchedItem == null) {
                    break;
                }
                if (event.getPointerCount() > 1 && this.lastSpan > 0) {
                    float span = span(event);
                    this.touchedItem.scale(span / this.lastSpan);
                    this.lastSpan = span;
                } else {
                    this.touchedItem.move(event.getX() - this.lastX, event.getY() - this.lastY);
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen drags from where it is, without a jump
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                this.lastX = event.getX(remaining);
                this.lastY = event.getY(remaining);
                this.lastSpan = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touchedItem = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private StickerItem findItemAt(float x, float y) {
        StickerItem found = null;
        for (StickerItem item : this.bank.values()) {
            if (item.dstRect.contains(x, y)) {
                found = item;
            }
        }
        return found;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
