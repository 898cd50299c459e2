/*
 * Runs the camera screen. onCreate looks up every view, attaches the listener objects and
 * adapters, and registers for the app's own broadcasts; onResume and onPause hand the camera back
 * and forth, and onDestroy releases the renderer. Capture state lives in plain fields such as
 * videoMode, recording, filterActive, effectActive, vignetteOn, filterMode and countdownLeft,
 * which the listener classes change through the methods here. Opening any panel first calls
 * closeOverlays, and isOverlayShowing decides whether back, a tap or a swipe closes a panel
 * instead of acting on the camera. Slot 0 of settingsValues holds the HDR state, which
 * updateHdrState recomputes whenever a filter, effect, sticker or vignette changes.
 */
package com.camera.function.main.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.camera.function.main.camera.CameraController;
import com.camera.function.main.debug.log.MessageType;
import com.camera.function.main.effect.DownloadedEffectAdapter;
import com.camera.function.main.effect.EffectAdapter;
import com.camera.function.main.effect.FrameProcessor;
import com.camera.function.main.effect.data.EffectRepository;
import com.camera.function.main.effect.engine.render.composite.CompositeEffectRenderer;
import com.camera.function.main.effect.engine.render.program.EffectRenderer;
import com.camera.function.main.effect.engine.sensor.OrientationSensor;
import com.camera.function.main.filter.base.BaseFilter;
import com.camera.function.main.filter.helper.FilterFactory;
import com.camera.function.main.filter.helper.FilterType;
import com.camera.function.main.glessential.GLRender;
import com.camera.function.main.glessential.GLRootView;
import com.camera.function.main.glessential.PreviewController;
import com.camera.function.main.sticker.StickerView;
import com.camera.function.main.ui.module.TakePhotoButton;
import com.camera.function.main.util.CameraOptionLabels;
import com.camera.function.main.util.StorageHelper;
import com.donkingliang.imagesingleselector.ImageProductionActivity;
import com.s10.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher camera screen: the GL preview with its controller and renderer, the top and bottom
 * controls, the filter, effect and sticker panels, the pro-mode panels and the settings panel.
 * Listeners live in top-level classes of this package, named for what they handle.
 */
public class CameraPreviewActivity extends Activity {
    public GLRootView glRootView;
    /**
     * Built in onCreate over glRootView; its renderer becomes glRender, and its cameraHelper is
     * the CameraController used throughout this class.
     */
    public PreviewController glController;
    public GLRender glRender;
    public PreviewLayoutHelper layoutHelper;
    public StorageHelper storageHelper;
    public OrientationHelper orientationHelper;
    /**
     * Default shared preferences: the timer, each camera side's resolution, the volume key action,
     * the shutter sound and the pro-mode values are read and written here.
     */
    SharedPreferences prefs;

    // capture state
    public boolean videoMode;
    /**
     * Set by startRecording and cleared by resetCaptureMode; while it is set the shutter stops the
     * recording and switchCamera does nothing.
     */
    public boolean recording;
    /**
     * A key into getFlashIconMap; set back to flash_off on every resume and on every camera
     * switch.
     */
    public String flashMode = "flash_off";
    /**
     * True whenever the chosen filter type is anything but NONE; it blocks HDR and shows the
     * compare and remove views.
     */
    public boolean filterActive;
    public boolean beautyActive;
    /**
     * True while a local effect program is queued on the renderer, cleared by clearEffect; it
     * blocks HDR.
     */
    public boolean effectActive;
    /**
     * Set by openBottomPanel and cleared only by hideEffectPanel; the one flag stands for the
     * filter, effect and beauty panels alike.
     */
    public boolean effectPanelOpen;
    boolean vignetteOn;
    /**
     * Index of the selected mode label, 0 to 5; any value other than 0 makes updateHdrState block
     * HDR.
     */
    int filterMode;
    /**
     * Seconds left on the photo timer; 0 means no countdown, which is what isCountdownRunning
     * tests.
     */
    int countdownLeft;
    /**
     * Created on the main thread, so the countdown and clock ticks it runs stay on the UI thread;
     * onDestroy clears all of its callbacks.
     */
    final Handler handler = new Handler();
    final CountdownTick countdownTick = new CountdownTick(this);
    final RecordingClockTick clockTick = new RecordingClockTick(this);
    /**
     * The filter chosen last, kept so stopCompare can put it back into slot 1; null until
     * selectFilter first runs.
     */
    BaseFilter filterEffect;
    MediaActionSound shutterSound;
    /**
     * Holds this activity; it is registered in onCreate and unregistered in onDestroy.
     */
    CameraScreenReceiver receiver;

    // top bar
    public View topControls;
    public ImageButton settingsView;
    public ImageButton flashButton;
    public ImageButton timerView;
    public ImageButton ratioView;
    public ImageButton switchButton;

    // bottom bar
    public TakePhotoButton takePhotoButton;
    public ImageView secondaryTakePhotoButton;
    public ImageView galleryButton;
    View galleryLoading;
    public ImageButton switchVideoButton;
    public ImageButton filterButton;
    public ImageButton beautyButton;
    public ImageButton stickerButton;
    public ImageButton modeSelector;
    public ImageButton compareButton;
    public ImageButton exposureLockButton;
    public ArrayList<String> galleryPaths = new ArrayList<>();

    // messages, countdown and video clock
    TextView countdownView;
    View videoTimeLayout;
    TextView videoTimeView;

    // filter panel
    View filterPanel;
    public SelectableRecyclerView filterList;
    public FilterAdapter filterAdapter;
    public View removeFilterEffectView;

    // effect / sticker panel
    public View effectScrollView;
    public RecyclerView effectList;
    public EffectAdapter effectAdapter;
    public RecyclerView onlineEffectList;
    public DownloadedEffectAdapter downloadedEffectAdapter;
    public RecyclerView stickerList;
    public View stickerEmptyView;
    public TabAdapter stickerTabAdapter;
    public View removeStickerEffectView;
    public View beautyLayout;
    public StickerView stickerView;

    // mode panel ("more")
    View modePanel;
    TextView vignetteView;

    // settings panel
    GridView settingsGrid;
    /**
     * Backs the settings grid through SettingsAdapter: index 0 is hdr_on, hdr_off or hdr_useless,
     * and index 1 is the settings entry.
     */
    public ArrayList<String> settingsValues = new ArrayList<>();
    public SettingsAdapter settingsAdapter;

    // exposure bar shown after a tap focus
    View exposureBar;
    public SeekBar exposureSeekBar;

    // pro mode
    View proModeLayout;
    View cancelProModeView;
    public TextView proModeNameView;
    public View sceneButton;
    public ImageView sceneIcon;
    public RecyclerView scenePanel;
    public TextView sceneLabel;
    public View whiteBalanceButton;
    public ImageView whiteBalanceIcon;
    public RecyclerView whiteBalancePanel;
    public TextView whiteBalanceLabel;
    public View colorButton;
    public ImageView colorIcon;
    public RecyclerView colorPanel;
    public TextView colorLabel;
    public View isoButton;
    public ImageView isoIcon;
    public RecyclerView isoList;
    public TextView isoLabel;
    public View exposureButton;
    public ImageView exposureIcon;
    public BubbleSeekBar exposureBubbleSeekBar;
    public TextView exposureLabel;
    public View focusButton;
    public ImageView focusIcon;
    public RecyclerView focusList;
    public TextView focusLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.storageHelper = new StorageHelper(this);
        this.orientationHelper = new OrientationHelper(this);

        this.glRootView = (GLRootView) findViewById(R.id.gl_root_view);
        // glRender is read from the controller, so it can only be taken after the controller
        // exists.
        this.glController = new PreviewController(this, this.glRootView);
        this.glRender = this.glController.renderer;
        this.layoutHelper = new PreviewLayoutHelper(this);

