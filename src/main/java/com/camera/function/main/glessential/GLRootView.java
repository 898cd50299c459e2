package com.camera.function.main.glessential;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL preview surface. It takes the camera preview's aspect ratio (set by PreviewController
 * when the preview size is known) and measures itself to it; a preview cropped at the sides is
 * made wider by cropOffset on each side and shifted left by the same amount.
 */
public class GLRootView extends GLSurfaceView {
    public final Context context;
    public int viewWidth;
    public int viewHeight;
    /**
     * Width over height; 0 until the preview size is known, which leaves the default measuring.
     */
    public double aspectRatio;
    public int cropOffset;
    public boolean cropped;
    public OffsetListener offsetListener;

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.aspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int offset = this.cropped ? this.cropOffset : 0;
        width += offset * 2;
        this.setTranslationX(-offset);
        this.setMeasuredDimension(width, (int) Math.round(width / this.aspectRatio));
    }

    /**
     * Told the side crop in pixels (0 when not cropped) whenever the preview size changes.
     */
    public interface OffsetListener {
        void onOffsetChanged(int offset);
    }
}
