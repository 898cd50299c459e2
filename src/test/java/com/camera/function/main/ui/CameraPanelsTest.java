/*
 * Drives the real CameraPreviewActivity under Robolectric, with CameraShadow and the CameraHost
 * and MediaStoreHost installs, by pressing its views and gestures and then checking the renderer,
 * the camera parameters, the preferences and the saved files. The shared helpers open, click,
 * idle, event, params and photos come from CameraScreenTest by static import. Each test starts
 * from open(), which builds the activity and drives its GL view before any tap. setUp runs first
 * because the activity reads the host installs and the small resolution preference while it
 * starts. layout, tapRow and swipe add looper time, so list rows exist and gestures finish before
 * the asserts.
 */
package com.camera.function.main.ui;

import static com.camera.function.main.ui.CameraScreenTest.click;
import static com.camera.function.main.ui.CameraScreenTest.event;
import static com.camera.function.main.ui.CameraScreenTest.exifTempFiles;
import static com.camera.function.main.ui.CameraScreenTest.idle;
import static com.camera.function.main.ui.CameraScreenTest.open;
import static com.camera.function.main.ui.CameraScreenTest.params;
import static com.camera.function.main.ui.CameraScreenTest.photos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.camera.function.main.effect.engine.render.composite.CompositeEffectRenderer;
import com.camera.function.main.effect.engine.render.program.NoEffectRenderer;
import com.camera.function.main.filter.effects.basic.VignetteFilter;
import com.camera.function.main.filter.helper.FilterType;
import com.camera.function.main.filter.mode.SecondModeFilter;
import com.camera.function.main.util.CameraOptionLabels;
import com.s10.camera.R;
import com.s10.camera.host.CameraHost;
import com.s10.camera.host.CameraShadow;
import com.s10.camera.host.GlHost;
import com.s10.camera.host.MediaStoreHost;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera screen's panels and modes through the real activity: HDR, video, pro mode, filters,
 * swipes, effects, stickers and the last-photo review (the effect list itself is in EffectsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShadow.class)
public class CameraPanelsTest {
    /**
     * The application's default preference store, the same one the activity reads, so anything
     * written here before open() decides how the screen starts.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Both installs must come before open(), because the activity opens the camera and uses
        // the media store during setup.
        MediaStoreHost.install();
        CameraHost.install();
        // small pictures keep the bitmap work short
        prefs.edit().putString("rear_camera_resolution", "640 480").putBoolean("preference_photo_watermark", false).commit();
    }

    /**
     * Moves the main looper clock on by 100 ms and runs every task that falls due, which gives a
     * RecyclerView time to lay out its rows; idle() alone only runs tasks due now.
     */
    static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so layout()
     * runs first and the position must be on screen, or this throws a NullPointerException.
     */
    static void tapRow(RecyclerView list, int position) {
        layout();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the row's click handler posts, so the asserts see the chosen filter,
        // effect or scene.
        idle();
    }

