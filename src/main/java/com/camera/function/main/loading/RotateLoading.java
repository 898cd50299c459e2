/*
 * Draws a white 270-degree arc that advances 10 degrees per animation frame while started. start
 * shows the view and begins the redraw chain, and stop hides it so that onDraw stops rescheduling
 * itself.
 */
package com.camera.function.main.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while something loads; hidden when stopped.
 */
public class RotateLoading extends View {
    /**
     * Degrees added per frame, so a full turn takes 36 frames.
     */
    private static final int STEP_DEGREES = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running;
    private int angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setVisibility(INVISIBLE);
    }

    public void start() {
        this.running = true;
        setVisibility(VISIBLE);
        // This first draw starts the self-repeating onDraw cycle.
        invalidate();
    }

    public void stop() {
        // A pending frame then returns early and posts no further one, ending the chain.
        this.running = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.running) {
            return;
        }
        // Inset by the stroke width so the round-capped stroke is not clipped at the view edges.
        float inset = this.paint.getStrokeWidth();
        this.arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(this.arcBounds, this.angle, 270, false, this.paint);
        // one step a frame while running; the next frame draws the arc further on
        this.angle = (this.angle + STEP_DEGREES) % 360;
        postInvalidateOnAnimation();
    }
}
