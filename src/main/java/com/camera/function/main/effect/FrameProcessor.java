package com.camera.function.main.effect;

import android.content.Context;
import android.graphics.PointF;

import com.camera.function.main.constant.Rotation;
import com.stand.facesdk.FaceBeautyEngine;

/**
 * Feeds camera frames to the face/beauty engine and gets back, on the GL thread, the face
 * points and the engine's texture of the latest frame. The renderer holds its lock around every
 * call. The engine is the stand-in of stubs/lib, which finds no faces.
 */
public class FrameProcessor {

    private final FaceBeautyEngine engine;
    private final RenderListener renderListener;

    public FrameProcessor(Context context, RenderListener renderListener) {
        this.engine = new FaceBeautyEngine(context);
        this.renderListener = renderListener;
    }

    /**
     * Camera thread side: hands over one NV21 preview frame and asks for a redraw, which then
     * calls processFrame.
     */
    public void feedFrame(int width, int height, Rotation rotation, boolean flipVertical, byte[] data, int deviceOrientation) {
        int degrees;
        switch (rotation) {
            case ROTATION_90:
                degrees = 90;
                break;
            case ROTATION_180:
                degrees = 180;
                break;
            case ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        this.engine.putFrame(data, width, height, degrees, flipVertical, deviceOrientation);
        if (this.renderListener != null) {
            this.renderListener.requestRender();
        }
    }

    /**
     * GL thread: fills landmarks with the faces found (up to landmarks.length faces, points in
     * viewport pixels; faces not found are set to 0,0) and returns the engine's texture of the
     * latest frame, 0 before any frame was fed.
     */
    public int processFrame(PointF[][] landmarks, int viewportWidth, int viewportHeight, int frameWidth, int frameHeight) {
        this.engine.detectFaces(landmarks, viewportWidth, viewportHeight);
        return this.engine.renderTexture(frameWidth, frameHeight);
    }

    /**
     * forgets the tracked faces, e.g. after the preview size changed
     */
    public void reset() {
        this.engine.reset();
    }

    /**
     * the capture mode of the camera screen (photo or video), which sets how hard the engine
     * tracks
     */
    public void setMode(int mode) {
        this.engine.setMode(mode);
    }

    /**
     * implemented by the renderer: a new frame is ready to be drawn
     */
    public interface RenderListener {
        void requestRender();
    }

    /**
     * a program's output texture is ready
     */
    public interface TextureListener {
        void onTextureReady(int texId);
    }
}