    /**
     * One down at (100, 300) and one up shifted by dx, dy, with the same down time and no moves in
     * between; the tests use dx -400 for the next filter, dy -600 to switch camera and dy 600 to
     * close a panel.
     */
    static void swipe(CameraPreviewActivity activity, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        activity.glRootView.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{100, 300}));
        activity.glRootView.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{100 + dx, 300 + dy}));
        idle();
    }

    /**
     * Settings grid item 0 is the HDR toggle, and settingsValues.get(0) carries its state label.
     */
    @Test
    public void hdrTakesABurstAndSavesTheMergedPhoto() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_setting);
        activity.settingsGrid.performItemClick(null, 0, 0);
        assertEquals("hdr_on", activity.settingsValues.get(0));
        // The temp files are counted before the shot, so the second count only compares what this
        // burst creates; equal counts mean the burst removed its EXIF copies.
        int temps = exifTempFiles();
        click(activity, R.id.tpb);
        // A burst still leaves exactly one saved photo, the merged one.
        assertEquals(1, photos(activity).length);
        assertEquals(temps, exifTempFiles());
        // HDR does not go with video
        click(activity, R.id.ib_switch_video);
        assertEquals("hdr_useless", activity.settingsValues.get(0));
    }

    /**
     * The shutter starts and stops recording in video mode; while recording the timer row shows
     * and the settings view hides, and after the stop both swap back and the gallery button shows.
     */
    @Test
    public void videoRecordsWithMediaRecorderAndStops() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_switch_video);
        assertTrue(activity.videoMode);
        click(activity, R.id.tpb);
        assertTrue(activity.recording);
        // The private recorder field of glRender is read during recording, so the same object can
        // later be checked as released.
        MediaRecorder recorder = ReflectionHelpers.getField(activity.glRender, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The output path starting with the save folder's path shows the video goes where the
        // photos go.
        assertTrue(shadowOf(recorder).getOutputPath().startsWith(activity.getSaveFolder().getPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_video_time).getVisibility());
        assertEquals(View.INVISIBLE, activity.settingsView.getVisibility());
        click(activity, R.id.tpb);
        assertFalse(activity.recording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_video_time).getVisibility());
        assertEquals(View.VISIBLE, activity.settingsView.getVisibility());
        assertEquals(View.VISIBLE, activity.galleryButton.getVisibility());
    }

    /**
     * Pro mode shows one option panel at a time: a scene pick goes to the camera parameters, the
     * preference_scene key and the name caption, and opening white balance hides the scene panel.
     */
    @Test
    public void proModePanelsSetTheCameraOneAtATime() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_more);
        click(activity, R.id.tv_pro_mode);
        click(activity, R.id.ll_scene);
        assertEquals(View.VISIBLE, activity.scenePanel.getVisibility());
        assertEquals(CameraOptionLabels.getLabel("auto"), activity.proModeNameView.getText().toString());
        tapRow(activity.scenePanel, 1);
        // Row 1 of the scene panel maps to index 1 of glController.sceneModes, so the expected
        // value comes from the controller and not from a fixed string.
        String scene = activity.glController.sceneModes.get(1);
        assertEquals(scene, params(activity).getSceneMode());
        assertEquals(scene, prefs.getString("preference_scene", null));
        assertEquals(CameraOptionLabels.getLabel(scene), activity.proModeNameView.getText().toString());
        click(activity, R.id.ll_white_balance);
        assertEquals(View.INVISIBLE, activity.scenePanel.getVisibility());
        assertEquals(View.VISIBLE, activity.whiteBalancePanel.getVisibility());
        click(activity, R.id.cancel_pro_mode);
        assertEquals(View.INVISIBLE, activity.whiteBalancePanel.getVisibility());
        // The cancel button both hides the open panel and leaves pro mode.
        assertFalse(activity.isProMode());
    }

    /**
     * The exposure caption follows the bar on the rear camera, and after a switch it shows the
     * front camera's own compensation, not the rear value.
     */
    @Test
    public void exposureCaptionIsTheValueOfTheOpenedCamera() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_more);
        click(activity, R.id.tv_pro_mode);
        click(activity, R.id.ll_exposure);
        SeekBar bar = activity.exposureBubbleSeekBar;
        bar.setProgress(bar.getProgress() + 2);
        // The listener is called by hand with fromUser true, as a drag would, so the caption
        // updates; two steps up give the caption "1.0".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getProgress(), true);
        assertEquals("1.0", activity.proModeNameView.getText().toString());
        // The second press closes the exposure panel before the camera switch, and the later press
        // reopens it on the front camera.
        click(activity, R.id.ll_exposure);
        // the front camera opens with no compensation
        click(activity, R.id.ib_switch_camera);
        click(activity, R.id.ll_exposure);
        assertEquals(0, params(activity).getExposureCompensation());
        assertEquals("0", activity.proModeNameView.getText().toString());
    }

    /**
     * A filter row, a left swipe, the compare button, the random button and the remove button each
     * change glRender.filterType and the filterActive flag.
     */
    @Test
    public void filterListSwipesRandomCompareAndRemove() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_filter);
        tapRow(activity.filterList, 2);
        assertEquals(FilterType.values()[2], activity.glRender.filterType);
        assertTrue(activity.filterActive);
        assertEquals(View.VISIBLE, activity.removeFilterEffectView.getVisibility());
        // A left swipe of 400 moves from FilterType index 2 to index 3, and the adapter's
        // selection follows the renderer.
        swipe(activity, -400, 0);
        assertEquals(FilterType.values()[3], activity.glRender.filterType);
        assertEquals(3, activity.filterAdapter.selectedPosition);
        // compare: slot 1 draws no filter while pressed, the chosen one again on release
        long down = SystemClock.uptimeMillis();
        // Compare works on the filter chain's slot 1: the down event swaps another object in, and
        // the up event puts the same filterEffect instance back.
        activity.compareButton.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{1, 1}));
        assertNotSame(activity.filterEffect, activity.glRender.filterChain.filters.get(1));
        activity.compareButton.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{1, 1}));
        assertSame(activity.filterEffect, activity.glRender.filterChain.filters.get(1));
        // A random pick keeps a filter active, and removing it resets the type to NONE.
        click(activity, R.id.ib_random_filter);
        assertTrue(activity.filterActive);
        click(activity, R.id.iv_remove_filter);
        assertEquals(FilterType.NONE, activity.glRender.filterType);
        assertFalse(activity.filterActive);
    }

    /**
     * An upward swipe switches to the front camera (id 1), but with the filter panel open a
     * downward swipe only closes the panel and leaves the camera alone.
     */
    @Test
    public void swipeUpSwitchesCameraAndSwipeDownClosesAPanel() {
        CameraPreviewActivity activity = open();
        swipe(activity, 0, -600);
        assertTrue(activity.glRender.frontCamera);
        assertEquals(1, activity.glController.cameraHelper.cameraId);
        click(activity, R.id.ib_filter);
        swipe(activity, 0, 600);
        assertFalse(activity.effectPanelOpen);
        assertTrue(activity.glRender.frontCamera);
    }

    /**
     * Two fingers that pinch and lift at different heights must not be read as a swipe or as a
     * tap, and the gesture state must reset for the next single-finger swipe.
     */
    @Test
    public void pinchReleaseIsNeitherSwipeNorTap() {
        CameraPreviewActivity activity = open();
        View preview = activity.glRootView;
        long down = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{200, 100}));
        // ACTION_POINTER_DOWN is ORed with pointer index 1 shifted by 8, the pointer index shift
        // of MotionEvent, to say the second finger went down.
        preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), new float[]{200, 100}, new float[]{200, 900}));
        // Ten moves, 20 ms apart, bring the first finger from y 100 to 250 and the second from y
        // 900 to 700.
        for (int step = 1; step <= 10; step++) {
            SystemClock.sleep(20);
            preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[]{200, 100 + step * 15}, new float[]{200, 900 - step * 20}));
        }
        // the first finger lifts first, far above where the other one lifts
        preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP, new float[]{200, 250}, new float[]{200, 700}));
        preview.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{200, 700}));
        idle();
        // The camera did not switch, so the 450 px gap between the two lifts was not read as a
        // swipe.
        assertFalse(activity.glRender.frontCamera);
        assertFalse(activity.glController.focusIndicator.shown);
        // the next swipe is read as one
        swipe(activity, 0, -600);
        assertTrue(activity.glRender.frontCamera);
    }

    /**
     * A chosen effect row marks the adapter and the effectActive flag and sets a frame processor,
     * and the drawn program then differs from the one used when no effect is set.
     */
    @Test
    public void effectSetsTheProgramAndResetClearsIt() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_sticker);
        tapRow(activity.effectList, 1);
        // each row shows its thumbnail from assets effects/thumbs/<name>.png
        for (int i = 0; i < activity.effectList.getChildCount(); i++) {
            assertNotNull(((ImageView) activity.effectList.getChildAt(i).findViewById(R.id.effect_thumb_image)).getDrawable());
        }
        assertEquals(1, activity.effectAdapter.selectedPosition);
        assertTrue(activity.effectActive);
        assertNotNull(activity.glRender.frameProcessor);
        // A frame is drawn before the program field is read, since the field is checked only after
        // drawing.
        GlHost.drawFrame(activity.glRootView);
        NoEffectRenderer program = ReflectionHelpers.getField(activity.glRender, "program");
        assertFalse(program instanceof CompositeEffectRenderer);
        // Removing the sticker resets the selection to row 0, and the next frame draws with a
        // CompositeEffectRenderer again.
        click(activity, R.id.iv_remove_sticker);
        assertEquals(0, activity.effectAdapter.selectedPosition);
        assertFalse(activity.effectActive);
        GlHost.drawFrame(activity.glRootView);
        program = ReflectionHelpers.getField(activity.glRender, "program");
        assertTrue(program instanceof CompositeEffectRenderer);
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, so the saved photo can be scanned for the
     * sticker's colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerFromTheListLandsInThePhoto() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_sticker);
        // Tab 2 of the sticker tabs is picked before row 0, so the row comes from that tab's list.
        activity.stickerTabAdapter.select(2);
        tapRow(activity.stickerList, 0);
        assertTrue(activity.hasStickers());
        click(activity, R.id.tpb);
        Bitmap photo = BitmapFactory.decodeFile(photos(activity)[0].getPath());
        int sticker = 0;
        // Every 4th pixel in both directions is sampled, so the count of more than 20 yellow
        // samples stands for about 16 times as many pixels.
        for (int y = 0; y < photo.getHeight(); y += 4) {
            for (int x = 0; x < photo.getWidth(); x += 4) {
                int pixel = photo.getPixel(x, y);
                // sticker_1 is pure yellow; the camera's halves are blue and orange
                if (Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) < 40) {
                    sticker++;
                }
            }
        }
        assertTrue("sticker pixels: " + sticker, sticker > 20);
    }

    /**
     * The mode panel puts the mode filter in chain slot 0 and the vignette in slot 2; while either
     * is on, HDR reads hdr_useless, and turning both off gives hdr_off back.
     */
    @Test
    public void modePanelPutsModeAndVignetteIntoTheChain() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.ib_more);
        click(activity, R.id.tv_mode_2);
        assertTrue(activity.glRender.filterChain.filters.get(0) instanceof SecondModeFilter);
        click(activity, R.id.tv_vignette);
        assertTrue(activity.isVignetteOn());
        assertTrue(activity.glRender.filterChain.filters.get(2) instanceof VignetteFilter);
        // a photo now goes through processCapture, which HDR would skip
        assertEquals("hdr_useless", activity.settingsValues.get(0));
        click(activity, R.id.tv_mode_0);
        // tv_vignette toggles, so this second press turns the vignette off.
        click(activity, R.id.tv_vignette);
        assertEquals("hdr_off", activity.settingsValues.get(0));
    }

    /**
     * A long press on the gallery button opens a review dialog for the last photo; share starts
     * ShareActivity with that path, and delete removes the file and its media store row and closes
     * the dialog.
     */
    @Test
    public void reviewSharesAndDeletesTheLastPhoto() {
        CameraPreviewActivity activity = open();
        click(activity, R.id.tpb);
        String path = photos(activity)[0].getPath();
        activity.galleryButton.performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The extra_output extra must be the exact path of the saved file.
        assertEquals(path, share.getStringExtra("extra_output"));
        activity.galleryButton.performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idle();
        assertFalse(new File(path).exists());
        // The media store is queried by its _data column for the deleted path, and zero rows show
        // the entry went with the file.
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                new String[]{path}, null);
        assertEquals(0, row.getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
