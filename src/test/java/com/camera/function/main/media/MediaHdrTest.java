/*
 * Robolectric tests of HDR merging and of the video and audio encoder life cycle. The HDR tests
 * build a three-frame burst of a synthetic radiance ramp, 2 stops under, normal and 2 stops over,
 * then check that the merge keeps only the middle bitmap, keeps every channel within the burst's
 * range, brings back highlight detail and refuses frames of different sizes. The encoder tests
 * construct a MediaSaver and an AudioEncoder that register themselves with a shared MediaOutput,
 * run prepare, start and stop on both, and wait on a latch that each encoder's stop callback
 * counts down.
 */
package com.camera.function.main.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.camera.function.main.encoder.AudioEncoder;
import com.camera.function.main.hdr.HDRProcessor;
import com.camera.function.main.hdr.HDRProcessorException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HDR merge rules and the encoder path's life cycle (MediaCodec/MediaMuxer as Robolectric fakes them). */
@RunWith(RobolectricTestRunner.class)
public class MediaHdrTest {
    private static final int W = 48;
    /**
     * Frames are 48 x 4 px; every row is the same ramp, so one row shows the whole result.
     */
    private static final int H = 4;

    /** one exposure of a horizontal radiance ramp spanning 8 stops, gamma encoded and clipped */
    private static Bitmap exposure(float gain) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < W; x++) {
            // Radiance doubles every 6 px: from 2^-5 at x = 0 to about 2^2.8 at x = 47, times the
            // exposure gain.
            double radiance = Math.pow(2, 8.0 * x / W - 5) * gain;
            // Green and blue take 0.8 and 0.5 of the radiance, so the channels clip at different
            // points.
            int r = encode(radiance), g = encode(radiance * 0.8), b = encode(radiance * 0.5);
            for (int y = 0; y < H; y++) {
                bitmap.setPixel(x, y, Color.rgb(r, g, b));
            }
        }
        return bitmap;
    }

    private static int encode(double linear) {
        // Clips at 1, then applies a 1/2.2 gamma: 1.0 gives 255, 0.5 gives 186 and 0.25 gives 136.
        return (int) Math.round(255 * Math.pow(Math.min(1, linear), 1 / 2.2));
    }

    private static List<Bitmap> burst() {
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(exposure(0.25F));
        // Gains 0.25, 1 and 4 are -2, 0 and +2 stops; the middle frame is a mutable copy, and it
        // is the object the merge returns in.
        bitmaps.add(exposure(1F).copy(Bitmap.Config.ARGB_8888, true));
        bitmaps.add(exposure(4F));
        return bitmaps;
    }

    @Test
    public void hdrMergeStaysWithinTheBurstAndRecoversClippedHighlights() throws Exception {
        List<Bitmap> bitmaps = burst();
        int[][] before = new int[3][W];
        for (int i = 0; i < 3; i++) {
            // Copies row 1 of each frame before the merge changes them.
            bitmaps.get(i).getPixels(before[i], 0, W, 0, 1, W, 1);
        }
        Bitmap middle = bitmaps.get(1);

        new HDRProcessor(RuntimeEnvironment.getApplication()).processHDR(bitmaps, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);

        // The merge leaves a single bitmap in the list: the middle frame object.
        assertEquals(1, bitmaps.size());
        assertSame(middle, bitmaps.get(0));
        int[] merged = new int[W];
        bitmaps.get(0).getPixels(merged, 0, W, 0, 1, W, 1);
        for (int x = 0; x < W; x++) {
            // Shifts 0, 8 and 16 pick out blue, green and red.
            for (int shift = 0; shift <= 16; shift += 8) {
                int value = (merged[x] >> shift) & 0xFF;
                int a = (before[0][x] >> shift) & 0xFF, b = (before[1][x] >> shift) & 0xFF, c = (before[2][x] >> shift) & 0xFF;
                // Each merged channel lies between the lowest and highest value the burst had at
                // that pixel.
                assertTrue(value >= Math.min(a, Math.min(b, c)) && value <= Math.max(a, Math.max(b, c)));
            }
        }
        // where the normal exposure is clipped white, the dark frame's detail comes through
        int brighter = W * 5 / 6;
        int bright = W * 3 / 4;
        // At x = 36 and x = 40 the normal frame's radiance is 2 and about 3.2, so both clip to
        // white.
        assertEquals(before[1][bright], before[1][brighter]);
        // The dark frame still separates the two, with red 186 and 230, so the merged red must
        // rise from x = 36 to x = 40.
        assertTrue(Color.red(merged[bright]) < Color.red(merged[brighter]));
    }

    @Test
    public void hdrRefusesPicturesOfDifferentSizes() {
        List<Bitmap> bitmaps = burst();
        // The third frame is one row taller than the others.
        bitmaps.set(2, Bitmap.createBitmap(W, H + 1, Bitmap.Config.ARGB_8888));
        try {
            new HDRProcessor(RuntimeEnvironment.getApplication()).processHDR(bitmaps, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);
            // Reached only if processHDR returned without throwing.
            throw new AssertionError("merged pictures of different sizes");
        } catch (HDRProcessorException e) {
            // code 1 makes GLRender drop the burst
            assertEquals(1, e.getCode());
        }
        // A refused burst leaves all three frames in the list.
        assertEquals(3, bitmaps.size());
    }

    private static final class Events implements MediaEncoder.Listener {
        final List<String> prepared = new ArrayList<>();
        /**
         * Counts down once per encoder, so it opens when both the video and the audio encoder have
         * stopped.
         */
        final CountDownLatch stopped = new CountDownLatch(2);

        @Override
        public void onPrepared(MediaEncoder encoder) {
            // Records encoder class names in the order their prepare callbacks arrive.
            this.prepared.add(encoder.getClass().getSimpleName());
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            this.stopped.countDown();
        }
    }

    @Test
    public void encoderPathRecordsAndReleasesBothTracks() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "encoded.mp4");
        Events events = new Events();
        MediaOutput output = new MediaOutput(file.getPath());
        // Each constructor registers its encoder with the output, as the two checks below confirm.
        new MediaSaver(output, events, false);
        new AudioEncoder(output, events);
        assertTrue(output.videoEncoder instanceof MediaSaver);
        assertTrue(output.audioEncoder instanceof AudioEncoder);

        output.videoEncoder.prepare();
        output.audioEncoder.prepare();
        assertEquals(List.of("MediaSaver", "AudioEncoder"), events.prepared);
        // A prepared encoder that is not recording reports no frame coming.
        assertFalse(output.videoEncoder.frameAvailableSoon());
        output.videoEncoder.startRecording();
        output.audioEncoder.startRecording();
        assertTrue(output.videoEncoder.frameAvailableSoon());

        output.videoEncoder.stopRecording();
        output.audioEncoder.stopRecording();
        // Waits up to 5 s for both stop callbacks.
        assertTrue(events.stopped.await(5, TimeUnit.SECONDS));
        assertFalse(output.videoEncoder.frameAvailableSoon());
        // Once both tracks have stopped, the output is no longer started, and its file exists.
        assertFalse(output.isStarted());
        assertTrue(file.exists());
    }

    @Test
    public void encoderThatNeverStartedIsStillReleased() throws Exception {
        Events events = new Events();
        MediaOutput output = new MediaOutput(new File(RuntimeEnvironment.getApplication().getCacheDir(), "unused.mp4").getPath());
        // Built with true as the third argument, while the recording test uses false.
        MediaSaver video = new MediaSaver(output, events, true);
        AudioEncoder audio = new AudioEncoder(output, events);
        video.prepare();
        // e.g. the audio codec failed to prepare, so startCapture never started recording
        video.stopRecording();
        audio.stopRecording();
        assertTrue(events.stopped.await(5, TimeUnit.SECONDS));
        // Its render handler is still released, even though recording never started.
        assertTrue(video.renderHandler.released);
    }
}
