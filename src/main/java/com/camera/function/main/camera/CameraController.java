package com.camera.function.main.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.camera.function.main.glessential.GLRender;
import com.camera.function.main.glessential.PreviewController;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.ScreenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the camera of the camera screen. It opens the rear or front camera on the renderer's
 * SurfaceTexture, picks the picture size stored in the settings ("W H") and a preview size of the
 * same shape, maps the code's option names (flash_on, focus_mode_auto, ...) to Camera.Parameters
 * values, takes single pictures and HDR bursts, and hands preview frames to GLRender.
 */
public final class CameraController implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * code name, Camera.Parameters value
     */
    private static final String[][] FLASH_MODES = {{"flash_off", "off"}, {"flash_auto", "auto"},
            {"flash_on", "on"}, {"flash_torch", "torch"}, {"flash_red_eye", "red-eye"}};
    /**
     * "focus_mode_locked" is not a camera mode: it is auto focus that is never triggered, so it is
     * listed after "focus_mode_auto" when the camera has auto focus.
     */
    private static final String[][] FOCUS_MODES = {{"focus_mode_auto", "auto"}, {"focus_mode_locked", "auto"},
            {"focus_mode_infinity", "infinity"}, {"focus_mode_macro", "macro"}, {"focus_mode_fixed", "fixed"},
            {"focus_mode_edof", "edof"}, {"focus_mode_continuous_picture", "continuous-picture"},
            {"focus_mode_continuous_video", "continuous-video"}};
    /**
     * HDR frames are taken this many EV below and above the normal exposure.
     */
    private static final float BURST_EV = 2.0F;

    private final Activity activity;
    public Camera camera;
    public int cameraId = -1;
    public boolean cameraOpened;
    public boolean previewing;
    public SurfaceTexture surfaceTexture;
    public GLRender renderer;
    public GLRender.PhotoCallback photoCallback;
    public GLRender.BurstCallback burstCallback;
    public PreviewController.RenderRequestListener renderRequestListener;
    public PreviewController.ViewSizeListener viewSizeListener;
    private FrameDataCallback frameDataCallback;
    public Dimension pictureSize;
    public Camera.Size previewSize;
    /**
     * The sensor's mounting angle from CameraInfo.orientation.
     */
    public int sensorOrientation;
    /**
     * Clockwise angle the camera image is turned to appear upright on the display.
     */
    public int displayRotation;
    /**
     * Device angle (0, 90, 180, 270) kept by the screen's orientation listener; it sets the JPEG
     * rotation.
     */
    public int deviceOrientation;
    /**
     * Zoom index applied to the camera; zoomLevel is the index zoomBy asked for and zoomRatio how
     * far the zoom is between none (0) and the camera's maximum (1).
     */
    public int zoomIndex;
    public int zoomLevel;
    public double zoomRatio;
    private String focusModeName = "";
    private boolean faceDetectionRunning;
    private boolean front;
    private CameraFeatures features;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // command 0 is a preview frame: the renderer reads the preview size from the camera and
            // feeds the bytes to the face/beauty processor
            if (CameraController.this.renderer != null) {
                CameraController.this.renderer.enqueueCommand(0, data, camera);
            }
        }
    };

    private final Camera.FaceDetectionListener faceListener = new Camera.FaceDetectionListener() {
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            FrameData[] frames = new FrameData[faces.length];
            for (int i = 0; i < faces.length; i++) {
                frames[i] = new FrameData(faces[i].rect);
            }
            if (CameraController.this.frameDataCallback != null) {
                CameraController.this.frameDataCallback.onFrameData(frames);
            }
            PreviewController controller = CameraController.this.controller();
            if (controller != null && controller.canvasView != null) {
                controller.canvasView.postInvalidate();
            }
        }
    };

    public CameraController(Activity activity) {
        this.activity = activity;
    }

    private PreviewController controller() {
        return this.activity instanceof CameraPreviewActivity ? ((CameraPreviewActivity) this.activity).glController : null;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    /**
     * Opens the camera facing the asked side (a device with one camera opens it for either),
     * applies the stored resolution, or stores the default one, and the stored pro-mode values,
     * and fills PreviewController's option lists. Does nothing when no camera can be opened.
     */
    public void openCamera(boolean front) {
        if (this.camera != null) {
            this.releaseCamera();
        }
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && id == -1; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
            }
        }
        if (id == -1) {
            if (Camera.getNumberOfCameras() == 0) {
                return;
            }
            id = 0;
            Camera.getCameraInfo(0, info);
        }
        try {
            this.camera = Camera.open(id);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            this.camera = null;
        }
        if (this.camera == null) {
            return;
        }
        this.cameraId = id;
        this.cameraOpened = true;
        this.front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        this.sensorOrientation = info.orientation;
        this.displayRotation = this.displayOrientation(info);
        this.zoomIndex = 0;
        this.zoomLevel = 0;
        this.zoomRatio = 0.0;
        try {
            this.camera.setDisplayOrientation(this.displayRotation);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }

        SharedPreferences preferences = this.preferences();
        Camera.Parameters parameters = this.camera.getParameters();
        List<Dimension> pictureSizes = toDimensions(parameters.getSupportedPictureSizes());
        String key = front ? "front_camera_resolution" : "rear_camera_resolution";
        Dimension picture = findSize(pictureSizes, preferences.getString(key, " "));
        if (picture == null) {
            // stored so that the layout and the photo review read the ratio the camera uses
            picture = this.getDefaultPictureSize(pictureSizes);
            if (picture != null) {
                preferences.edit().putString(key, picture.width + " " + picture.height).apply();
            }
        }
        this.pictureSize = picture;
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
        }

        boolean videoMode = this.activity instanceof CameraPreviewActivity && ((CameraPreviewActivity) this.activity).videoMode;
        double shape = videoMode ? videoRatio(preferences, front)
                : picture != null ? (double) picture.width / picture.height : this.screenRatio();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        Dimension preview = this.getOptimalSize(toDimensions(previewSizes), shape);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        parameters.setRecordingHint(videoMode);

        setIfSupported(parameters, "scene-mode", preferences.getString("preference_scene", null));
        setIfSupported(parameters, "whitebalance", preferences.getString("preference_white_balance", null));
        setIfSupported(parameters, "effect", preferences.getString("preference_color", null));
        setIfSupported(parameters, "iso", preferences.getString("preference_iso", null));

        List<String> focusModes = codeNames(FOCUS_MODES, parameters.getSupportedFocusModes());
        String focusMode = preferences.getString("preference_focus_mode", "focus_mode_auto");
        if (!focusModes.contains(focusMode)) {
            focusMode = focusModes.isEmpty() ? "" : focusModes.get(0);
        }
        this.focusModeName = focusMode;
        if (focusMode.length() > 0) {
            parameters.setFocusMode(cameraValue(FOCUS_MODES, focusMode));
        }

        List<String> flashModes = codeNames(FLASH_MODES, parameters.getSupportedFlashModes());
        String flashMode = this.activity instanceof CameraPreviewActivity ? ((CameraPreviewActivity) this.activity).flashMode : null;
        if (flashMode == null || !flashModes.contains(flashMode)) {
            flashMode = "flash_off";
        }
        if (flashModes.contains(flashMode)) {
            parameters.setFlashMode(cameraValue(FLASH_MODES, flashMode));
        }

        try {
            this.camera.setParameters(parameters);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
        parameters = this.camera.getParameters();
        this.previewSize = parameters.getPreviewSize();
        this.features = new CameraFeatures(pictureSizes, supportedValues(parameters, "iso"), parameters.getMinExposureCompensation(),
                parameters.getMaxExposureCompensation(), parameters.getExposureCompensationStep());
        CameraApplication.supportedPreviewSizes = previewSizes;
        this.camera.setPreviewCallback(this.previewCallback);

        PreviewController controller = this.controller();
        if (controller != null) {
            controller.cameraId = id;
            controller.focusModes = focusModes;
            controller.focusIndex = focusModes.indexOf(focusMode);
            controller.flashModeList = flashModes;
            controller.flashModes = new ArrayList<>(flashModes);
            controller.zoomSteps = parameters.isZoomSupported() ? parameters.getZoomRatios() : null;
            controller.sceneModes = parameters.getSupportedSceneModes();
            controller.colorEffects = parameters.getSupportedColorEffects();
            controller.whiteBalances = parameters.getSupportedWhiteBalance();
            controller.previewSizes = previewSizes;
            controller.exposureSupported = parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0;
            controller.exposureLockSupported = parameters.isAutoExposureLockSupported();
            controller.exposureLocked = false;
            if (this.frameDataCallback == null) {
                this.frameDataCallback = controller.new FrameDataListener();
            }
            controller.updateFocusListener();
        }

        if (this.viewSizeListener != null && this.previewSize != null) {
            // the view gets the preview's shape as it appears on the display
            boolean turned = this.displayRotation % 180 != 0;
            this.viewSizeListener.onViewSize(turned ? this.previewSize.height : this.previewSize.width,
                    turned ? this.previewSize.width : this.previewSize.height);
        }
    }

    /**
     * Standard Camera.setDisplayOrientation angle for the activity's current display rotation; the
     * front camera's image is mirrored, hence the different formula.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (this.activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Long over short side of the screen, e.g. 2340x1080 gives 2.17.
     */
    private double screenRatio() {
        int width = ScreenUtil.getScreenWidth(this.activity);
        int height = ScreenUtil.getScreenHeight(this.activity);
        return (double) Math.max(width, height) / Math.max(1, Math.min(width, height));
    }

    /**
     * Shape of the stored video size, with the same defaults as the layout: VGA at 2048 MB of RAM
     * or less, else FHD (rear) or HD (front).
     */
    private static double videoRatio(SharedPreferences preferences, boolean front) {
        boolean lowMemory = CameraApplication.getContext() != null && CameraApplication.getTotalMemory() <= 2048L;
        String fallback = lowMemory ? "video_size_vga" : front ? "video_size_hd" : "video_size_fhd";
        String size = preferences.getString(front ? "front_camera_video_size" : "rear_camera_video_size", fallback);
        if ("video_size_vga".equals(size)) {
            return 4.0 / 3.0;
        }
        if ("video_size_1_1".equals(size)) {
            return 1.0;
        }
        return 16.0 / 9.0;
    }

    /**
     * The default picture size when none is stored, in the order the settings use: the screen's
     * shape if the camera has it, else 16:9, else 4:3, else any; the largest of that shape.
     */
    private Dimension getDefaultPictureSize(List<Dimension> sizes) {
        double[] shapes = {this.screenRatio(), 16.0 / 9.0, 4.0 / 3.0, 0.0};
        for (double shape : shapes) {
            Dimension best = null;
            for (Dimension size : sizes) {
                boolean fits = shape == 0.0 || Math.abs((double) size.width / size.height - shape) <= 0.05;
                if (fits && (best == null || (long) size.width * size.height > (long) best.width * best.height)) {
                    best = size;
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /**
     * Among sizes of the target shape (width over height within 0.05) the one whose height is
     * closest to the screen's short side; when none has that shape, the closest of all. Null for
     * an empty list.
     */
    public Dimension getOptimalSize(List<Dimension> sizes, double targetRatio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int targetHeight = Math.min(ScreenUtil.getScreenWidth(this.activity), ScreenUtil.getScreenHeight(this.activity));
        Dimension best = null;
        for (Dimension size : sizes) {
            if (Math.abs((double) size.width / size.height - targetRatio) <= 0.05
                    && (best == null || Math.abs(size.height - targetHeight) < Math.abs(best.height - targetHeight))) {
                best = size;
            }
        }
        if (best == null) {
            for (Dimension size : sizes) {
                if (best == null || Math.abs(size.height - targetHeight) < Math.abs(best.height - targetHeight)) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * The stored "W H" size when the camera supports it, else null.
     */
    private static Dimension findSize(List<Dimension> sizes, String stored) {
        String[] parts = stored.trim().split(" ");
        if (parts.length < 2) {
            return null;
        }
        try {
            int width = Integer.parseInt(parts[0]);
            int height = Integer.parseInt(parts[1]);
            for (Dimension size : sizes) {
                if (size.width == width && size.height == height) {
                    return size;
                }
            }
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static List<Dimension> toDimensions(List<Camera.Size> sizes) {
        List<Dimension> dimensions = new ArrayList<>();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                dimensions.add(new Dimension(size.width, size.height));
            }
        }
        return dimensions;
    }

    /**
     * Sets the parameter when the camera has the value; true if it was set.
     */
    private static boolean setIfSupported(Camera.Parameters parameters, String key, String value) {
        if (value != null && supportedValues(parameters, key).contains(value)) {
            parameters.set(key, value);
            return true;
        }
        return false;
    }

    /**
     * Camera.Parameters keeps a parameter's supported values, comma separated, under its key plus
     * "-values"; ISO has no getter of its own, so all are read this one way.
     */
    private static List<String> supportedValues(Camera.Parameters parameters, String key) {
        String values = parameters.get(key + "-values");
        List<String> list = new ArrayList<>();
        if (values != null && values.length() > 0) {
            Collections.addAll(list, values.split(","));
        }
        return list;
    }

    /**
     * The code names of the camera's supported values, in the table's order.
     */
    private static List<String> codeNames(String[][] table, List<String> supported) {
        List<String> names = new ArrayList<>();
        if (supported != null) {
            for (String[] entry : table) {
                if (supported.contains(entry[1])) {
                    names.add(entry[0]);
                }
            }
        }
        return names;
    }

    private static String cameraValue(String[][] table, String codeName) {
        for (String[] entry : table) {
            if (entry[0].equals(codeName)) {
                return entry[1];
            }
        }
        return null;
    }

    /**
     * Starts the preview on the renderer's texture, and face detection when
     * "preference_face_detection" is on and the camera can find faces.
     */
    public void startPreview() {
        if (this.camera == null) {
            return;
        }
        try {
            if (this.surfaceTexture != null) {
                this.camera.setPreviewTexture(this.surfaceTexture);
            }
            this.camera.startPreview();
            this.previewing = true;
        } catch (IOException | RuntimeException exception) {
            exception.printStackTrace();
            return;
        }
        if (!this.faceDetectionRunning && this.preferences().getBoolean("preference_face_detection", false)
                && this.camera.getParameters().getMaxNumDetectedFaces() > 0) {
            try {
                this.camera.setFaceDetectionListener(this.faceListener);
                this.camera.startFaceDetection();
                this.faceDetectionRunning = true;
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        if (this.camera == null) {
            return;
        }
        try {
            if (this.faceDetectionRunning) {
                this.faceDetectionRunning = false;
                this.camera.stopFaceDetection();
            }
            this.camera.stopPreview();
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
        this.previewing = false;
    }

    public void releaseCamera() {
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
        }
        this.faceDetectionRunning = false;
        this.cameraOpened = false;
        this.previewing = false;
    }

    /**
     * Reopens on the given side (for a camera switch or a new resolution); the caller starts the
     * preview. The renderer turns the image as onSurfaceCreated does.
     */
    public void setFrontCamera(boolean front) {
        this.stopPreview();
        this.releaseCamera();
        this.openCamera(front);
        if (this.renderer != null) {
            this.renderer.setRotationDegrees(this.displayRotation, front, !front);
        }
    }

    /**
     * Called on the GL thread before each frame; a failure leaves the previous matrix.
     */
    public void updateTransformMatrix(float[] matrix) {
        if (this.surfaceTexture == null) {
            return;
        }
        try {
            this.surfaceTexture.updateTexImage();
            this.surfaceTexture.getTransformMatrix(matrix);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (this.renderRequestListener != null) {
            this.renderRequestListener.onRenderRequested();
        }
    }

    private Camera.Parameters parameters() {
        if (this.camera == null) {
            return null;
        }
        try {
            return this.camera.getParameters();
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private void apply(Camera.Parameters parameters) {
        try {
            this.camera.setParameters(parameters);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Angle the JPEG is to be turned, from the device angle and the sensor's mounting.
     */
    private int jpegRotation() {
        int device = (this.deviceOrientation % 360 + 360) % 360;
        return this.front ? (this.sensorOrientation - device + 360) % 360 : (this.sensorOrientation + device) % 360;
    }

    private void prepareCapture() {
        Camera.Parameters parameters = this.parameters();
        if (parameters == null) {
            return;
        }
        parameters.setRotation(this.jpegRotation());
        this.apply(parameters);
        try {
            // the screen plays the shutter sound itself when "preference_shutter_sound" is on
            this.camera.enableShutterSound(false);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Takes one JPEG and hands it to photoCallback on the main thread; the preview, which stops
     * for a capture, is started again first.
     */
    public void takePicture() {
        if (this.camera == null) {
            return;
        }
        this.prepareCapture();
        try {
            this.camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    CameraController.this.startPreview();
                    CameraController.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CameraController.this.photoCallback != null) {
                                CameraController.this.photoCallback.onPhotoCaptured(data);
                            }
                        }
                    });
                }
            });
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * HDR burst: three JPEGs at BURST_EV below, at and above the current exposure (kept within the
     * camera's range), then the exposure is put back and the list goes to burstCallback on the
     * main thread.
     */
    public void takeBurst() {
        Camera.Parameters parameters = this.parameters();
        if (parameters == null) {
            return;
        }
        int current = parameters.getExposureCompensation();
        float step = parameters.getExposureCompensationStep();
        int offset = step > 0.0F ? Math.round(BURST_EV / step) : 0;
        int min = parameters.getMinExposureCompensation();
        int max = parameters.getMaxExposureCompensation();
        int[] exposures = {Math.max(min, current - offset), current, Math.min(max, current + offset)};
        this.prepareCapture();
        this.takeBurstFrame(exposures, 0, new ArrayList<byte[]>(), current);
    }

    private void takeBurstFrame(final int[] exposures, final int index, final List<byte[]> images, final int original) {
        this.setExposureCompensation(exposures[index]);
        try {
            this.camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    images.add(data);
                    CameraController.this.startPreview();
                    if (index + 1 < exposures.length) {
                        CameraController.this.takeBurstFrame(exposures, index + 1, images, original);
                        return;
                    }
                    CameraController.this.setExposureCompensation(original);
                    CameraController.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CameraController.this.burstCallback != null) {
                                CameraController.this.burstCallback.onBurstCaptured(images);
                            }
                        }
                    });
                }
            });
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            this.setExposureCompensation(original);
        }
    }

    public CameraFeatures getCameraFeatures() {
        return this.camera == null ? null : this.features;
    }

    /**
     * Applies a value the camera has; one it lacks is ignored. True if applied.
     */
    private boolean applyIfSupported(String key, String value) {
        Camera.Parameters parameters = this.parameters();
        if (parameters == null || !setIfSupported(parameters, key, value)) {
            return false;
        }
        this.apply(parameters);
        return true;
    }

    public void setSceneMode(String value) {
        this.applyIfSupported("scene-mode", value);
    }

    public void setWhiteBalance(String value) {
        this.applyIfSupported("whitebalance", value);
    }

    public void setColorEffect(String value) {
        this.applyIfSupported("effect", value);
    }

    public void setIso(String value) {
        this.applyIfSupported("iso", value);
    }

    /**
     * In exposure steps (CameraFeatures.exposureStep EV each), kept within the camera's range.
     */
    public void setExposureCompensation(int value) {
        Camera.Parameters parameters = this.parameters();
        if (parameters != null) {
            int clamped = Math.max(parameters.getMinExposureCompensation(), Math.min(parameters.getMaxExposureCompensation(), value));
            parameters.setExposureCompensation(clamped);
            this.apply(parameters);
        }
    }

    public void resetExposure() {
        this.setExposureCompensation(0);
    }

    /**
     * Takes a code name (flash_off, flash_auto, flash_on, flash_torch); a mode the camera lacks is
     * ignored.
     */
    public void setFlashMode(String codeName) {
        this.applyIfSupported("flash-mode", cameraValue(FLASH_MODES, codeName));
    }

    /**
     * Takes a code name (focus_mode_*); a mode the camera lacks is ignored.
     */
    public void setFocusMode(String codeName) {
        if (this.applyIfSupported("focus-mode", cameraValue(FOCUS_MODES, codeName))) {
            this.focusModeName = codeName;
        }
    }

    /**
     * The code name last set, "" before any; "focus_mode_locked" and "focus_mode_auto" share the
     * camera's "auto", so the name is kept rather than read back.
     */
    public String getFocusMode() {
        return this.focusModeName;
    }

    public boolean supportsAutoFocus() {
        Camera.Parameters parameters = this.parameters();
        List<String> modes = parameters == null ? null : parameters.getSupportedFocusModes();
        return modes != null && (modes.contains("auto") || modes.contains("macro"));
    }

    /**
     * Auto focus runs only while previewing in a mode that moves the lens.
     */
    public boolean canStartAutoFocus() {
        Camera.Parameters parameters = this.parameters();
        if (parameters == null || !this.previewing) {
            return false;
        }
        String mode = parameters.getFocusMode();
        return "auto".equals(mode) || "macro".equals(mode) || "continuous-picture".equals(mode) || "continuous-video".equals(mode);
    }

    /**
     * A camera that refuses reports a failed focus.
     */
    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (this.camera == null) {
            return;
        }
        try {
            this.camera.autoFocus(callback);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            callback.onAutoFocus(false, this.camera);
        }
    }

    public void cancelAutoFocus() {
        if (this.camera == null) {
            return;
        }
        try {
            this.camera.cancelAutoFocus();
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets the focus and metering area (driver coordinates, -1000..1000) where the camera has them.
     */
    public void focusAt(Rect area) {
        Camera.Parameters parameters = this.parameters();
        if (parameters == null) {
            return;
        }
        List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(area, 1000));
        boolean changed = false;
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
            changed = true;
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
            changed = true;
        }
        if (changed) {
            this.apply(parameters);
        }
    }

    /**
     * Continuous focus reports locked when the lens stops moving; null removes the listener.
     */
    public void setFocusCallback(final FocusListener listener) {
        if (this.camera == null) {
            return;
        }
        try {
            this.camera.setAutoFocusMoveCallback(listener == null ? null : new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    listener.onFocusChanged(!start);
                }
            });
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Adds a pinch's scale change (e.g. 0.05) to zoomRatio and applies the matching zoom index.
     */
    public void zoomBy(float delta) {
        Camera.Parameters parameters = this.parameters();
        if (parameters == null || !parameters.isZoomSupported()) {
            return;
        }
        this.zoomRatio = Math.max(0.0, Math.min(1.0, this.zoomRatio + delta));
        this.zoomLevel = (int) Math.round(this.zoomRatio * parameters.getMaxZoom());
        if (this.zoomLevel != this.zoomIndex) {
            parameters.setZoom(this.zoomLevel);
            this.apply(parameters);
            this.zoomIndex = this.zoomLevel;
        }
    }

    /**
     * The caller, PreviewController.resetState, clears zoomLevel and zoomRatio itself.
     */
    public void resetZoom() {
        this.zoomIndex = 0;
        Camera.Parameters parameters = this.parameters();
        if (parameters != null && parameters.isZoomSupported()) {
            parameters.setZoom(0);
            this.apply(parameters);
        }
    }

    /**
     * A camera size in pixels, width being the sensor's long side.
     */
    public static final class Dimension {
        public final int width;
        public final int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * What the open camera offers beyond PreviewController's lists.
     */
    public static final class CameraFeatures {
        public final List<Dimension> pictureSizes;
        public final List<String> isoValues;
        public final int minExposure;
        public final int maxExposure;
        public final float exposureStep;

        CameraFeatures(List<Dimension> pictureSizes, List<String> isoValues, int minExposure, int maxExposure, float exposureStep) {
            this.pictureSizes = pictureSizes;
            this.isoValues = isoValues;
            this.minExposure = minExposure;
            this.maxExposure = maxExposure;
            this.exposureStep = exposureStep;
        }
    }

    /**
     * One face the camera found, in driver coordinates (-1000..1000).
     */
    public static final class FrameData {
        public final Rect rect;

        public FrameData(Rect rect) {
            this.rect = rect;
        }
    }

    public interface FrameDataCallback {
        void onFrameData(FrameData[] frameData);
    }

    public interface FocusListener {
        void onFocusChanged(boolean locked);
    }
}
