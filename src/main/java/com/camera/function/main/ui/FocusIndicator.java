package com.camera.function.main.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.camera.function.main.glessential.PreviewController;

/**
 * The touch-focus ring, drawn by CanvasView over the preview: white while the focus runs, green
 * after success, red after failure (PreviewController.focusState 0, 1, 2), gone a second after
 * the result. With continuous focus locked and no touch focus, a small green ring marks the centre.
 */
public final class FocusIndicator {
    private static final long RESULT_SHOWN_MS = 1000L;
    private final CameraPreviewActivity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float x;
    public float y;
    public boolean shown;
    public boolean locked;

    public FocusIndicator(CameraPreviewActivity activity) {
        this.activity = activity;
        this.paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Shows the ring at a point of the preview, in view pixels.
     */
    public void showAt(float x, float y) {
        this.x = x;
        this.y = y;
        this.shown = true;
        this.redraw();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        this.redraw();
    }

    private void redraw() {
        PreviewController controller = this.activity.glController;
        if (controller != null && controller.canvasView != null) {
            controller.canvasView.postInvalidate();
        }
    }

    /**
     * Draws the ring for the controller's focus state; true while it is on screen and changing,
     * so the caller draws again shortly.
     */
    boolean draw(Canvas canvas, PreviewController controller) {
        float density = this.activity.getResources().getDisplayMetrics().density;
        this.paint.setStrokeWidth(2.0F * density);
        if (this.shown) {
            int state = controller.focusState;
            if ((state == 1 || state == 2) && controller.focusTime != -1L
                    && System.currentTimeMillis() - controller.focusTime > RESULT_SHOWN_MS) {
                this.shown = false;
            } else {
                this.paint.setColor(state == 1 ? Color.GREEN : state == 2 ? Color.RED : Color.WHITE);
                canvas.drawCircle(this.x, this.y, 36.0F * density, this.paint);
                return true;
            }
        }
        if (this.locked) {
            this.paint.setColor(Color.GREEN);
            canvas.drawCircle(canvas.getWidth() / 2.0F, canvas.getHeight() / 2.0F, 12.0F * density, this.paint);
        }
        return false;
    }
}
