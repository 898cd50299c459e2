package com.camera.function.main.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.camera.function.main.ui.CameraApplication;

import java.io.IOException;

/**
 * The video track: an H.264 MediaCodec fed through its input surface, into which renderHandler
 * draws each rendered frame. The size follows the same front/rear video size preference as the
 * MediaRecorder path, upright, since the frames drawn are the portrait screen's.
 */
public class MediaSaver extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final float BITS_PER_PIXEL = 0.25F;

    public Surface surface;
    public final RenderHandler renderHandler;
    private final int width;
    private final int height;

    public MediaSaver(MediaOutput muxer, Listener listener, boolean frontCamera) {
        super(muxer, listener);
        String videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext())
                .getString(frontCamera ? "front_camera_video_size" : "rear_camera_video_size",
                        frontCamera ? "video_size_hd" : "video_size_fhd");
        if ("video_size_1_1".equals(videoSize)) {
            this.width = 1440;
            this.height = 1440;
        } else if ("video_size_hd".equals(videoSize)) {
            this.width = 720;
            this.height = 1280;
        } else if ("video_size_vga".equals(videoSize)) {
            this.width = 480;
            this.height = 640;
        } else {
            this.width = 1080;
            this.height = 1920;
        }
        this.renderHandler = new RenderHandler("VideoRenderHandler");
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * this.width * this.height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        this.mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        this.mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // must be created between configure and start
        this.surface = this.mediaCodec.createInputSurface();
        this.mediaCodec.start();
        // GLRender's listener hands the surface and its texture to renderHandler
        this.listener.onPrepared(this);
    }

    /** besides the drain request, has renderHandler draw the new frame into the surface */
    @Override
    public boolean frameAvailableSoon() {
        boolean result = super.frameAvailableSoon();
        if (result) {
            this.renderHandler.draw();
        }
        return result;
    }

    /** surface input ends with the codec's own end-of-stream signal, not an empty buffer */
    @Override
    protected void signalEndOfInputStream() {
        try {
            if (this.mediaCodec != null) {
                this.mediaCodec.signalEndOfInputStream();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        this.isEOS = true;
    }

    @Override
    protected void release() {
        this.renderHandler.release();
        super.release();
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
    }
}
