package com.stand.facesdk;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * STAND-IN for the face tracking / beauty SDK behind FrameProcessor (the real SDK is not
 * available). It finds no faces and applies no beauty: the latest NV21 camera frame is handed
 * on unchanged as an RGBA texture, at half resolution, laid out like the renderer's camera
 * texture (bottom row first).
 */
public final class FaceBeautyEngine {

    private final Object frameLock = new Object();
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private boolean frameChanged;
    private int textureId;
    private ByteBuffer pixels;

    public FaceBeautyEngine(Context context) {
    }

    /**
     * copies the frame, so the camera may reuse its buffer; rotation, mirroring and device
     * orientation only steer face tracking, which this stand-in does not do
     */
    public void putFrame(byte[] nv21, int width, int height, int rotationDegrees, boolean mirror, int deviceOrientation) {
        if (nv21 == null || nv21.length < width * height * 3 / 2) {
            return;
        }
        synchronized (this.frameLock) {
            if (this.frame == null || this.frame.length != nv21.length) {
                this.frame = new byte[nv21.length];
            }
            System.arraycopy(nv21, 0, this.frame, 0, nv21.length);
            this.frameWidth = width;
            this.frameHeight = height;
            this.frameChanged = true;
        }
    }

    /**
     * finds no faces: every point is set to 0,0; returns the number of faces, always 0
     */
    public int detectFaces(PointF[][] landmarks, int viewportWidth, int viewportHeight) {
        if (landmarks != null) {
            for (PointF[] face : landmarks) {
                for (PointF point : face) {
                    point.set(0.0F, 0.0F);
                }
            }
        }
        return 0;
    }

    /**
     * GL thread: uploads the latest frame when it changed and returns its texture, 0 before the
     * first frame
     */
    public int renderTexture(int outputWidth, int outputHeight) {
        synchronized (this.frameLock) {
            if (this.frame == null) {
                return this.textureId;
            }
            if (this.frameChanged) {
                this.upload();
                this.frameChanged = false;
            }
        }
        return this.textureId;
    }

    private void upload() {
        int width = this.frameWidth / 2;
        int height = this.frameHeight / 2;
        if (width == 0 || height == 0) {
            return;
        }
        if (this.pixels == null || this.pixels.capacity() != width * height * 4) {
            this.pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        }
        int chromaStart = this.frameWidth * this.frameHeight;
        for (int y = 0; y < height; y++) {
            // GL rows start at the bottom, so the frame's top row is written last
            int out = (height - 1 - y) * width * 4;
            int lumaRow = y * 2 * this.frameWidth;
            int chromaRow = chromaStart + y * this.frameWidth;
            for (int x = 0; x < width; x++) {
                int luma = this.frame[lumaRow + x * 2] & 0xFF;
                // NV21 stores V then U for each 2x2 block
                int v = (this.frame[chromaRow + x * 2] & 0xFF) - 128;
                int u = (this.frame[chromaRow + x * 2 + 1] & 0xFF) - 128;
                this.pixels.put(out++, (byte) clamp(luma + 1.402F * v));
                this.pixels.put(out++, (byte) clamp(luma - 0.344F * u - 0.714F * v));
                this.pixels.put(out++, (byte) clamp(luma + 1.772F * u));
                this.pixels.put(out++, (byte) 0xFF);
            }
        }
        if (this.textureId == 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        this.pixels.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static int clamp(float value) {
        return value < 0.0F ? 0 : (value > 255.0F ? 255 : (int) value);
    }

    public void reset() {
        synchronized (this.frameLock) {
            this.frame = null;
            this.frameChanged = false;
        }
    }

    /**
     * photo or video mode steers tracking, which the stand-in does not do
     */
    public void setMode(int mode) {
    }
}