        // One dispatcher serves the plain buttons listed in clickIds and also the gallery button's
        // long click.
        ScreenButtonListener clicks = new ScreenButtonListener(this);
        this.topControls = findViewById(R.id.top_bar);
        this.settingsView = (ImageButton) findViewById(R.id.ib_setting);
        this.flashButton = (ImageButton) findViewById(R.id.ib_flash);
        this.timerView = (ImageButton) findViewById(R.id.ib_timer);
        this.ratioView = (ImageButton) findViewById(R.id.ib_ratio);
        this.switchButton = (ImageButton) findViewById(R.id.ib_switch_camera);
        this.takePhotoButton = (TakePhotoButton) findViewById(R.id.tpb);
        this.secondaryTakePhotoButton = (ImageView) findViewById(R.id.floating_camera_button);
        this.galleryButton = (ImageView) findViewById(R.id.civ_gallery);
        this.galleryLoading = findViewById(R.id.gallery_loading);
        this.switchVideoButton = (ImageButton) findViewById(R.id.ib_switch_video);
        this.filterButton = (ImageButton) findViewById(R.id.ib_filter);
        this.beautyButton = (ImageButton) findViewById(R.id.ib_beauty);
        this.stickerButton = (ImageButton) findViewById(R.id.ib_sticker);
        this.modeSelector = (ImageButton) findViewById(R.id.ib_more);
        this.compareButton = (ImageButton) findViewById(R.id.ib_compare);
        this.exposureLockButton = (ImageButton) findViewById(R.id.ib_exposure_lock);
        this.countdownView = (TextView) findViewById(R.id.tv_countdown);
        this.videoTimeLayout = findViewById(R.id.ll_video_time);
        this.videoTimeView = (TextView) findViewById(R.id.tv_video_time);
        this.filterPanel = findViewById(R.id.filter_layout);
        this.filterList = (SelectableRecyclerView) findViewById(R.id.filter_list);
        this.removeFilterEffectView = findViewById(R.id.iv_remove_filter);
        this.effectScrollView = findViewById(R.id.effect_layout);
        this.effectList = (RecyclerView) findViewById(R.id.effect_list);
        this.onlineEffectList = (RecyclerView) findViewById(R.id.online_effect_list);
        this.stickerList = (RecyclerView) findViewById(R.id.sticker_list);
        this.stickerEmptyView = findViewById(R.id.iv_sticker_empty);
        this.removeStickerEffectView = findViewById(R.id.iv_remove_sticker);
        this.beautyLayout = findViewById(R.id.beauty_layout);
        this.stickerView = (StickerView) findViewById(R.id.sticker_view);
        this.modePanel = findViewById(R.id.mode_layout);
        this.vignetteView = (TextView) findViewById(R.id.tv_vignette);
        this.settingsGrid = (GridView) findViewById(R.id.settings_grid);
        this.exposureBar = findViewById(R.id.rl_exposure);
        this.exposureSeekBar = (SeekBar) findViewById(R.id.exposure_seek_bar);
        this.proModeLayout = findViewById(R.id.pro_mode);
        this.cancelProModeView = findViewById(R.id.cancel_pro_mode);
        this.proModeNameView = (TextView) findViewById(R.id.tv_pro_mode_name);
        this.sceneButton = findViewById(R.id.ll_scene);
        this.sceneIcon = (ImageView) findViewById(R.id.iv_scene);
        this.scenePanel = (RecyclerView) findViewById(R.id.scene_list);
        this.sceneLabel = (TextView) findViewById(R.id.tv_scene);
        this.whiteBalanceButton = findViewById(R.id.ll_white_balance);
        this.whiteBalanceIcon = (ImageView) findViewById(R.id.iv_white_balance);
        this.whiteBalancePanel = (RecyclerView) findViewById(R.id.white_balance_list);
        this.whiteBalanceLabel = (TextView) findViewById(R.id.tv_white_balance);
        this.colorButton = findViewById(R.id.ll_color);
        this.colorIcon = (ImageView) findViewById(R.id.iv_color);
        this.colorPanel = (RecyclerView) findViewById(R.id.color_list);
        this.colorLabel = (TextView) findViewById(R.id.tv_color);
        this.isoButton = findViewById(R.id.ll_iso);
        this.isoIcon = (ImageView) findViewById(R.id.iv_iso);
        this.isoList = (RecyclerView) findViewById(R.id.iso_list);
        this.isoLabel = (TextView) findViewById(R.id.tv_iso);
        this.exposureButton = findViewById(R.id.ll_exposure);
        this.exposureIcon = (ImageView) findViewById(R.id.iv_exposure);
        this.exposureBubbleSeekBar = (BubbleSeekBar) findViewById(R.id.exposure_bubble_seek_bar);
        this.exposureLabel = (TextView) findViewById(R.id.tv_exposure);
        this.focusButton = findViewById(R.id.ll_focus);
        this.focusIcon = (ImageView) findViewById(R.id.iv_focus);
        this.focusList = (RecyclerView) findViewById(R.id.focus_list);
        this.focusLabel = (TextView) findViewById(R.id.tv_focus);

