/*
 * Drives CameraPreviewActivity under Robolectric with CameraShadow and the host installs, covering
 * opening, ratio, photo, timer, keys, flash, exposure lock, focus, zoom, settings and gallery, and
 * it also holds the static helpers that CameraPanelsTest and SettingsTest reuse. open() sets the
 * activity up through resume, hands its GL root view to GlHost.drive and idles the main looper.
 * Tests write preferences before open(), because the activity reads them as it starts, and then
 * check camera parameters, layout params, saved files, media store rows and the intents it starts.
 * click and idle run only tasks due now, so timed behaviour uses idleFor with an explicit
 * duration.
 */
package com.camera.function.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.donkingliang.imagesingleselector.ImageProductionActivity;
import com.s10.camera.R;
import com.s10.camera.host.CameraHost;
import com.s10.camera.host.CameraShadow;
import com.s10.camera.host.GlHost;
import com.s10.camera.host.MediaStoreHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen through the real activity, with the camera and GL host stand-ins: opening,
 * ratio, photo, flash, exposure lock, focus and zoom, settings and gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShadow.class)
public class CameraScreenTest {

    /**
     * The test application; its content resolver is the one the activity writes media rows to.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        MediaStoreHost.install();
        CameraHost.install();
    }

    /**
     * Sets the activity up through resume, hands its GL root view to GlHost.drive, then idles the
     * main looper so the posted startup work has run before the activity is returned.
     */
    static CameraPreviewActivity open() {
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        GlHost.drive(activity.glRootView);
        idle();
        return activity;
    }

    /**
     * Runs only the tasks on the main looper that are due now, without moving the clock; delayed
     * work such as the countdown needs idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the live parameters of the camera held by glController.cameraHelper, so the tests see
     * what the activity last set on it.
     */
    static Camera.Parameters params(CameraPreviewActivity activity) {
        return activity.glController.cameraHelper.camera.getParameters();
    }

    /**
     * listFiles returns null when the save folder does not exist yet, which becomes an empty
     * array, so length is 0 before the first shot.
     */
    static File[] photos(CameraPreviewActivity activity) {
        File[] files = activity.getSaveFolder().listFiles();
        return files == null ? new File[0] : files;
    }

