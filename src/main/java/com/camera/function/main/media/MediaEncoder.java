package com.camera.function.main.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a MediaOutput. Each encoder drains its MediaCodec into the muxer on its own
 * thread, woken by frameAvailableSoon; stopRecording makes that thread send end of stream, drain
 * the rest and release the codec and, with the last track, the muxer.
 */
public abstract class MediaEncoder implements Runnable {
    private static final int TIMEOUT_USEC = 10000;
    /** tries on an empty output queue once end of stream is sent, so a lost EOS cannot hang */
    private static final int EOS_RETRIES = 5;

    public interface Listener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    private final Object sync = new Object();
    private final MediaOutput muxer;
    protected final Listener listener;
    protected volatile MediaCodec mediaCodec;
    protected volatile boolean isCapturing;
    protected volatile boolean requestStop;
    protected volatile boolean isEOS;
    private int requestDrain;
    private boolean trackAdded;
    private int trackIndex;
    private long prevPresentationTimeUs;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public MediaEncoder(MediaOutput muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
        synchronized (this.sync) {
            new Thread(this, this.getClass().getSimpleName()).start();
            try {
                // the thread is waiting for requests once this returns
                this.sync.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** creates and starts the codec, then tells the listener */
    public abstract void prepare() throws IOException;

    public void startRecording() {
        synchronized (this.sync) {
            this.isCapturing = true;
            this.requestStop = false;
            this.sync.notifyAll();
        }
    }

    /** also ends an encoder that never started, so its thread, codec and muxer track are freed */
    public void stopRecording() {
        synchronized (this.sync) {
            if (this.requestStop) {
                return;
            }
            this.requestStop = true;
            this.sync.notifyAll();
        }
    }

    /** asks the encoder thread to drain; false when not recording */
    public boolean frameAvailableSoon() {
        synchronized (this.sync) {
            if (!this.isCapturing || this.requestStop) {
                return false;
            }
            ++this.requestDrain;
            this.sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (this.sync) {
            this.requestStop = false;
            this.requestDrain = 0;
            this.sync.notifyAll();
        }
        boolean running = true;
        while (running) {
            boolean localRequestStop;
            boolean localRequestDrain;
            synchronized (this.sync) {
                localRequestStop = this.requestStop;
                localRequestDrain = this.requestDrain > 0;
                if (localRequestDrain) {
                    --this.requestDrain;
                }
            }
            if (localRequestStop) {
                this.drain();
                this.signalEndOfInputStream();
                this.drain();
                this.release();
                // told last, so a stopped encoder has closed its part of the file
                this.listener.onStopped(this);
                running = false;
            } else if (localRequestDrain) {
                this.drain();
            } else {
                synchronized (this.sync) {
                    try {
                        if (!this.requestStop && this.requestDrain == 0) {
                            this.sync.wait();
                        }
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            }
        }
        synchronized (this.sync) {
            this.requestStop = true;
            this.isCapturing = false;
        }
    }

    /** frees the codec and this track of the muxer */
    protected void release() {
        this.isCapturing = false;
        if (this.mediaCodec != null) {
            try {
                this.mediaCodec.stop();
                this.mediaCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mediaCodec = null;
        }
        this.trackAdded = false;
        this.muxer.stop();
    }

    protected void signalEndOfInputStream() {
        this.encode(null, 0, this.getPTSUs());
    }

    /**
     * Queues length bytes of raw input, split over as many input buffers as they need; a length
     * of 0 marks the end of the stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        // release may clear the field from the encoder thread meanwhile
        MediaCodec codec = this.mediaCodec;
        if (!this.isCapturing || codec == null) {
            return;
        }
        int remaining = length;
        try {
            while (this.isCapturing) {
                int inputIndex = codec.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputIndex < 0) {
                    continue;
                }
                ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                inputBuffer.clear();
                if (remaining <= 0) {
                    this.isEOS = true;
                    codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                }
                int size = Math.min(remaining, inputBuffer.remaining());
                ByteBuffer chunk = buffer.duplicate();
                chunk.limit(chunk.position() + size);
                inputBuffer.put(chunk);
                buffer.position(buffer.position() + size);
                codec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, 0);
                remaining -= size;
                if (remaining <= 0) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            // the codec was released under us; the stop path has already begun
            e.printStackTrace();
        }
    }

    /** moves every encoded buffer the codec has into the muxer */
    private void drain() {
        if (this.mediaCodec == null) {
            return;
        }
        int emptyTries = 0;
        try {
            while (this.isCapturing) {
                int outputIndex = this.mediaCodec.dequeueOutputBuffer(this.bufferInfo, TIMEOUT_USEC);
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // before end of stream nothing more is due now; after it, a few more tries
                    if (!this.isEOS || ++emptyTries > EOS_RETRIES) {
                        break;
                    }
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = this.mediaCodec.getOutputFormat();
                    this.trackIndex = this.muxer.addTrack(format);
                    this.trackAdded = true;
                    // the muxer starts once every track is added; samples before that are dropped
                    this.muxer.start();
                } else if (outputIndex >= 0) {
                    ByteBuffer encoded = this.mediaCodec.getOutputBuffer(outputIndex);
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // the config data went to the muxer with the output format
                        this.bufferInfo.size = 0;
                    }
                    if (this.bufferInfo.size != 0 && encoded != null && this.trackAdded && this.muxer.isStarted()) {
                        this.bufferInfo.presentationTimeUs = this.getPTSUs();
                        this.muxer.writeSampleData(this.trackIndex, encoded, this.bufferInfo);
                        this.prevPresentationTimeUs = this.bufferInfo.presentationTimeUs;
                    }
                    this.mediaCodec.releaseOutputBuffer(outputIndex, false);
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        this.isCapturing = false;
                        break;
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** the muxer needs rising timestamps per track */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (result < this.prevPresentationTimeUs) {
            result = this.prevPresentationTimeUs;
        }
        return result;
    }
}