        // every view that the click dispatcher handles
        int[] clickIds = {R.id.ib_setting, R.id.ib_timer, R.id.ib_ratio, R.id.ib_switch_camera, R.id.tpb,
                R.id.floating_camera_button, R.id.civ_gallery, R.id.ib_filter, R.id.ib_beauty, R.id.ib_sticker,
                R.id.ib_more, R.id.iv_remove_filter, R.id.iv_remove_sticker, R.id.iv_sticker_empty,
                R.id.tv_pro_mode, R.id.tv_vignette, R.id.cancel_pro_mode, R.id.tv_mode_0, R.id.tv_mode_1,
                R.id.tv_mode_2, R.id.tv_mode_3, R.id.tv_mode_4, R.id.tv_mode_5};
        // Each id here must exist in activity_camera_preview; a missing one makes findViewById
        // return null and setOnClickListener throw.
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(clicks);
        }
        this.galleryButton.setOnLongClickListener(clicks);
        // Controls with their own behaviour get dedicated listeners instead of the shared
        // dispatcher.
        this.flashButton.setOnClickListener(new FlashButtonListener(this));
        this.switchVideoButton.setOnClickListener(new CaptureModeListener(this));
        this.takePhotoButton.setPressListener(new ShutterPressListener(this));
        this.compareButton.setOnTouchListener(new CompareTouchListener(this));
        findViewById(R.id.ib_random_filter).setOnClickListener(new RandomFilterListener(this));
        this.exposureLockButton.setOnClickListener(new ExposureLockListener(this));
        this.sceneButton.setOnClickListener(new SceneButtonListener(this, this.prefs));
        this.whiteBalanceButton.setOnClickListener(new WhiteBalanceButtonListener(this, this.prefs));
        this.colorButton.setOnClickListener(new ColorButtonListener(this, this.prefs));
        this.isoButton.setOnClickListener(new IsoButtonListener(this, this.prefs));
        this.exposureButton.setOnClickListener(new ExposureButtonListener(this));
        this.focusButton.setOnClickListener(new FocusButtonListener(this, this.prefs));
        // Swipes, taps and preview size reports from the GL view come back to this activity
        // through these three fields.
        this.glController.gestureListener = new PreviewSwipeListener(this);
        this.glController.touchListener = new TapFocusListener(this);
        this.glController.surfaceSizeListener = new PreviewSizeListener(this);
        // The renderer reports saved recordings through this callback.
        this.glRender.recordCallback = new VideoSavedListener(this);
        // One listener instance is shared by the tap-focus exposure bar, the pro-mode EV bar and
        // the beauty bar.
        ExposureBeautySeekListener seekListener = new ExposureBeautySeekListener(this);
        this.exposureSeekBar.setOnSeekBarChangeListener(seekListener);
        this.exposureBubbleSeekBar.setOnSeekBarChangeListener(seekListener);
        ((SeekBar) findViewById(R.id.beauty_seek_bar)).setOnSeekBarChangeListener(seekListener);

        // filter list
        this.filterAdapter = new FilterAdapter(this, Arrays.asList(FilterType.values()));
        // The adapter is built over FilterType.values() in declaration order, the same order
        // selectFilter uses to find a row index.
        this.filterAdapter.setOnFilterChangeListener(new FilterPickListener(this));
        this.filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.filterList.setAdapter(this.filterAdapter);

        // effect panel: local effects, online stickers and stickers, one list per tab
        EffectPickListener effectListener = new EffectPickListener(this);
        // Both effect lists share effectListener, so selectEffect receives local effects and
        // downloaded stickers alike and tells them apart by the effect's path.
        this.effectAdapter = new EffectAdapter(this, EffectRepository.getEffects());
        this.effectAdapter.setOnEffectChangeListener(effectListener);
        this.effectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.effectList.setAdapter(this.effectAdapter);
        this.downloadedEffectAdapter = new DownloadedEffectAdapter(this);
        this.downloadedEffectAdapter.setOnEffectChangeListener(effectListener);
        this.onlineEffectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.onlineEffectList.setAdapter(this.downloadedEffectAdapter);
        this.stickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.stickerList.setAdapter(new StickerAdapter(this));
        this.stickerTabAdapter = new TabAdapter(this);
        RecyclerView tabs = (RecyclerView) findViewById(R.id.sticker_tabs);
        tabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tabs.setAdapter(this.stickerTabAdapter);

        // pro-mode value lists
        RecyclerView[] optionLists = {this.scenePanel, this.whiteBalancePanel, this.colorPanel, this.isoList, this.focusList};
        // Only layout managers are set here; each list gets an OptionAdapter later, from
        // showOptions, once the open camera's values are known.
        for (RecyclerView list : optionLists) {
            list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }

        // settings panel: slot 0 is the HDR state, slot 1 opens the settings screen
        this.settingsValues.add("hdr_off");
        this.settingsValues.add("settings");
        // The grid reads settingsValues live through the adapter, so later set calls show once
        // observable.notifyChanged runs.
        this.settingsAdapter = new SettingsAdapter(this);
        this.settingsGrid.setAdapter(this.settingsAdapter);
        this.settingsGrid.setOnItemClickListener(new SettingsPanelClickListener(this));

        // CameraApplication registers a separate receiver for start_main_activity; this one
        // handles the restart and local-effect broadcasts for this screen.
        this.receiver = new CameraScreenReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("restart_main_activity");
        filter.addAction("is_select_local_effect");
        registerAppReceiver(this, this.receiver, filter);

        // The click is loaded once here so play can be called right away at capture; the sound is
        // released in onDestroy.
        this.shutterSound = new MediaActionSound();
        this.shutterSound.load(MediaActionSound.SHUTTER_CLICK);
        // The timer icon follows preference_timer as stored from earlier runs.
        updateTimerIcon();
        // the layout helper needs measured views, so it runs after the first layout pass
        findViewById(R.id.camera_root).getViewTreeObserver().addOnGlobalLayoutListener(new FirstLayoutListener(this));
    }

    /**
     * For the app's own broadcasts; from Android 14 on such a receiver must say it is not exported.
     */
    static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The flag variant of registerReceiver exists from API 33 (TIRAMISU); older releases use
        // the plain two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view resumes before the camera is checked, matching onPause, where the view
        // pauses after the camera is released.
        this.glRootView.onResume();
        // the camera was given back in onPause; the GL surface is kept, so it is opened here again
        CameraController controller = this.glController.cameraHelper;
        // Reopens only when a surface texture already exists and the camera is closed; while the
        // texture is still null nothing is reopened here.
        if (controller.surfaceTexture != null && !controller.cameraOpened) {
            this.glController.resetState();
        }
        // Orientation updates run only while the screen is in front; onPause disables them.
        this.orientationHelper.enable();
        // the camera reopens with the flash off
        this.flashMode = "flash_off";
        this.flashButton.setImageResource(R.drawable.ic_flash_off);
        // Flash button visibility depends on the mode and the camera side, either of which may
        // have changed while away.
        updateFlashVisibility();
        // The save folder may have gained or lost photos while the screen was away.
        loadGalleryThumbnail();
    }

    @Override
    protected void onPause() {
        // The countdown tick is removed and the counter reset, so a pending timer does not keep
        // running while the screen is away.
        cancelCountdown();
        // A recording in progress is ended, and the controls are put back to idle, before the
        // camera is released.
        if (this.recording) {
            stopRecording();
        }
        this.orientationHelper.disable();
        // other apps may use the camera while this screen is away
        this.glController.cameraHelper.stopPreview();
        this.glController.cameraHelper.releaseCamera();
        // The GL view pauses after the camera is given back.
        this.glRootView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerAppReceiver call in onCreate.
        unregisterReceiver(this.receiver);
        // Passing null removes every pending callback and message, including the countdown and
        // clock ticks, so none of them runs after the activity is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        this.shutterSound.release();
        // The sensor exists only once selectEffect has created it for a local effect.
        if (this.glRender.orientationSensor != null) {
            this.glRender.orientationSensor.stop();
        }
        // The renderer is released last, after everything that could still post to it has stopped.
        this.glRender.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Taking pictures is the default; a stored value matching none of the three cases
            // falls through to the system's own volume handling.
            String action = this.prefs.getString("preference_volume", "volume_take_pictures");
            if (action.equals("volume_take_pictures")) {
                // In video mode takePhoto starts or stops a recording instead of taking a photo.
                takePhoto();
                return true;
            } else if (action.equals("volume_record_video")) {
                // leaves photo mode first, then each press starts or stops a recording
                if (!this.videoMode) {
                    // performClick runs the photo/video switch's own listener, so the mode changes
                    // exactly as a tap would change it.
                    this.switchVideoButton.performClick();
                }
                takePhoto();
                return true;
            } else if (action.equals("volume_zoom")) {
                // Each press zooms by 0.1, up or down by key; the message shows the ratio the
                // controller reports afterwards.
                this.glController.cameraHelper.zoomBy(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 0.1f : -0.1f);
                showMessage("x " + CameraOptionLabels.formatZoom(this.glController.currentZoomRatio()));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An open panel takes precedence: back closes it and the activity stays.
        if (isOverlayShowing()) {
            closeOverlays();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The shutter: starts or stops a recording in video mode, otherwise takes a photo, after the
     * preference_timer countdown when one is set.
     */
    public void takePhoto() {
        if (this.videoMode) {
            if (!this.recording) {
                startRecording();
            } else {
                stopRecording();
            }
            return;
        }
        // A second press during a countdown is ignored instead of restarting it.
        if (isCountdownRunning()) {
            return;
        }
        // The timer is stored as a string of seconds, one of 0, 3, 5 or 10 when set by cycleTimer;
        // a non-numeric value would throw NumberFormatException here.
        int seconds = Integer.parseInt(this.prefs.getString("preference_timer", "0"));
        if (seconds > 0) {
            this.countdownLeft = seconds;
            this.countdownView.setVisibility(View.VISIBLE);
            // The first tick runs directly on this thread, so the countdown shows at once.
            this.countdownTick.run();
        } else {
            capture();
        }
    }

    /**
     * One photo, or an HDR burst when slot 0 of the settings panel says so.
     */
    void capture() {
        // Without an open camera nothing happens, so a timer that runs out after the camera closed
        // takes no picture.
        if (!this.glController.cameraHelper.cameraOpened) {
            return;
        }
        // The shutter sound is on unless the preference turns it off.
        if (this.prefs.getBoolean("preference_shutter_sound", true)) {
            this.shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
        // Slot 0 is hdr_on only when updateHdrState found nothing blocking and the user then
        // switched it on in the settings grid.
        if (this.settingsValues.get(0).equals("hdr_on")) {
            this.glController.cameraHelper.takeBurst();
        } else {
            this.glController.cameraHelper.takePicture();
        }
    }

    void startRecording() {
        // Recording needs an open camera; otherwise the shutter press in video mode is ignored.
        if (!this.glController.cameraHelper.cameraOpened) {
            return;
        }
        // The renderer starts capturing before the recording flag and shutter icons change.
        this.glController.startCapture();
        this.recording = true;
        this.takePhotoButton.setImageResource(R.drawable.ic_record_end);
        this.secondaryTakePhotoButton.setImageResource(R.drawable.ic_record_end);
        // panels and mode changes wait until the recording ends
        closeOverlays();
        // The mode button stays disabled until stopRecording calls enableMoreButton.
        this.modeSelector.setEnabled(false);
        this.videoTimeLayout.setVisibility(View.VISIBLE);
        // The first clock tick runs at once; resetCaptureMode removes the tick from the handler
        // when the recording ends.
        this.clockTick.run();
    }

    /**
     * Ends a recording from the shutter or when the screen goes away; the mode button comes back too.
     */
    void stopRecording() {
        // The renderer stops first; the mode button and the idle controls are restored afterwards.
        this.glRender.stopRecording();
        enableMoreButton();
        resetCaptureMode(this);
    }

    public void enableMoreButton() {
        this.modeSelector.setEnabled(true);
    }

    /**
     * Puts the recording state back to idle: shutter icons, clock and the top-bar controls that
     * startCapture hid.
     */
    static void resetCaptureMode(CameraPreviewActivity activity) {
        // Callable on any activity instance, as the static form allows; everything it touches is a
        // field of that instance.
        activity.recording = false;
        // Removing the clock tick stops further updates before the clock is reset to 00:00 for the
        // next recording.
        activity.handler.removeCallbacks(activity.clockTick);
        activity.videoTimeLayout.setVisibility(View.GONE);
        activity.videoTimeView.setText("00:00");
        // The idle shutter icon follows the mode: the record icon in video mode, the camera icon
        // otherwise.
        int icon = activity.videoMode ? R.drawable.ic_record : R.drawable.ic_take_photo;
        activity.takePhotoButton.setImageResource(icon);
        activity.secondaryTakePhotoButton.setImageResource(icon);
        activity.settingsView.setVisibility(View.VISIBLE);
        activity.timerView.setVisibility(View.VISIBLE);
        activity.ratioView.setVisibility(View.VISIBLE);
        activity.switchButton.setVisibility(View.VISIBLE);
        activity.galleryButton.setVisibility(View.VISIBLE);
        activity.filterButton.setVisibility(View.VISIBLE);
        // Flash is not simply made visible; updateFlashVisibility applies the mode and camera-side
        // rules.
        activity.updateFlashVisibility();
    }

    /**
     * As the photo/video switch shows it: photos have no flash on the front camera, videos need
     * the torch.
     */
    void updateFlashVisibility() {
        // Example: front camera in photo mode hides the button; in video mode it shows on either
        // side only if the controller reports flash_torch support.
        boolean shown = this.videoMode ? this.glController.supportsFlashMode("flash_torch") : !this.glRender.frontCamera;
        // INVISIBLE rather than GONE, so the hidden button keeps its place in the top bar.
        this.flashButton.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isCountdownRunning() {
        // Zero is the only not-running value; cancelCountdown sets it.
        return this.countdownLeft != 0;
    }

    public void cancelCountdown() {
        // Resets the counter, removes the pending tick and hides the number, in that order, so
        // nothing redraws the countdown afterwards.
        this.countdownLeft = 0;
        this.handler.removeCallbacks(this.countdownTick);
        this.countdownView.setVisibility(View.GONE);
    }

    void cycleTimer() {
        // The cycle order of timer seconds, stored as strings in preference_timer.
        String[] values = {"0", "3", "5", "10"};
        // A stored value not in the array gives index -1, so the next value is "0", off.
        int index = Arrays.asList(values).indexOf(this.prefs.getString("preference_timer", "0"));
        // Wraps after the last entry. Example: "5" is index 2, giving "10"; "10" is index 3, and
        // (3 + 1) % 4 = 0 gives "0".
        String next = values[(index + 1) % values.length];
        this.prefs.edit().putString("preference_timer", next).apply();
        updateTimerIcon();
        // Off shows the timer_off string; any other value shows as seconds, such as "3S".
        showMessage(next.equals("0") ? getString(R.string.timer_off) : next + "S");
    }

    void updateTimerIcon() {
        // Any stored value other than "0" counts as on, including one not in cycleTimer's list.
        boolean on = !this.prefs.getString("preference_timer", "0").equals("0");
        this.timerView.setImageResource(on ? R.drawable.ic_timer_on : R.drawable.ic_timer_off);
    }

    /**
     * Steps the stored resolution through 4x3, 1x1 and full screen, choosing the largest picture
     * size of that ratio, then restarts the preview with it and lays the screen out again.
     */
    void cycleRatio() {
        // Each camera side keeps its own resolution, stored as "width height".
        String key = this.glRender.frontCamera ? "front_camera_resolution" : "rear_camera_resolution";
        // A single space marks no resolution chosen yet, which is read as full screen.
        String stored = this.prefs.getString(key, " ");
        String current = stored.equals(" ") ? "fs" : getAspectRatioFromSize(stored);
        List<String> ratios = Arrays.asList("4x3", "1x1", "fs");
        List<CameraController.Dimension> sizes = this.glController.cameraHelper.getCameraFeatures().pictureSizes;
        // Tries each of the other ratios in turn and ends with the current one on the third step;
        // a ratio with no picture size is skipped. Example: from 4x3 the steps give 1x1, then fs,
        // then 4x3. With no size list the loop does not run.
        for (int step = 1; step <= ratios.size() && sizes != null; step++) {
            String target = ratios.get((ratios.indexOf(current) + step) % ratios.size());
            CameraController.Dimension best = null;
            for (CameraController.Dimension size : sizes) {
                // The picture size is turned into the stored "width height" form so the same ratio
                // test applies to both.
                String ratio = getAspectRatioFromSize(size.width + " " + size.height);
                // Largest by pixel count; among sizes of equal area the first one met is kept.
                if (ratio.equals(target) && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
            if (best != null) {
                // The new size is written synchronously with commit before the preview restarts.
                this.prefs.edit().putString(key, best.width + " " + best.height).commit();
                // the reopened camera's size report (PreviewSizeListener) lays the screen out for
                // the new ratio
                this.glController.resetState();
                // Stops at the first ratio that has a size, so at most one restart happens per
                // call.
                return;
            }
        }
    }

    void switchCamera() {
        // Switching sides during a recording is refused.
        if (this.recording) {
            return;
        }
        // A held exposure lock is released first; unlockExposure toggles the controller's lock and
        // restores the unlocked look.
        if (this.exposureLockButton.isSelected()) {
            unlockExposure();
        }
        // resetState reads this flag, so it must flip before the restart.
        this.glRender.frontCamera = !this.glRender.frontCamera;
        // The new camera starts with the flash off, matching onResume.
        this.flashMode = "flash_off";
        this.flashButton.setImageResource(R.drawable.ic_flash_off);
        // resetState reopens the preview on the side glRender.frontCamera names; its size report
        // (PreviewSizeListener) lays the screen out and shows the exposure lock
        this.glController.resetState();
        // Runs after frontCamera has flipped, so the photo-mode rule uses the new side.
        updateFlashVisibility();
    }

    /**
     * Swipe up (1) and down (2) on the preview: with a panel open they close it, otherwise they
     * switch between the rear and front camera.
     */
    static void handleSwipe(CameraPreviewActivity activity, int direction) {
        // An open panel takes precedence: the swipe only closes it and the camera stays on its
        // side.
        if (activity.isOverlayShowing()) {
            activity.closeOverlays();
        } else {
            activity.switchCamera();
        }
    }

    public boolean isProMode() {
        // Pro mode is on exactly while its layout is visible; showProMode and cancelProMode set
        // that.
        return this.proModeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * True while any panel covers the preview: filters, effects, the mode or settings panel, or a
     * pro-mode value list.
     */
    public boolean isOverlayShowing() {
        // proModeNameView stands for the pro-mode value lists, since hideAllProPanels makes it
        // INVISIBLE; the tap-focus exposure bar does not count as a panel.
        return this.effectPanelOpen || this.modePanel.getVisibility() == View.VISIBLE
                || this.settingsGrid.getVisibility() == View.VISIBLE || this.proModeNameView.getVisibility() == View.VISIBLE;
    }

    void closeOverlays() {
        // hideEffectPanel also brings back the bottom controls, so it runs only when a bottom
        // panel is open.
        if (this.effectPanelOpen) {
            hideEffectPanel();
        }
        this.modePanel.setVisibility(View.GONE);
        this.settingsGrid.setVisibility(View.GONE);
        // Only the pro-mode value lists close; the pro-mode layout itself stays.
        hideAllProPanels();
    }

    void hideAllProPanels() {
        hideScenePanel();
        hideWhiteBalancePanel();
        hideColorPanel();
        hideIsoPanel();
        hideExposurePanel();
        hideFocusPanel();
        // INVISIBLE, so isOverlayShowing stops counting a pro-mode list as open.
        this.proModeNameView.setVisibility(View.INVISIBLE);
    }

    // ---- filters ----

    void showFilterPanel() {
        // openBottomPanel closes every other panel before this one shows.
        openBottomPanel(this.filterPanel);
        this.filterList.setVisibility(View.VISIBLE);
        // The remove view offers itself only while a filter is active.
        this.removeFilterEffectView.setVisibility(this.filterActive ? View.VISIBLE : View.INVISIBLE);
        // Scrolls the strip to the row that is currently selected.
        this.filterList.select(this.filterAdapter.selectedPosition);
    }

    /**
     * Applies a chosen filter: the renderer's slot 1, the highlighted row, the filter button and the
     * remove/compare views.
     */
    void selectFilter(FilterType type) {
        // The position in FilterType.values(), the order the adapter was built with, so the index
        // matches the row.
        int index = Arrays.asList(FilterType.values()).indexOf(type);
        // The renderer gets the type; a separate instance from FilterFactory is kept for
        // stopCompare to put back.
        this.glRender.setFilterType(type);
        this.applyFilterEffect(FilterFactory.create(type));
        this.filterAdapter.setSelectedPosition(index);
        this.filterList.select(index);
        // NONE counts as no filter, so choosing it hides the compare and remove views and may
        // unblock HDR.
        this.filterActive = type != FilterType.NONE;
        this.removeFilterEffectView.setVisibility(this.filterActive ? View.VISIBLE : View.INVISIBLE);
        // The effect and sticker remove view is hidden here; updateEffectPanel shows it again when
        // that panel opens.
        this.removeStickerEffectView.setVisibility(View.INVISIBLE);
        this.filterButton.setImageResource(this.filterActive ? R.drawable.selector_filter_slt : R.drawable.selector_filter);
        this.compareButton.setVisibility(this.filterActive ? View.VISIBLE : View.INVISIBLE);
        // A filter change can block or unblock HDR.
        updateHdrState();
    }

    /**
     * Keeps the chosen filter, which compare puts back into the preview on release.
     */
    public void applyFilterEffect(BaseFilter filter) {
        this.filterEffect = filter;
    }

    /**
     * While compare is pressed slot 1 of the preview chain draws no filter; the filter type stays,
     * so a photo taken meanwhile is still filtered.
     */
    static void startCompare(CameraPreviewActivity activity) {
        // Slot 1 of the renderer's chain is the filter's place; a NONE filter takes it while
        // compare is held.
        activity.glRender.filterChain.replaceFilter(FilterFactory.create(FilterType.NONE), 1);
    }

    static void stopCompare(CameraPreviewActivity activity) {
        // filterEffect is null until selectFilter runs; then nothing is put back.
        if (activity.filterEffect != null) {
            activity.glRender.filterChain.replaceFilter(activity.filterEffect, 1);
        }
    }

    // ---- effects, stickers, beauty ----

    /**
     * Opens the bottom panel of effects and stickers on its first tab.
     */
    static void updateEffectPanel(CameraPreviewActivity activity) {
        // The panel opens through openBottomPanel, which first closes every other panel.
        activity.openBottomPanel(activity.effectScrollView);
        // Shows when there is an effect or a sticker to remove.
        activity.removeStickerEffectView.setVisibility(activity.effectActive || activity.hasStickers() ? View.VISIBLE : View.INVISIBLE);
    }

    public void hideEffectPanel() {
        // One call hides all three bottom panels, since the flag does not say which one is open.
        this.effectPanelOpen = false;
        this.filterPanel.setVisibility(View.GONE);
        // INVISIBLE, matching showFilterPanel, which makes the strip VISIBLE again.
        this.filterList.setVisibility(View.INVISIBLE);
        this.effectScrollView.setVisibility(View.GONE);
        this.beautyLayout.setVisibility(View.INVISIBLE);
        setBottomControlsVisible(true);
    }

    void showBeautyPanel() {
        // The beauty panel opens through the same path as the filter and effect panels.
        openBottomPanel(this.beautyLayout);
    }

    /**
     * The filter, effect and beauty panels take the place of the bottom controls, one at a time.
     */
    void openBottomPanel(View panel) {
        // closeOverlays runs while effectPanelOpen still describes the old panel, so that panel is
        // hidden before the flag is set for the new one.
        closeOverlays();
        this.effectPanelOpen = true;
        panel.setVisibility(View.VISIBLE);
        // The panel takes the place of the bottom controls; hideEffectPanel brings them back.
        setBottomControlsVisible(false);
    }

    void setBottomControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        // INVISIBLE keeps the controls' space, so the bottom layout does not shift.
        findViewById(R.id.ll_bottom_controls).setVisibility(visibility);
    }

    public boolean hasStickers() {
        // False while the view has not been looked up or holds no sticker.
        return this.stickerView != null && this.stickerView.getBank().size() > 0;
    }

    /**
     * An effect from either list. An online sticker (it has a downloaded file) goes onto the
     * sticker view; a local effect gets the frame processor and its program on the GL thread.
     */
    void selectEffect(EffectRepository.Effect effect) {
        // A non-null path marks an online sticker from the downloaded list, not a local effect.
        if (effect.path != null) {
            // decodeFile returns null when the file is missing or not an image; then nothing is
            // added.
            Bitmap bitmap = BitmapFactory.decodeFile(effect.path);
            if (bitmap != null) {
                addSticker(bitmap);
            }
            return;
        }
        // The local list's "none" entry clears the current effect instead of loading one.
        if (effect.name.equals("none")) {
            clearEffect();
            return;
        }
        // Created under glRender.lock, the renderer's own lock, and only once; later effects reuse
        // the same processor.
        synchronized (this.glRender.lock) {
            if (this.glRender.frameProcessor == null) {
                this.glRender.frameProcessor = new FrameProcessor(this, this.glRender);
            }
        }
        // The sensor is made and started on the first local effect only; onDestroy stops it.
        if (this.glRender.orientationSensor == null) {
            this.glRender.orientationSensor = new OrientationSensor(this);
            this.glRender.orientationSensor.start();
        }
        this.effectActive = true;
        // Command 2 carries the effect's renderer from EffectRenderer.forEffect; it is queued on
        // glRender, and a render is then requested.
        this.glRender.enqueueCommand(2, EffectRenderer.forEffect(effect.name), null);
        this.glRootView.requestRender();
        this.removeStickerEffectView.setVisibility(View.VISIBLE);
        // An effect blocks HDR.
        updateHdrState();
    }

    /**
     * Back to the plain program; sent as "is_select_local_effect" when the local list is reset.
     */
    void clearEffect() {
        // Only when an effect is on: a plain CompositeEffectRenderer replaces it through the same
        // command 2.
        if (this.effectActive) {
            this.effectActive = false;
            this.glRender.enqueueCommand(2, new CompositeEffectRenderer(), null);
            this.glRootView.requestRender();
        }
        // The remove view stays while stickers remain to be removed.
        this.removeStickerEffectView.setVisibility(hasStickers() ? View.VISIBLE : View.INVISIBLE);
        updateHdrState();
    }

    /**
     * A sticker from either list onto the sticker view over the preview.
     */
    void addSticker(Bitmap bitmap) {
        // The sticker is centred using the sticker view's current size, at most half its width,
        // and is drawn above earlier stickers.
        this.stickerView.addSticker(bitmap);
        this.stickerView.show();
        this.removeStickerEffectView.setVisibility(View.VISIBLE);
        // A sticker blocks HDR.
        updateHdrState();
    }

    public boolean isVignetteOn() {
        return this.vignetteOn;
    }

    void clearStickers() {
        // The remove view stays only while an effect is still on.
        this.stickerView.clear();
        this.removeStickerEffectView.setVisibility(this.effectActive ? View.VISIBLE : View.INVISIBLE);
        updateHdrState();
    }

    void setVignette(boolean on) {
        // The flag feeds updateHdrState; the renderer applies the vignette itself.
        this.vignetteOn = on;
        this.glRender.setVignetteEnabled(on);
        this.vignetteView.setSelected(on);
        updateHdrState();
    }

    void setMode(int mode) {
        // Any value other than 0 blocks HDR once updateHdrState runs next.
        this.filterMode = mode;
        this.glRender.setFilterMode(this, mode);
        // Exactly one of the six labels is selected, the one at index mode; a value outside 0 to 5
        // leaves all of them unselected.
        int[] ids = {R.id.tv_mode_0, R.id.tv_mode_1, R.id.tv_mode_2, R.id.tv_mode_3, R.id.tv_mode_4, R.id.tv_mode_5};
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setSelected(i == mode);
        }
    }

    // ---- HDR and settings panel ----

    /**
     * HDR merges an exposure burst, which needs exposure compensation.
     */
    public boolean supportsHdr() {
        // The controller reports whether exposure compensation is supported.
        return this.glController.exposureSupported;
    }

    /**
     * HDR photos are saved without filters, effects, stickers or vignette, so with any of them on
     * (or in video mode) slot 0 becomes "hdr_useless"; when they are all off it comes back as off.
     */
    public void updateHdrState() {
        // The value before the update decides whether an unblocked state returns to hdr_off.
        String hdr = this.settingsValues.get(0);
        // Example: with a filter on, slot 0 becomes hdr_useless; once the filter is removed and
        // nothing else blocks, it becomes hdr_off, not hdr_on, so HDR must be switched on again.
        boolean blocked = this.videoMode || !supportsHdr() || this.filterActive || this.effectActive
                || hasStickers() || this.vignetteOn || this.filterMode != 0;
        if (blocked) {
            this.settingsValues.set(0, "hdr_useless");
        } else if (hdr.equals("hdr_useless")) {
            this.settingsValues.set(0, "hdr_off");
        }
        // The grid redraws from settingsValues through the adapter's observable.
        this.settingsAdapter.observable.notifyChanged();
    }

    void toggleSettingsPanel() {
        // Visibility is read before closeOverlays hides the grid, so a second tap closes the grid
        // instead of reopening it.
        boolean show = this.settingsGrid.getVisibility() != View.VISIBLE;
        closeOverlays();
        if (show) {
            // HDR is recomputed before the grid shows, so slot 0 is current when drawn.
            updateHdrState();
            this.settingsGrid.setVisibility(View.VISIBLE);
        }
    }

    void onSettingsItem(int position) {
        // Slot 0 is the HDR toggle; any other position opens the settings screen.
        if (position == 0) {
            String hdr = this.settingsValues.get(0);
            // While blocked, a tap only explains why and leaves the value as it is.
            if (hdr.equals("hdr_useless")) {
                showMessage(getString(R.string.hdr_unavailable));
            } else {
                // Flips between on and off.
                this.settingsValues.set(0, hdr.equals("hdr_on") ? "hdr_off" : "hdr_on");
                this.settingsAdapter.observable.notifyChanged();
            }
        } else {
            // The grid hides before the settings screen starts.
            this.settingsGrid.setVisibility(View.GONE);
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    // ---- flash, exposure ----

    static Map<String, Integer> getFlashIconMap() {
        // A new map on each call.
        Map<String, Integer> icons = new HashMap<>();
        icons.put("flash_off", R.drawable.ic_flash_off);
        icons.put("flash_auto", R.drawable.ic_flash_auto);
        icons.put("flash_on", R.drawable.ic_flash_on);
        // The torch shares the flash-on icon.
        icons.put("flash_torch", R.drawable.ic_flash_on);
        return icons;
    }

    public boolean isExposureBarVisible() {
        return this.exposureBar.getVisibility() == View.VISIBLE;
    }

    public void hideExposureBar() {
        // INVISIBLE keeps the bar's space in the layout.
        this.exposureBar.setVisibility(View.INVISIBLE);
    }

    public void unlockExposure() {
        // Back to the unlocked look; the tap-focus bar shows again, since adjustment is allowed.
        this.exposureLockButton.setImageResource(R.drawable.exposure_unlocked);
        this.exposureLockButton.setSelected(false);
        this.exposureSeekBar.setVisibility(View.VISIBLE);
        // toggleExposureLock flips the controller's state, so callers use this only while the lock
        // button is selected, as switchCamera checks.
        this.glController.toggleExposureLock();
        showMessage(getString(R.string.exposure_unlock));
    }

    /**
     * A tap on the preview: closes an open panel, otherwise focuses and meters at the tap and
     * shows the focus indicator and, on the rear camera, the exposure bar.
     */
    void focusAt(float x, float y) {
        // A tap with a panel open only closes the panel.
        if (isOverlayShowing()) {
            closeOverlays();
            return;
        }
        CameraController controller = this.glController.cameraHelper;
        // No focus without an open camera.
        if (!controller.cameraOpened) {
            return;
        }
        // view pixels back to the driver's -1000..1000 space
        this.glController.updateMatrix();
        // focusMatrix goes from the driver's space to view pixels, so its inverse takes the tap
        // back into the driver's space.
        Matrix inverse = new Matrix();
        this.glController.focusMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Clamped to ±900 so the 200-wide square around the point stays inside -1000 to 1000.
        // Example: a tap mapping to (980, -50) gives cx 900 and an area of 800..1000 by -150..50.
        int cx = Math.max(-900, Math.min(900, (int) point[0]));
        int cy = Math.max(-900, Math.min(900, (int) point[1]));
        controller.focusAt(new Rect(cx - 100, cy - 100, cx + 100, cy + 100));
        // The indicator is drawn at the tap in view pixels, not at the mapped point.
        this.glController.focusIndicator.showAt(x, y);
        this.glController.startFocus();
        // The exposure bar is offered only on the rear camera, with compensation supported and the
        // exposure not locked.
        if (!this.glRender.frontCamera && this.glController.exposureSupported && !this.exposureLockButton.isSelected()) {
            this.exposureBar.setVisibility(View.VISIBLE);
        }
    }

    // ---- pro mode ----

    void showProMode() {
        // Other panels close before the pro-mode layout shows.
        closeOverlays();
        this.proModeLayout.setVisibility(View.VISIBLE);
        this.cancelProModeView.setVisibility(View.VISIBLE);
        // The layout helper repositions the video time after pro mode's visibility changes.
        this.layoutHelper.updateVideoTimeLayout();
    }

    void cancelProMode() {
        // Lists close first, then the layout hides.
        hideAllProPanels();
        this.proModeLayout.setVisibility(View.INVISIBLE);
        this.cancelProModeView.setVisibility(View.INVISIBLE);
        this.layoutHelper.updateVideoTimeLayout();
    }

    public void hideScenePanel() {
        hideProPanel(this.sceneButton, this.sceneIcon, R.drawable.ic_scene, this.scenePanel, this.sceneLabel);
    }

    public void hideWhiteBalancePanel() {
        hideProPanel(this.whiteBalanceButton, this.whiteBalanceIcon, R.drawable.ic_white_balance, this.whiteBalancePanel, this.whiteBalanceLabel);
    }

    public void hideColorPanel() {
        hideProPanel(this.colorButton, this.colorIcon, R.drawable.ic_color, this.colorPanel, this.colorLabel);
    }

    public void hideIsoPanel() {
        hideProPanel(this.isoButton, this.isoIcon, R.drawable.ic_iso, this.isoList, this.isoLabel);
    }

    public void hideExposurePanel() {
        // The exposure "list" is the EV seek bar.
        hideProPanel(this.exposureButton, this.exposureIcon, R.drawable.ic_exposure_btn, this.exposureBubbleSeekBar, this.exposureLabel);
    }

    public void hideFocusPanel() {
        hideProPanel(this.focusButton, this.focusIcon, R.drawable.ic_focus, this.focusList, this.focusLabel);
    }

    /**
     * Puts a pro-mode button back to its unselected look and hides its value list.
     */
    void hideProPanel(View button, ImageView icon, int iconId, View panel, TextView label) {
        // Deselects the button, restores its plain icon, hides its list and whitens its label.
        button.setSelected(false);
        icon.setImageResource(iconId);
        panel.setVisibility(View.INVISIBLE);
        label.setTextColor(Color.WHITE);
    }

    /**
     * Runs a panel's fill action on the UI thread once the camera's lists are known.
     */
    public void runProModeAction(Runnable action) {
        // Without an open camera the lists are unknown, so the action is dropped, not deferred.
        if (this.glController.cameraHelper.cameraOpened) {
            runOnUiThread(action);
        }
    }

    /**
     * A value picked in a pro-mode list: set on the camera, stored, and shown by name.
     */
    void onProModeValue(String key, String value) {
        CameraController controller = this.glController.cameraHelper;
        // Each key sends the value to its own camera setter.
        switch (key) {
            case "preference_scene":
                controller.setSceneMode(value);
                break;
            case "preference_white_balance":
                controller.setWhiteBalance(value);
                break;
            case "preference_color":
                controller.setColorEffect(value);
                break;
            case "preference_iso":
                controller.setIso(value);
                break;
            case "preference_focus_mode":
                // Focus mode goes through the preview controller instead of CameraController.
                this.glController.setFocusModeByName(value, true, false);
                break;
            default:
                // Unknown keys return before anything is stored or shown.
                return;
        }
        // Stored so showOptions highlights this value the next time the list opens.
        this.prefs.edit().putString(key, value).apply();
        this.proModeNameView.setText(optionLabel(key, value));
    }

    /**
     * The shown name of a pro-mode value: focus modes without their "focus_mode_" prefix, no colour
     * effect as "standard".
     */
    static String optionLabel(String key, String value) {
        // substring(11) drops the eleven characters of "focus_mode_"; example: focus_mode_auto
        // becomes auto.
        String name = key.equals("preference_focus_mode") ? value.substring(11) : value;
        // "none" reads as standard; any other name goes to CameraOptionLabels as it is.
        return CameraOptionLabels.getLabel(name.equals("none") ? "standard" : name);
    }

    /**
     * Fills a pro-mode list with the camera's values, the stored one (or the fallback) highlighted.
     */
    void showOptions(RecyclerView list, String key, List<String> values, String fallback) {
        // The stored value, or the fallback when none is stored, is highlighted; a null value list
        // shows empty.
        list.setAdapter(new OptionAdapter(this, key, values, this.prefs.getString(key, fallback)));
    }

    /**
     * Fill actions for runProModeAction, one per pro-mode list; each reads the values gathered for
     * the open camera.
     */
    final class SceneEffect implements Runnable {
        @Override
        public void run() {
            CameraPreviewActivity.this.showOptions(CameraPreviewActivity.this.scenePanel, "preference_scene",
                    CameraPreviewActivity.this.glController.sceneModes, "auto");
        }
    }

    final class WhiteBalanceEffect implements Runnable {
        @Override
        public void run() {
            CameraPreviewActivity.this.showOptions(CameraPreviewActivity.this.whiteBalancePanel, "preference_white_balance",
                    CameraPreviewActivity.this.glController.whiteBalances, "auto");
        }
    }

    final class ColorEffect implements Runnable {
        @Override
        public void run() {
            CameraPreviewActivity.this.showOptions(CameraPreviewActivity.this.colorPanel, "preference_color",
                    CameraPreviewActivity.this.glController.colorEffects, "none");
        }
    }

    final class IsoEffect implements Runnable {
        @Override
        public void run() {
            // ISO values come from the camera's features rather than from the preview controller.
            CameraPreviewActivity.this.showOptions(CameraPreviewActivity.this.isoList, "preference_iso",
                    CameraPreviewActivity.this.glController.cameraHelper.getCameraFeatures().isoValues, "auto");
        }
    }

    /**
     * The exposure bar covers the camera's compensation range; its value is in EV steps.
     */
    final class ExposureEffect implements Runnable {
        @Override
        public void run() {
            // The range and step come from the camera's features.
            CameraController.CameraFeatures features = CameraPreviewActivity.this.glController.cameraHelper.getCameraFeatures();
            // The bar starts at the camera's present compensation index.
            CameraPreviewActivity.this.exposureBubbleSeekBar.setRange(features.minExposure, features.maxExposure,
                    features.exposureStep, CameraPreviewActivity.this.glController.cameraHelper.camera.getParameters().getExposureCompensation());
        }
    }

    final class FocusEffect implements Runnable {
        @Override
        public void run() {
            // Auto focus is highlighted when no focus mode is stored.
            CameraPreviewActivity.this.showOptions(CameraPreviewActivity.this.focusList, "preference_focus_mode",
                    CameraPreviewActivity.this.glController.focusModes, "focus_mode_auto");
        }
    }

    // ---- messages, gallery ----

    public void showMessage(String message) {
        // Shown through the preview controller with no title.
        this.glController.showMessage(null, message);
    }

    /**
     * GLRender's failure messages; every kind shows as the same toast.
     */
    public void showOverlayMessage(MessageType type, String message) {
        showMessage(message);
    }

    public void setGalleryLoading(final boolean loading) {
        // runOnUiThread lets callers on any thread use this; on the UI thread it runs at once.
        runOnUiThread(() -> this.galleryLoading.setVisibility(loading ? View.VISIBLE : View.GONE));
    }

    /**
     * A new photo or video was saved: the thumbnail shows it and the gallery reloads.
     */
    public void setGalleryThumbnail(Bitmap bitmap) {
        // Shows the bitmap first, then tells the gallery to reload.
        this.galleryButton.setImageBitmap(bitmap);
        notifyGalleryChanged();
    }

    void notifyGalleryChanged() {
        // Both a stored flag and a broadcast: the flag stays set for a later reader, and the
        // broadcast reaches receivers registered now.
        this.prefs.edit().putBoolean("is_reload_image_from_sdcard", true).apply();
        sendBroadcast(new Intent("reload_image_from_sdcard"));
    }

    public File getSaveFolder() {
        // The folder comes from the path that storageHelper holds.
        return StorageHelper.getSaveFolder(this.storageHelper.getSavePath());
    }

    /**
     * The newest photo of the save folder, or null when it has none.
     */
    File newestPhoto() {
        // listFiles returns null when the folder is missing or unreadable; then the result stays
        // null.
        File[] files = getSaveFolder().listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // Extensions are compared in lower case; >= lets a later file in the listing win a
                // tie in modification time.
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                        && (newest == null || file.lastModified() >= newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }

    void loadGalleryThumbnail() {
        File newest = newestPhoto();
        if (newest == null) {
            this.galleryButton.setImageResource(R.drawable.ic_gallery_empty);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of width and height, 1/64 of the pixels; example: 4000x3000 gives
        // 500x375, enough for the thumbnail.
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(newest.getAbsolutePath(), options);
        // A failed decode leaves whatever thumbnail was shown before.
        if (bitmap != null) {
            this.galleryButton.setImageBitmap(bitmap);
        }
    }

    void openGallery() {
        // The gallery opens on the save folder.
        ImageProductionActivity.start(this, getSaveFolder().getAbsolutePath());
    }

    void showLastPhoto() {
        // Posted to the UI thread, so it can be called from any thread.
        runOnUiThread(new LastPhotoReview(this));
    }

    /**
     * "4x3", "1x1" or "fs" for a stored "width height" resolution.
     */
    static String getAspectRatioFromSize(String size) {
        // Expects "width height"; a string with no space throws on parts[1], and a non-number
        // throws NumberFormatException.
        String[] parts = size.split(" ");
        float ratio = Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
        // Tolerance 0.01 either way, in both orientations. Example: 1920 1080 is 1.778, giving fs;
        // 4000 3000 and 3000 4000 give 4x3.
        if (Math.abs(ratio - 1.0f) < 0.01f) {
            return "1x1";
        } else if (Math.abs(ratio - 4.0f / 3.0f) < 0.01f || Math.abs(ratio - 3.0f / 4.0f) < 0.01f) {
            return "4x3";
        }
        return "fs";
    }

    static String getVideoAspectRatio(String videoSize) {
        // video_size_vga maps to 4x3; any key other than these two gives fs.
        if (videoSize.equals("video_size_1_1")) {
            return "1x1";
        } else if (videoSize.equals("video_size_vga")) {
            return "4x3";
        }
        return "fs";
    }

    /**
     * Follows the device orientation in steps of 90 degrees and turns the control icons to match.
     */
    public static final class OrientationHelper extends OrientationEventListener {
        final CameraPreviewActivity activity;
        public int orientation;

        OrientationHelper(CameraPreviewActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // Unknown orientation, as when the device lies flat, keeps the last value.
            if (degrees == ORIENTATION_UNKNOWN) {
                return;
            }
            // Rounds to the nearest multiple of 90 and wraps 360 to 0. Example: 44 gives 0, 46
            // gives 90, and 350 gives 360 then 0.
            int rounded = ((degrees + 45) / 90 * 90) % 360;
            // Acts only on a change of quadrant, so icons are not re-animated on every sensor
            // event.
            if (rounded != this.orientation) {
                this.orientation = rounded;
                // The camera controller receives the rounded angle as deviceOrientation.
                this.activity.glController.cameraHelper.deviceOrientation = rounded;
                View[] icons = {this.activity.settingsView, this.activity.flashButton, this.activity.timerView,
                        this.activity.ratioView, this.activity.switchButton, this.activity.galleryButton,
                        this.activity.switchVideoButton};
                for (View icon : icons) {
                    // Icons turn opposite to the device so they stay upright.
                    PreviewLayoutHelper.animateRotation(icon, -rounded);
                }
            }
        }
    }

    /**
     * The filter strip; select scrolls the given row into view.
     */
    public static final class SelectableRecyclerView extends RecyclerView {
        public SelectableRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void select(int position) {
            // Only scrolls; the adapter draws the highlight itself.
            scrollToPosition(position);
        }
    }

    /**
     * The pro-mode exposure bar: a seek bar over the camera's compensation indices whose value
     * reads in EV.
     */
    public static final class BubbleSeekBar extends SeekBar {
        int minIndex;
        /**
         * Stays 1.0 until setRange runs.
         */
        float step = 1.0f;

        public BubbleSeekBar(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * SeekBar progress starts at 0, so the range is shifted by min. Example: min -12, max 12,
         * current 0 gives max 24 and progress 12.
         */
        void setRange(int min, int max, float step, int current) {
            this.minIndex = min;
            this.step = step;
            setMax(max - min);
            setProgress(current - min);
        }

        public int getIndex() {
            // Undoes the shift back to the camera's compensation index.
            return getProgress() + this.minIndex;
        }

        public float getProgressFloat() {
            // Rounded to one decimal. Example: index -3 at step 0.333 gives -0.999, round(-9.99)
            // is -10, so -1.0.
            return Math.round(getIndex() * this.step * 10.0f) / 10.0f;
        }
    }

    /**
     * The quick settings grid; notifyChanged on observable redraws it.
     */
    public static final class SettingsAdapter implements ListAdapter {
        /**
         * The grid registers its observer here, so notifyChanged on this observable refreshes it.
         */
        public final DataSetObservable observable = new DataSetObservable();
        final CameraPreviewActivity activity;

        SettingsAdapter(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused; otherwise one is inflated from settings_item_layout.
            TextView view = convertView != null ? (TextView) convertView
                    : (TextView) View.inflate(this.activity, R.layout.settings_item_layout, null);
            String value = this.activity.settingsValues.get(position);
            int text;
            int icon;
            // The three HDR states map to their own text and icon; any other value, such as
            // "settings", gets the settings entry.
            switch (value) {
                case "hdr_on":
                    text = R.string.hdr_on;
                    icon = R.drawable.ic_hdr_on;
                    break;
                case "hdr_off":
                    text = R.string.hdr_off;
                    icon = R.drawable.ic_hdr_off;
                    break;
                case "hdr_useless":
                    text = R.string.hdr_useless;
                    icon = R.drawable.ic_hdr_useless;
                    break;
                default:
                    text = R.string.settings;
                    icon = R.drawable.ic_settings;
                    break;
            }
            view.setText(text);
            view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            return view;
        }

        @Override
        public int getCount() {
            return this.activity.settingsValues.size();
        }

        @Override
        public Object getItem(int position) {
            return this.activity.settingsValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions; the list keeps its two slots in place and only their values
            // change.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            this.observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.observable.unregisterObserver(observer);
        }
    }

    /**
     * Text rows of one pro-mode list: the camera's values by label, the stored one highlighted.
     */
    static final class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final CameraPreviewActivity activity;
        final String key;
        final List<String> values;
        String selected;

        OptionAdapter(CameraPreviewActivity activity, String key, List<String> values, String selected) {
            this.activity = activity;
            this.key = key;
            // A null value list from the camera becomes empty instead of failing in getItemCount.
            this.values = values != null ? values : new ArrayList<String>();
            this.selected = selected;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(this.activity, R.layout.option_item_layout, null);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final String value = this.values.get(position);
            TextView text = (TextView) holder.itemView;
            text.setText(optionLabel(this.key, value));
            // The selected value shows in the primary colour, the others in white.
            text.setTextColor(value.equals(this.selected) ? this.activity.getResources().getColor(R.color.primary_color) : Color.WHITE);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight moves to the tapped row, the value is applied and stored, then
                    // every row rebinds to repaint its colour.
                    OptionAdapter.this.selected = value;
                    OptionAdapter.this.activity.onProModeValue(OptionAdapter.this.key, value);
                    OptionAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.values.size();
        }
    }

    /**
     * Tabs of the effect panel: 0 local effects, 1 online stickers, 2 stickers. select shows the
     * tab's list.
     */
    public static final class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Tab order 0, 1, 2 matches the lists that select shows.
         */
        static final int[] NAMES = {R.string.tab_effects, R.string.tab_online, R.string.tab_stickers};
        final CameraPreviewActivity activity;
        int selected;

        TabAdapter(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        /**
         * Only the chosen tab's list is VISIBLE; INVISIBLE keeps the others' space.
         */
        public void select(int position) {
            this.selected = position;
            this.activity.effectList.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            this.activity.onlineEffectList.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
            this.activity.stickerList.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
            // Rebinds the tabs so the highlight moves to the chosen one.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(View.inflate(this.activity, R.layout.option_item_layout, null)) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView text = (TextView) holder.itemView;
            text.setText(NAMES[position]);
            text.setTextColor(position == this.selected ? this.activity.getResources().getColor(R.color.primary_color) : Color.WHITE);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the bound row, captured when the listener was set.
                    TabAdapter.this.select(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return NAMES.length;
        }
    }

    /**
     * The sticker list: a tap puts the sticker on the sticker view over the preview.
     */
    static final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The built-in stickers, in row order.
         */
        static final int[] STICKERS = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4};
        final CameraPreviewActivity activity;

        StickerAdapter(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(View.inflate(this.activity, R.layout.sticker_item_layout, null)) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageView image = (ImageView) holder.itemView;
            image.setImageResource(STICKERS[position]);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraPreviewActivity activity = StickerAdapter.this.activity;
                    // Decoded from resources on every tap, so each tap adds a new sticker even for
                    // the same image.
                    activity.addSticker(BitmapFactory.decodeResource(activity.getResources(), STICKERS[position]));
                }
            });
        }

        @Override
        public int getItemCount() {
            return STICKERS.length;
        }
    }
}