    // the JPEG copies that the photo callbacks keep for the EXIF data while they save
    static int exifTempFiles() {
        // Lists the names in java.io.tmpdir that start with scamera_exif; a null listing counts as
        // zero, and callers only compare counts before and after a shot.
        String[] names = new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("scamera_exif"));
        return names == null ? 0 : names.length;
    }

    /**
     * performClick runs the listener at once, and the idle then runs what it posted, such as a
     * capture and save.
     */
    static void click(CameraPreviewActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * A stored front camera, a 1080 by 1080 size and the floating button setting all take effect
     * at open: camera id 1, a front renderer and a visible button.
     */
    @Test
    public void opensOnTheStoredCameraWithItsRatio() {
        prefs.edit().putString("preference_default_camera", "default_front_camera")
                .putString("front_camera_resolution", "1080 1080")
                .putBoolean("preference_floating_camera_button", true).commit();
        CameraPreviewActivity activity = open();
        assertEquals(1, activity.glController.cameraHelper.cameraId);
        assertTrue(activity.glRender.frontCamera);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_camera_button).getVisibility());
        // 1x1: the preview is as tall as the screen is wide
        RelativeLayout.LayoutParams preview = (RelativeLayout.LayoutParams) activity.findViewById(R.id.preview).getLayoutParams();
        // For a square size the preview is as tall as the screen is wide, e.g. 1080 wide gives
        // 1080 high.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, preview.height);
        assertEquals(View.VISIBLE, activity.glController.canvasView.getVisibility());
    }

    /**
     * The ratio button stores the next ratio's size and places the preview: 1280 by 960 gives
     * height width*4/3, square gives height equal to width, and full screen gives the screen
     * height.
     */
    @Test
    public void ratioButtonStoresTheNextRatioAndPlacesThePreview() {
        prefs.edit().putString("rear_camera_resolution", "1280 960").commit();
        CameraPreviewActivity activity = open();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The same LayoutParams object is checked after each press, so the asserts rely on the
        // activity changing this object and not swapping in a new one.
        RelativeLayout.LayoutParams preview = (RelativeLayout.LayoutParams) activity.findViewById(R.id.preview).getLayoutParams();
        assertEquals(width * 4 / 3, preview.height);
        click(activity, R.id.ib_ratio);
        // the largest square size of the camera, opened again with it
        assertEquals("1536 1536", prefs.getString("rear_camera_resolution", null));
        assertEquals(1536, params(activity).getPictureSize().width);
        assertEquals(width, preview.height);
        click(activity, R.id.ib_ratio);
        // getAspectRatioFromSize maps the stored size string to a ratio key, and "fs" is the full
        // screen one.
        assertEquals("fs", CameraPreviewActivity.getAspectRatioFromSize(prefs.getString("rear_camera_resolution", null)));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, preview.height);
    }

    /**
     * A JPEG put in the save folder without a media store row is not counted, so the long press
     * shows a toast and no dialog.
     */
    @Test
    public void reviewWithoutAPhotoShowsNoDialog() throws Exception {
        CameraPreviewActivity activity = open();
        // a photo the media scanner has not entered yet does not count
        activity.getSaveFolder().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(activity.getSaveFolder(), "unscanned.jpg"))) {
            // An 8 by 8 bitmap is enough, since only the file's presence matters here.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.galleryButton.performLongClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(ShadowToast.getLatestToast());
    }

    /**
     * One shot with a date stamp set leaves no temp file, saves one photo at the camera's picture
     * size, changes the bottom right of the image, plays one shutter sound, sets the reload flag,
     * adds one media row and hides the loading view.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shutterSavesAStampedWatermarkedPhoto() {
        prefs.edit().putString("preference_stamp_dateformat", "preference_stamp_dateformat_yyyymmdd").commit();
        CameraPreviewActivity activity = open();
        int temps = exifTempFiles();
        click(activity, R.id.tpb);
        assertEquals(temps, exifTempFiles());
        File[] saved = photos(activity);
        assertEquals(1, saved.length);
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        Camera.Size size = params(activity).getPictureSize();
        assertEquals(size.width, photo.getWidth());
        assertEquals(size.height, photo.getHeight());
        // the stamp and the watermark sit at the bottom right, over the camera's plain right half
        int changed = 0;
        // The scan covers x from 3/4 of the width and y from 4/5 of the height in steps of 4, e.g.
        // 480 to 640 and 384 to 480 for a 640 by 480 photo.
        for (int x = size.width * 3 / 4; x < size.width; x += 4) {
            for (int y = size.height * 4 / 5; y < size.height; y += 4) {
                int pixel = photo.getPixel(x, y);
                // A sample counts as changed when any channel differs by more than 24 from
                // CameraHost.RIGHT_COLOR, which leaves room for JPEG noise.
                if (Math.abs(Color.red(pixel) - Color.red(CameraHost.RIGHT_COLOR)) > 24
                        || Math.abs(Color.green(pixel) - Color.green(CameraHost.RIGHT_COLOR)) > 24
                        || Math.abs(Color.blue(pixel) - Color.blue(CameraHost.RIGHT_COLOR)) > 24) {
                    changed++;
                }
            }
        }
        assertTrue("stamp/watermark pixels: " + changed, changed > 200);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // The is_reload_image_from_sdcard flag is set by the save, so the gallery knows to reload.
        assertTrue(prefs.getBoolean("is_reload_image_from_sdcard", false));
        Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                new String[]{saved[0].getPath()}, null);
        assertEquals(1, row.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_loading).getVisibility());
    }

    /**
     * With a 3 second timer, no photo exists at 2.5 s and one exists at 3.5 s; a second countdown
     * still running at 2.5 s is cancelled by the video switch, and no second photo follows.
     */
    @Test
    public void timerCountsDownAndVideoSwitchCancelsIt() {
        prefs.edit().putString("preference_timer", "3").putString("rear_camera_resolution", "640 480").commit();
        CameraPreviewActivity activity = open();
        click(activity, R.id.tpb);
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_countdown)).getText().toString());
        // idleFor moves the looper clock, which is what the countdown's delayed tasks wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, photos(activity).length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, photos(activity).length);
        click(activity, R.id.tpb);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(activity.isCountdownRunning());
        click(activity, R.id.ib_switch_video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isCountdownRunning());
        assertEquals(1, photos(activity).length);
    }

    /**
     * By default volume up takes a photo and consumes the key, and the floating button takes
     * another, with no shutter sound since that setting is off.
     */
    @Test
    public void volumeKeyAndFloatingShutterFollowTheirSettings() {
        prefs.edit().putString("rear_camera_resolution", "640 480").putBoolean("preference_floating_camera_button", true)
                .putBoolean("preference_shutter_sound", false).commit();
        CameraPreviewActivity activity = open();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle();
        assertEquals(1, photos(activity).length);
        click(activity, R.id.floating_camera_button);
        assertEquals(2, photos(activity).length);
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // The volume key setting is read at each key press, so changing the preference without
        // reopening switches the key to zoom.
        prefs.edit().putString("preference_volume", "volume_zoom").commit();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(params(activity).getZoom() > 0);
        prefs.edit().putString("preference_volume", "volume_system_volume").commit();
        // With the system volume setting the activity returns false, leaving the key to the
        // system.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /**
     * The flash button cycles auto, on, off in photo mode, and in video mode the same button sets
     * torch.
     */
    @Test
    public void flashCyclesInPhotoModeAndTorchesInVideo() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_flash);
        assertEquals("auto", params(activity).getFlashMode());
        click(activity, R.id.ib_flash);
        assertEquals("on", params(activity).getFlashMode());
        click(activity, R.id.ib_flash);
        assertEquals("off", params(activity).getFlashMode());
        click(activity, R.id.ib_switch_video);
        click(activity, R.id.ib_flash);
        assertEquals("torch", params(activity).getFlashMode());
    }

    /**
     * Each press flips both the camera's auto exposure lock and the button's selected state.
     */
    @Test
    public void exposureLockLocksAndUnlocks() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_exposure_lock);
        assertTrue(params(activity).getAutoExposureLock());
        assertTrue(activity.exposureLockButton.isSelected());
        click(activity, R.id.ib_exposure_lock);
        assertFalse(params(activity).getAutoExposureLock());
        assertFalse(activity.exposureLockButton.isSelected());
    }

    /**
     * Builds a MotionEvent with one pointer per point, pointer ids equal to their index, the given
     * down time and the current time as event time; the zeros and ones are meta state, button
     * state, x and y precision, device id, edge flags, source and flags.
     */
    static MotionEvent event(long down, int action, float[]... points) {
        // For POINTER_DOWN or POINTER_UP the caller ORs the pointer index into the action, since
        // only the action is passed through.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A tap sets the camera's focus areas and shows the indicator at the tap's x, and a two-finger
     * spread raises both the camera zoom and the controller's zoom ratio.
     */
    @Test
    public void tapFocusesThereAndPinchZooms() {
        CameraPreviewActivity activity = open();
        View preview = activity.glRootView;
        long down = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{50, 60}));
        preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{50, 60}));
        idle();
        assertNotNull(params(activity).getFocusAreas());
        assertTrue(activity.glController.focusIndicator.shown);
        assertEquals(50f, activity.glController.focusIndicator.x, 0.01f);

        down = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{300, 400}));
        preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), new float[]{300, 400}, new float[]{400, 400}));
        for (int step = 1; step <= 10; step++) {
            SystemClock.sleep(20);
            // The fingers start 100 px apart and each step moves both out by 20, so after ten
            // steps they are 500 px apart; the sleeps give each move its own time.
            preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[]{300 - step * 20, 400}, new float[]{400 + step * 20, 400}));
        }
        assertTrue(params(activity).getZoom() > 0);
        assertTrue(activity.glController.currentZoomRatio() > 1.0f);
    }

    /**
     * Settings grid item 1 starts SettingsActivity, and the gallery thumbnail starts
     * ImageProductionActivity with the save folder's absolute path as folder_path.
     */
    @Test
    public void settingsButtonAndGalleryThumbnailOpenTheirScreens() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_setting);
        GridView grid = (GridView) activity.findViewById(R.id.settings_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.performItemClick(null, 1, 1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.civ_gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(activity.getSaveFolder().getAbsolutePath(), gallery.getStringExtra("folder_path"));
    }

    /**
     * The restart broadcast ends this instance; a destroyed activity and one being recreated both
     * pass.
     */
    @Test
    public void restartBroadcastRecreatesTheScreen() {
        CameraPreviewActivity activity = open();
        activity.sendBroadcast(new Intent("restart_main_activity"));
        idle();
        assertTrue(activity.isDestroyed() || activity.isChangingConfigurations());
    }
}
