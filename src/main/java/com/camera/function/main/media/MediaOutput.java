package com.camera.function.main.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Muxes the video (MediaSaver) and audio (AudioEncoder) tracks into one MP4 file. Each encoder
 * registers itself on construction; the muxer starts when every registered encoder has added its
 * track and is stopped and released when the last one stops. The encoder fields are only the
 * callers' handles: GLRender clears them while the encoder threads are still finishing.
 */
public class MediaOutput {
    private final MediaMuxer muxer;
    public MediaEncoder videoEncoder;
    public MediaEncoder audioEncoder;
    private int encoderCount;
    private int startedCount;
    private int stoppedCount;
    private boolean started;

    public MediaOutput(String path) throws IOException {
        this.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaSaver) {
            this.videoEncoder = encoder;
        } else {
            this.audioEncoder = encoder;
        }
        ++this.encoderCount;
    }

    public synchronized boolean isStarted() {
        return this.started;
    }

    /** called by an encoder once its track is added; the last one starts the muxer */
    synchronized void start() {
        ++this.startedCount;
        if (this.startedCount == this.encoderCount) {
            this.muxer.start();
            this.started = true;
        }
    }

    /** called by each encoder as it releases; the last one closes the file */
    synchronized void stop() {
        ++this.stoppedCount;
        if (this.stoppedCount < this.encoderCount) {
            return;
        }
        try {
            if (this.started) {
                this.started = false;
                this.muxer.stop();
            }
        } catch (IllegalStateException e) {
            // a muxer that got no sample refuses to stop; the file is closed by release anyway
            e.printStackTrace();
        }
        this.muxer.release();
    }

    synchronized int addTrack(MediaFormat format) {
        if (this.started) {
            throw new IllegalStateException("muxer already started");
        }
        return this.muxer.addTrack(format);
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (this.started) {
            this.muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }
}
