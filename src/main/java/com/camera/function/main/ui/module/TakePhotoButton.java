package com.camera.function.main.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shutter button: reports press and release to its PressListener (icon feedback) and clicks as
 * any view does.
 */
public class TakePhotoButton extends ImageView {
    private PressListener pressListener;

    public TakePhotoButton(Context context) {
        super(context);
    }

    public TakePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPressListener(PressListener listener) {
        this.pressListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pressListener != null && this.isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.pressListener.onPressed();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.pressListener.onReleased();
                    break;
                default:
                    break;
            }
        }
        // the press is kept, so the release arrives even on a button that is not clickable
        return super.onTouchEvent(event) || this.pressListener != null;
    }

    public interface PressListener {
        void onPressed();

        void onReleased();
    }
}
