package com.camera.function.main.hdr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;

/**
 * Merges an exposure burst into one picture on the CPU: each picture's relative exposure is
 * estimated against the middle one, every pixel's radiance is a weighted mean of the burst
 * (well exposed values count most), and Reinhard's operator maps the radiance back to 8 bits.
 * The middle bitmap (decoded mutable by GLRender) receives the result, which is left alone in
 * the list.
 */
public class HDRProcessor {
    public enum TonemappingAlgorithm {
        TONEMAPALGORITHM_REINHARD
    }

    /** JPEG values are gamma encoded; radiance is averaged in linear light */
    private static final float GAMMA = 2.2F;
    private static final int ENCODE_STEPS = 4095;
    private static final float[] LINEAR = new float[256];
    private static final int[] ENCODE = new int[ENCODE_STEPS + 1];

    static {
        for (int value = 0; value < 256; ++value) {
            LINEAR[value] = (float) Math.pow(value / 255.0, GAMMA);
        }
        for (int step = 0; step <= ENCODE_STEPS; ++step) {
            ENCODE[step] = (int) Math.round(255.0 * Math.pow(step / (double) ENCODE_STEPS, 1.0 / GAMMA));
        }
    }

    public HDRProcessor(Context context) {
        // the merge runs on plain bitmaps, so nothing bound to the context is needed
    }

    /**
     * Replaces the list's content with the merged picture. Throws with INVALID_N_IMAGES for fewer
     * than two pictures and UNEQUAL_SIZES when the sizes differ; the list is then untouched.
     */
    public void processHDR(List<Bitmap> bitmaps, TonemappingAlgorithm algorithm) throws HDRProcessorException {
        int count = bitmaps.size();
        if (count < 2) {
            throw new HDRProcessorException(HDRProcessorException.INVALID_N_IMAGES);
        }

        int width = bitmaps.get(0).getWidth();
        int height = bitmaps.get(0).getHeight();
        for (Bitmap bitmap : bitmaps) {
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                throw new HDRProcessorException(HDRProcessorException.UNEQUAL_SIZES);
            }
        }

        int base = (count - 1) / 2;
        float[] exposures = this.estimateExposures(bitmaps, base, width, height);
        int[][] rows = new int[count][width];
        float[] radiance = new float[3];

        // first pass: the brightest radiance is Reinhard's white point; at least 1, so a burst
        // with no extra range comes back unchanged
        float white = 1.0F;
        for (int y = 0; y < height; ++y) {
            this.readRow(bitmaps, rows, y, width);
            for (int x = 0; x < width; ++x) {
                mergePixel(rows, x, exposures, radiance);
                white = Math.max(white, luminance(radiance));
            }
        }

        Bitmap result = bitmaps.get(base);
        if (!result.isMutable()) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }

        // second pass: tone map the luminance and scale the colour with it
        float whiteSquared = white * white;
        int[] out = new int[width];
        for (int y = 0; y < height; ++y) {
            this.readRow(bitmaps, rows, y, width);
            for (int x = 0; x < width; ++x) {
                mergePixel(rows, x, exposures, radiance);
                float lum = luminance(radiance);
                float scale = lum > 0.0F ? (1.0F + lum / whiteSquared) / (1.0F + lum) : 1.0F;
                out[x] = Color.rgb(
                        toneChannel(rows, x, 16, radiance[0] * scale),
                        toneChannel(rows, x, 8, radiance[1] * scale),
                        toneChannel(rows, x, 0, radiance[2] * scale));
            }
            result.setPixels(out, 0, width, 0, y, width, 1);
        }

        for (Bitmap bitmap : bitmaps) {
            if (bitmap != result && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        bitmaps.add(result);
    }

    private void readRow(List<Bitmap> bitmaps, int[][] rows, int y, int width) {
        for (int index = 0; index < rows.length; ++index) {
            bitmaps.get(index).getPixels(rows[index], 0, width, 0, y, width, 1);
        }
    }

    /**
     * Exposure of each picture relative to the base one: the ratio of their linear brightness over
     * a grid of pixels well exposed in both. 1 when no such pixel exists.
     */
    private float[] estimateExposures(List<Bitmap> bitmaps, int base, int width, int height) {
        float[] exposures = new float[bitmaps.size()];
        int stepX = Math.max(1, width / 64);
        int stepY = Math.max(1, height / 64);
        int[] baseRow = new int[width];
        int[] row = new int[width];
        for (int index = 0; index < exposures.length; ++index) {
            exposures[index] = 1.0F;
            if (index == base) {
                continue;
            }
            double sum = 0.0;
            double baseSum = 0.0;
            for (int y = 0; y < height; y += stepY) {
                bitmaps.get(base).getPixels(baseRow, 0, width, 0, y, width, 1);
                bitmaps.get(index).getPixels(row, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x += stepX) {
                    int value = Color.green(row[x]);
                    int baseValue = Color.green(baseRow[x]);
                    if (value > 8 && value < 247 && baseValue > 8 && baseValue < 247) {
                        sum += LINEAR[value];
                        baseSum += LINEAR[baseValue];
                    }
                }
            }
            if (sum > 0.0 && baseSum > 0.0) {
                exposures[index] = (float) (sum / baseSum);
            }
        }
        return exposures;
    }

    /**
     * Radiance of one pixel per channel, scaled to the base exposure. The hat weight favours mid
     * tones, where a JPEG value says most about the scene; the +1 keeps clipped pixels counted.
     */
    private static void mergePixel(int[][] rows, int x, float[] exposures, float[] radiance) {
        for (int channel = 0; channel < 3; ++channel) {
            int shift = 16 - channel * 8;
            float sum = 0.0F;
            float weights = 0.0F;
            for (int index = 0; index < rows.length; ++index) {
                int value = (rows[index][x] >> shift) & 0xFF;
                float weight = (value <= 127 ? value : 255 - value) + 1.0F;
                sum += weight * LINEAR[value] / exposures[index];
                weights += weight;
            }
            radiance[channel] = sum / weights;
        }
    }

    private static float luminance(float[] rgb) {
        return 0.2126F * rgb[0] + 0.7152F * rgb[1] + 0.0722F * rgb[2];
    }

    /**
     * Back to a gamma encoded value, kept within the values the burst recorded at this pixel so the
     * merge never invents a brightness none of the exposures saw.
     */
    private static int toneChannel(int[][] rows, int x, int shift, float linear) {
        int value = ENCODE[(int) (Math.min(1.0F, Math.max(0.0F, linear)) * ENCODE_STEPS + 0.5F)];
        int low = 255;
        int high = 0;
        for (int[] row : rows) {
            int burst = (row[x] >> shift) & 0xFF;
            low = Math.min(low, burst);
            high = Math.max(high, burst);
        }
        return Math.max(low, Math.min(high, value));
    }
}
