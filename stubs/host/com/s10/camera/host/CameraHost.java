package com.s10.camera.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Camera device stand-in (test class path only, never in the app). Robolectric has no camera until
 * one is registered: install() registers a back camera (id 0, sensor at 90 degrees) and a front
 * camera (id 1, at 270) with ShadowCamera and gives each the parameters of a typical phone camera:
 * picture and preview sizes, flash, focus, scene, white balance, colour effect, ISO, zoom,
 * exposure, focus/metering areas and face detection. The JPEGs come from CameraShadow, which must
 * be registered as a shadow. Call install() before the camera screen opens its camera.
 */
public final class CameraHost {
    private static final int BACK = 0;
    private static final int FRONT = 1;
    /**
     * Colours of the left and right halves of every picture.
     */
    public static final int LEFT_COLOR = 0xFF2060C0;
    public static final int RIGHT_COLOR = 0xFFE0A020;

    private CameraHost() {
    }

    public static void install() {
        ShadowCamera.clearCameraInfo();
        register(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90, backParameters());
        register(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, frontParameters());
    }

    private static void register(int id, int facing, int orientation, Map<String, String> values) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // the first open stores the parameters object ShadowCamera keeps for this id
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            parameters.set(entry.getKey(), entry.getValue());
        }
        camera.setParameters(parameters);
        camera.release();
    }

    private static Map<String, String> common() {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("preview-size-values", "1920x1080,1440x1440,1440x1080,1280x960,1280x720,1080x1080,960x720,720x720,640x480,320x240");
        values.put("preview-size", "1280x720");
        values.put("scene-mode-values", "auto,night,portrait,landscape,sports,sunset,hdr");
        values.put("scene-mode", "auto");
        values.put("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
        values.put("whitebalance", "auto");
        values.put("effect-values", "none,mono,negative,sepia,aqua");
        values.put("effect", "none");
        values.put("iso-values", "auto,100,200,400,800,1600");
        values.put("iso", "auto");
        values.put("min-exposure-compensation", "-4");
        values.put("max-exposure-compensation", "4");
        values.put("exposure-compensation-step", "0.5");
        values.put("exposure-compensation", "0");
        values.put("auto-exposure-lock-supported", "true");
        values.put("auto-exposure-lock", "false");
        values.put("max-num-metering-areas", "1");
        values.put("max-num-detected-faces-hw", "5");
        values.put("zoom-supported", "true");
        values.put("zoom", "0");
        return values;
    }

    private static Map<String, String> backParameters() {
        Map<String, String> values = common();
        values.put("picture-size-values", "2048x1536,1920x1080,1600x1200,1536x1536,1280x960,1280x720,1080x1080,640x480");
        values.put("picture-size", "2048x1536");
        values.put("flash-mode-values", "off,auto,on,torch");
        values.put("flash-mode", "off");
        values.put("focus-mode-values", "auto,continuous-picture,continuous-video,infinity,macro");
        values.put("focus-mode", "auto");
        values.put("max-num-focus-areas", "1");
        values.put("max-zoom", "30");
        values.put("zoom-ratios", zoomRatios(30, 10));
        return values;
    }

    private static Map<String, String> frontParameters() {
        Map<String, String> values = common();
        values.put("picture-size-values", "1600x1200,1920x1080,1280x960,1280x720,1080x1080,640x480");
        values.put("picture-size", "1600x1200");
        values.put("flash-mode-values", "off");
        values.put("flash-mode", "off");
        values.put("focus-mode-values", "fixed");
        values.put("focus-mode", "fixed");
        values.put("max-num-focus-areas", "0");
        values.put("max-zoom", "10");
        values.put("zoom-ratios", zoomRatios(10, 10));
        return values;
    }

    /**
     * Zoom ratios in hundredths: 100, 100 + step, ... for indexes 0..maxZoom.
     */
    private static String zoomRatios(int maxZoom, int step) {
        StringBuilder ratios = new StringBuilder();
        for (int i = 0; i <= maxZoom; i++) {
            ratios.append(i == 0 ? "" : ",").append(100 + i * step);
        }
        return ratios.toString();
    }

    /**
     * A JPEG of the given size, left half LEFT_COLOR and right half RIGHT_COLOR (so a mirror
     * shows), each channel scaled by 2^ev as the exposure compensation would light it.
     */
    static byte[] makeJpeg(int width, int height, float ev) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int left = expose(LEFT_COLOR, ev);
        int right = expose(RIGHT_COLOR, ev);
        int[] row = new int[width];
        for (int x = 0; x < width; x++) {
            row[x] = x < width / 2 ? left : right;
        }
        for (int y = 0; y < height; y++) {
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        bitmap.recycle();
        return stream.toByteArray();
    }

    private static int expose(int color, float ev) {
        double gain = Math.pow(2.0, ev);
        int red = (int) Math.min(255.0, Color.red(color) * gain);
        int green = (int) Math.min(255.0, Color.green(color) * gain);
        int blue = (int) Math.min(255.0, Color.blue(color) * gain);
        return Color.rgb(red, green, blue);
    }

    /**
     * Reports faces (driver coordinates, -1000..1000) to the camera's face detection listener, as
     * the camera does while face detection runs; nothing happens when no listener is set.
     */
    public static void reportFaces(Camera camera, Rect... rects) {
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(camera, "mFaceListener");
        if (listener == null) {
            return;
        }
        Camera.Face[] faces = new Camera.Face[rects.length];
        for (int i = 0; i < rects.length; i++) {
            faces[i] = new Camera.Face();
            faces[i].rect = rects[i];
            faces[i].score = 100;
        }
        listener.onFaceDetection(faces, camera);
    }
}
