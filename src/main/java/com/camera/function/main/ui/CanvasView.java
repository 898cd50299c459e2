/*
 * Draws the preview overlay anew on each onDraw, reading the grid and face-detection settings from
 * the default preferences every time. Layers are drawn in order: grid lines, then face boxes, then
 * the focus indicator. Face rectangles come from the shared PreviewController, which also supplies
 * the matrix that maps them onto this view. onMeasure gives the view the height that keeps its
 * width-to-height ratio.
 */
package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.View;

import com.camera.function.main.camera.CameraController;
import com.camera.function.main.glessential.PreviewController;

/**
 * Overlay over the GL preview, sized like it: grid lines per "preference_grid", the faces the
 * camera reports when "preference_face_detection" is on, and the focus indicator.
 */
public final class CanvasView extends View {
    /**
     * Shared with the preview; it supplies the face frames, the focus matrix and the focus
     * indicator this view reads.
     */
    private final PreviewController controller;
    /**
     * One Paint for all layers; each layer sets its own stroke width and color before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every face, so drawing does not allocate per face per frame.
     */
    private final RectF faceRect = new RectF();
    public int viewWidth;
    public int viewHeight;
    /**
     * Width over height, as on GLRootView; 0 leaves the default measuring.
     */
    public double aspectRatio;

    public CanvasView(CameraPreviewActivity activity, PreviewController controller) {
        super(activity);
        this.controller = controller;
        this.paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero or a negative ratio falls back to the normal measuring.
        if (this.aspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width spec is used; for example, width 1080 at ratio 0.75 gives height 1440.
        this.setMeasuredDimension(width, (int) Math.round(width / this.aspectRatio));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        float density = this.getResources().getDisplayMetrics().density;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Grid lines are one density pixel wide, for example 3 px at density 3.
        this.paint.setStrokeWidth(density);
        // White with alpha 0x99, about 60 percent opaque.
        this.paint.setColor(0x99FFFFFF);
        String grid = preferences.getString("preference_grid", "preference_grid_none");
        if (grid.equals("preference_grid_3x3")) {
            for (int i = 1; i < 3; i++) {
                // Lines at one and two thirds of each side; for a width of 1080 that is x = 360
                // and 720.
                canvas.drawLine(width * i / 3.0F, 0, width * i / 3.0F, height, this.paint);
                canvas.drawLine(0, height * i / 3.0F, width, height * i / 3.0F, this.paint);
            }
        } else if (grid.equals("preference_grid_square")) {
            // square cells a third of the width wide, the rows centred on the middle of the view
            float cell = width / 3.0F;
            canvas.drawLine(cell, 0, cell, height, this.paint);
            canvas.drawLine(cell * 2, 0, cell * 2, height, this.paint);
            // For 1080x1920 the cell is 360, so upward lines fall at 780, 420 and 60, and downward
            // ones at 1140, 1500 and 1860; a line exactly on an edge is not drawn.
            for (float y = height / 2.0F - cell / 2.0F; y > 0; y -= cell) {
                canvas.drawLine(0, y, width, y, this.paint);
            }
            for (float y = height / 2.0F + cell / 2.0F; y < height; y += cell) {
                canvas.drawLine(0, y, width, y, this.paint);
            }
        }

        // Read once into a local, so the null check and the loop use the same array.
        CameraController.FrameData[] faces = this.controller.frames;
        if (faces != null && preferences.getBoolean("preference_face_detection", false)) {
            // faces come in driver coordinates (-1000..1000); the focus matrix maps them to the view
            this.controller.updateMatrix();
            // Face boxes are twice as thick as grid lines and yellow.
            this.paint.setStrokeWidth(2.0F * density);
            this.paint.setColor(Color.YELLOW);
            for (CameraController.FrameData face : faces) {
                // Copied first, so mapRect changes only faceRect and not the face's own rect.
                this.faceRect.set(face.rect);
                this.controller.focusMatrix.mapRect(this.faceRect);
                canvas.drawRect(this.faceRect, this.paint);
            }
        }

        // A true return from draw schedules another draw 100 ms later, so the overlay keeps
        // redrawing while the indicator keeps returning true.
        if (this.controller.focusIndicator != null && this.controller.focusIndicator.draw(canvas, this.controller)) {
            this.postInvalidateDelayed(100L);
        }
    }
}
