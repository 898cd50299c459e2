/*
 * Robolectric tests that drive the camera controller and the camera screen against the shadowed
 * camera that CameraHost installs. Each test starts from the state setUp builds: the host
 * installed, a plain activity, its default shared preferences and a new controller for that
 * activity. Preferences written before openCamera or before the screen is built are what the code
 * reads when the camera opens. Assertions read back the camera's live parameters, so most tests
 * open a camera first.
 */
package com.camera.function.main.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.camera.function.main.glessential.PreviewController;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.StorageHelper;
import com.s10.camera.host.CameraHost;
import com.s10.camera.host.CameraShadow;
import com.s10.camera.host.GlHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShadow.class)
public class CameraControllerTest {
    private Activity activity;
    private SharedPreferences prefs;
    private CameraController controller;

    @Before
    public void setUp() {
        // Installed before any activity or controller exists, so every camera opened afterwards in
        // the test is the host's.
        CameraHost.install();
        this.activity = Robolectric.buildActivity(Activity.class).setup().get();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.controller = new CameraController(this.activity);
    }

    private Camera.Parameters params() {
        // Reads the parameters of the camera the controller currently holds; tests call it only
        // after openCamera.
        return this.controller.camera.getParameters();
    }

    @Test
    public void openingTheScreenFillsItsListsStoresTheResolutionAndReportsFaces() {
        // Written before the screen is built, so the face detection setting is in place when the
        // screen opens its camera.
        this.prefs.edit().putBoolean("preference_face_detection", true).commit();
        CameraPreviewActivity screen = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        // Drives the screen's GL view, which is what gets the preview running and the lists below
        // filled.
        GlHost.drive(screen.glRootView);
        PreviewController preview = screen.glController;

        assertTrue(preview.cameraHelper.previewing);
        assertEquals(Arrays.asList("flash_off", "flash_auto", "flash_on", "flash_torch"), preview.flashModeList);
        assertEquals(Arrays.asList("focus_mode_auto", "focus_mode_locked", "focus_mode_infinity", "focus_mode_macro",
                "focus_mode_continuous_picture", "focus_mode_continuous_video"), preview.focusModes);
        assertEquals(Arrays.asList("auto", "100", "200", "400", "800", "1600"), preview.cameraHelper.getCameraFeatures().isoValues);
        assertEquals(preview.previewSizes, CameraApplication.supportedPreviewSizes);
        // nothing stored and no size of the 320x470 screen's shape: the largest 16:9 size is used and kept
        assertEquals("1920 1080", this.prefs.getString("rear_camera_resolution", " "));

        // Reports one face through the camera; the rectangle is in the camera's -1000..1000 face
        // coordinates and must reach the first frame unchanged.
        CameraHost.reportFaces(preview.cameraHelper.camera, new Rect(-200, -200, 200, 200));
        assertEquals(new Rect(-200, -200, 200, 200), preview.frames[0].rect);
    }

    @Test
    public void codeNamesMapToCameraValues() {
        // Stored as code names; openCamera reads them and must set the camera's own values.
        this.prefs.edit().putString("preference_scene", "night").putString("preference_focus_mode", "focus_mode_macro").commit();
        this.controller.openCamera(false);
        assertEquals("night", this.params().getSceneMode());
        assertEquals("macro", this.params().getFocusMode());

        // locked focus is auto focus that is never triggered
        this.controller.setFocusMode("focus_mode_locked");
        assertEquals("auto", this.params().getFocusMode());
        assertEquals("focus_mode_locked", this.controller.getFocusMode());
        // Asking for +9 leaves the camera at +4, so the requested value is clamped to the camera's
        // upper end.
        this.controller.setExposureCompensation(9);
        assertEquals(4, this.params().getExposureCompensation());

        // the front camera has no flash and no macro: both stay as they were
        this.controller.openCamera(true);
        this.controller.setFlashMode("flash_on");
        this.controller.setFocusMode("focus_mode_macro");
        assertEquals("off", this.params().getFlashMode());
        assertEquals("fixed", this.params().getFocusMode());
    }

    @Test
    public void storedResolutionGetsAPreviewOfItsShape() {
        // The stored resolution is written as "width height" separated by a space.
        this.prefs.edit().putString("rear_camera_resolution", "1280 960").commit();
        this.controller.openCamera(false);
        // The stored size is applied as the picture size unchanged.
        assertEquals(1280, this.params().getPictureSize().width);
        assertEquals(960, this.params().getPictureSize().height);
        // 4:3 previews, the one nearest the screen's short side (320 px)
        assertEquals(320, this.controller.previewSize.width);
        assertEquals(240, this.controller.previewSize.height);
    }

    @Test
    public void zoomMovesThroughTheCameraRangeAndStopsAtItsEnds() {
        this.controller.openCamera(false);
        // From zoom 0, a step of 0.5 lands on zoom index 15, and zoomIndex points at the same
        // entry, whose ratio is 250.
        this.controller.zoomBy(0.5F);
        assertEquals(15, this.params().getZoom());
        assertEquals(250, (int) this.params().getZoomRatios().get(this.controller.zoomIndex));
        // A step of 5.0 would overshoot, so the zoom stops at the camera's top index, 30.
        this.controller.zoomBy(5.0F);
        assertEquals(30, this.params().getZoom());
        // A large negative step stops at index 0 rather than going below it.
        this.controller.zoomBy(-5.0F);
        assertEquals(0, this.params().getZoom());
    }

    @Test
    public void saveLocationWithASeparatorIsTakenAsAPath() {
        // a bare name lies under public DCIM (SettingsTest shoots into one)
        assertEquals(new File("/data/photos/mine"), StorageHelper.getSaveFolder("/data/photos/mine"));
    }

    @Test
    public void hdrBurstTakesThreeExposuresAndPutsTheExposureBack() {
        this.controller.openCamera(false);
        // +1 is the base exposure the burst must return to once it is done.
        this.controller.setExposureCompensation(1);
        final List<byte[]> burst = new ArrayList<>();
        // The callback is handed the whole burst at once, so addAll collects every frame.
        this.controller.burstCallback = burst::addAll;
        this.controller.takeBurst();
        // Runs the main-thread messages that carry the picture callbacks, so the burst has
        // finished before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, burst.size());
        // Starts at -1 so that the first frame passes whatever its red is.
        int previousRed = -1;
        for (byte[] jpeg : burst) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(1920, bitmap.getWidth());
            // 2 EV under, as set, 2 EV over (cut at +4 steps): each frame is brighter
            int red = Color.red(bitmap.getPixel(10, 10));
            // Each frame must be more than 5 levels redder than the one before, so the frames
            // arrive darkest first.
            assertTrue(red > previousRed + 5);
            previousRed = red;
        }
        // After the burst, the exposure is back at the +1 set before it.
        assertEquals(1, this.params().getExposureCompensation());
    }
}
