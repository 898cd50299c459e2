package com.camera.function.main.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.camera.function.main.media.MediaEncoder;
import com.camera.function.main.media.MediaOutput;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track of the encoder path: AudioRecord reads the microphone on a thread of its own
 * while recording, and every chunk goes into an AAC MediaCodec drained into the muxer.
 */
public class AudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /** 16-bit mono samples per read; AAC frames are 1024 samples */
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int FRAMES_PER_BUFFER = 25;

    private AudioThread audioThread;

    public AudioEncoder(MediaOutput muxer, Listener listener) {
        super(muxer, listener);
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        this.mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        this.mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.mediaCodec.start();
        this.listener.onPrepared(this);
    }

    @Override
    public void startRecording() {
        super.startRecording();
        if (this.audioThread == null) {
            this.audioThread = new AudioThread();
            this.audioThread.start();
        }
    }

    @Override
    protected void release() {
        this.audioThread = null;
        super.release();
    }

    /** reads the microphone until recording stops, then lets the encoder thread finish */
    private final class AudioThread extends Thread {
        AudioThread() {
            super("AudioThread");
        }

        @Override
        public void run() {
            AudioRecord audioRecord = null;
            try {
                int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                int bufferSize = Math.max(SAMPLES_PER_FRAME * FRAMES_PER_BUFFER, minBufferSize);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    // no microphone (or no permission): no sound track comes, so the muxer, which
                    // waits for both tracks, writes nothing; the MediaRecorder path needs the
                    // microphone as well
                    return;
                }
                ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
                audioRecord.startRecording();
                while (AudioEncoder.this.isCapturing && !AudioEncoder.this.requestStop && !AudioEncoder.this.isEOS) {
                    buffer.clear();
                    int length = audioRecord.read(buffer, SAMPLES_PER_FRAME * 2);
                    if (length > 0) {
                        buffer.position(length);
                        buffer.flip();
                        AudioEncoder.this.encode(buffer, length, AudioEncoder.this.getPTSUs());
                        AudioEncoder.this.frameAvailableSoon();
                    }
                }
                audioRecord.stop();
            } catch (RuntimeException e) {
                // AudioRecord refuses a busy or missing microphone with IllegalState/Argument
                e.printStackTrace();
            } finally {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }
        }
    }
}
