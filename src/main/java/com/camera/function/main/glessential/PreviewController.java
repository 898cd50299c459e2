/*
 * Ties a GL camera preview to touch gestures, focus, exposure, zoom and video recording. The
 * constructor wires the GLRootView, the CanvasView overlay, a CameraController and a GLRender
 * together: the controller asks for redraws through RenderRequestListener, and its preview size
 * arrives through ViewSizeListener, which resizes both views on the UI thread and then notifies
 * surfaceSizeListener. Touches pass through a ScaleGestureDetector for pinch zoom and then become
 * swipes for gestureListener or taps for touchListener. Focus work runs through focusState,
 * focusIndex and focusPending: startFocus switches to auto mode and starts an auto-focus,
 * setFocusState records the result and schedules a return to the selected mode, and setFocusIndex
 * resets all of it when the mode changes. startCapture records either straight from the camera
 * with MediaRecorder or, when an effect is active, through the MediaOutput encoders.
 */
package com.camera.function.main.glessential;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.camera.function.main.camera.CameraController;
import com.camera.function.main.encoder.AudioEncoder;
import com.camera.function.main.media.MediaOutput;
import com.camera.function.main.media.MediaSaver;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.CanvasView;
import com.camera.function.main.ui.FocusIndicator;
import com.camera.function.main.ui.ToastBoxer;
import com.camera.function.main.ui.TouchState;
import com.camera.function.main.util.CameraOptionLabels;
import com.camera.function.main.util.FileNameUtil;
import com.camera.function.main.util.ScreenUtil;
import com.camera.function.main.util.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class PreviewController
{
    public boolean autoFocusEnabled = true;
    public int cameraId;
    /**
     * Wall-clock milliseconds stamped by startCapture when a recording is requested.
     */
    public long startTime;
    public CameraController cameraHelper;
    /**
     * Filled by updateMatrix to map camera driver focus coordinates, -1000 to 1000 on each axis,
     * into preview view pixels.
     */
    public Matrix focusMatrix = new Matrix();
    /**
     * The activity that hosts the preview.
     */
    public CameraPreviewActivity activity;
    public int previewWidth;
    public int previewHeight;
    public CanvasView canvasView;
    /**
     * Focus result code: 0 while an auto-focus started by startFocus is running, 1 on success, 2
     * on failure and 3 when idle or reset; isFocusSuccessful and isFocusFailed read it.
     */
    public int focusState = 3;
    /**
     * Milliseconds when the last focus result was recorded, or -1 while a new auto-focus is under
     * way.
     */
    public long focusTime = -1L;
    /**
     * Bound to the looper of the thread that builds this controller; it delays the focus-mode
     * restore posted by setFocusState.
     */
    private final Handler handler = new Handler();
    public TouchReleaseListener touchListener;
    /**
     * Set during a pinch so the finger release that ends it is not read as a swipe or a tap.
     */
    boolean scaling;
    public Matrix touchMatrix = new Matrix();
    /**
     * True if the focus mode was switched to auto for a touch focus and should be restored afterwards.
     */
    boolean focusPending;
    public boolean zooming;
    /**
     * Volatile so a value written on one thread is seen by readers on another.
     */
    public volatile int captureState = 0;
    /**
     * Time when the last auto-focus was started.
     */
    public long lastFocusTime = -1L;
    public ScaleGestureDetector scaleDetector;
    /**
     * Position of the last single-finger press, the start point for swipe and tap distances.
     */
    float downX;
    float downY;
    public List<Camera.Size> previewSizes;
    public boolean mirror;
    public int previewFps;
    /**
     * Zoom ratios in hundredths, indexed by the controller's zoomIndex; in currentZoomRatio an
     * entry of 250 becomes 2.5.
     */
    public List<Integer> zoomSteps;
    public List<String> colorEffects;
    public List<String> whiteBalances;
    public List<String> flashModes;

    /**
     * Index into focusModes for the current focus mode being used.
     */
    public int focusIndex = -1;
    /**
     * The message shown last, cancelled before the next one so messages replace each other instead
     * of queueing.
     */
    Toast toast;
    public boolean recording;

    public GLRootView glView;
    public GLRender renderer;
    public FocusIndicator focusIndicator;

    /**
     * When set and the camera cannot start an auto-focus, startFocus counts the request as an
     * immediate success; resetFocusAreas clears it.
     */
    public boolean autoFocusPending;
    public List<String> focusModes;
    public boolean exposureSupported;
    public boolean exposureLockSupported;
    public List<String> flashModeList;
    public int exposureIndex;
    public SurfaceSizeListener surfaceSizeListener;
    /**
     * The restore of the selected focus mode posted by setFocusState, kept so cancelPendingFocus
     * can remove it from the handler.
     */
    Runnable focusRunnable;
    public boolean sceneChanged;
    public List<String> sceneModes;
    public boolean exposureLocked;
    private final TouchState uiState;
    public float zoomFactor;
    public int videoSizeIndex;
    public int videoSizeFront;
    /**
     * Latest frame data, replaced as a whole array by FrameDataListener.
     */
    public CameraController.FrameData[] frames;

    /**
     * Builds the views and camera objects and wires their callbacks; it has to run on the UI
     * thread because it adds canvasView to the activity's preview container.
     */
    public PreviewController(CameraPreviewActivity activity, GLRootView glView)
    {
        this.glView = glView;

        this.activity = activity;
        this.canvasView = new CanvasView(activity, this);
        this.uiState = new TouchState();

        // The overlay stays hidden until the first preview size arrives, when the size listener
        // makes it visible.
        canvasView.setVisibility(View.INVISIBLE);
        FrameLayout container = (FrameLayout) activity.findViewById(com.s10.camera.R.id.preview);

        focusIndicator = new FocusIndicator(activity);
        container.addView(canvasView);

        // OpenGL ES 2.0 context
        this.glView.setEGLContextClientVersion(2);

        // The controller reaches the renderer through cameraHelper.renderer, which is assigned as
        // the last step of this constructor.
        cameraHelper = new CameraController(this.activity);
        // With RENDERMODE_WHEN_DIRTY set below, a frame is drawn only when this callback asks the
        // view for one.
        cameraHelper.renderRequestListener = new RenderRequestListener()
        {
            @Override
            public final void onRenderRequested()
            {
                PreviewController.this.glView.requestRender();
            }
        };

        cameraHelper.viewSizeListener = new ViewSizeListener()
        {
            @Override
            public final void onViewSize(final int width, final int height)
            {
                // The view changes are posted to the UI thread, where Android requires them,
                // whatever thread reports the size.
                PreviewController.this.activity.runOnUiThread(new Runnable()
                {

                    @Override

                    public final void run()
                    {
                        GLRootView rootView = PreviewController.this.glView;
                        // A negative size throws before any field changes; a zero height is not
                        // rejected and makes aspectRatio infinite.
                        if (width < 0 || height < 0)
                        {
                            throw new IllegalArgumentException("Size cannot be negative.");
                        }
                        rootView.viewWidth = width;
                        rootView.viewHeight = height;
                        // aspectRatio is width over height, so a portrait 1080 by 1920 preview
                        // gives 0.5625, whose inverse is 1.778.
                        rootView.aspectRatio = (double) rootView.viewWidth / rootView.viewHeight;
                        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        // a 16:9 preview on a taller screen is cropped at the sides
                        boolean cropped = false;
                        // Only a preview whose height to width is within 0.05 of 16:9 is compared
                        // with the screen; the ratio is inverted here because aspectRatio is
                        // stored as width over height.
                        if (Math.abs(1.0 / rootView.aspectRatio - 1.7777777910232544) < 0.05)
                        {
                            Activity rootActivity = (Activity) rootView.context;
                            if (rootActivity != null)
                            {
                                int screenHeight = ScreenUtil.getScreenHeight(rootActivity);
                                int screenWidth = ScreenUtil.getScreenWidth(rootActivity);
                                // Cropping applies when the screen is taller than 16:9 by more
                                // than 0.05. For a 1080 by 2340 screen the ratio is 2.167, the
                                // preview drawn at full screen height is 2340 times 0.5625, about
                                // 1316 pixels wide, and (236) halved gives an offset of 118 pixels
                                // on each side.
                                if ((double) screenHeight / screenWidth - 1.7777777910232544 > 0.05)
                                {
                                    rootView.cropOffset = (int) (screenHeight * rootView.aspectRatio - screenWidth) / 2;
                                    cropped = true;
                                }
                            }
                        }
                        // The offset listener is called on both paths, with zero when not cropped,
                        // so an offset from an earlier size is always replaced.
                        if (cropped)
                        {
                            rootView.cropped = true;
                            if (rootView.offsetListener != null)
                            {
                                rootView.offsetListener.onOffsetChanged(rootView.cropOffset);
                            }
                        }
                        else
                        {
                            rootView.cropped = false;
                            if (rootView.offsetListener != null)
                            {
                                rootView.offsetListener.onOffsetChanged(0);
                            }
                        }
                        rootView.requestLayout();

                        // The overlay gets the same size so that anything drawn on it lines up
                        // with the GL preview.
                        CanvasView overlay = canvasView;
                        if (width < 0 || height < 0)
                        {
                            throw new IllegalArgumentException("Size cannot be negative.");
                        }
                        overlay.viewWidth = width;
                        overlay.viewHeight = height;
                        overlay.aspectRatio = (double) overlay.viewWidth / overlay.viewHeight;
                        overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        overlay.requestLayout();

                        canvasView.setVisibility(View.VISIBLE);

                        // The listener receives the GL view's size from its last completed layout,
                        // since requestLayout above only schedules a new pass.
                        if (surfaceSizeListener != null)
                        {
                            surfaceSizeListener.onSurfaceSize(PreviewController.this.glView.getWidth(),
                                    PreviewController.this.glView.getHeight());
                        }
                    }
                });
            }
        };

        // Pinch gestures drive zoom; the touch listener below feeds every event to this detector
        // before its own swipe and tap handling.
        this.scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener()
        {

            @Override
            public final boolean onScale(ScaleGestureDetector detector)
            {
                float scale = detector.getScaleFactor(); // get gesture scale as floating point
                // The release that ends the pinch clears this flag.
                scaling = true;

                // The gesture factor becomes a relative step: a spread giving 1.1 zooms in by 0.1,
                // a pinch giving 0.9 zooms out by 0.1.
                cameraHelper.zoomBy(scale - 1.0f);

                // The ratio is read back from zoomSteps after the controller has moved its
                // zoomIndex, so the message shows the zoom actually reached.
                PreviewController.this.activity.showMessage("x " + CameraOptionLabels.formatZoom(currentZoomRatio()));

                // Returning true tells the detector the step was used, so the next factor is
                // measured from this event instead of from the start of the gesture.
                return true;
            }

            @Override
            public final boolean onScaleBegin(ScaleGestureDetector detector)
            {
                // The gesture has to be accepted here for onScale to be called at all.
                return true;
            }

            @Override
            public final void onScaleEnd(ScaleGestureDetector detector)
            {
            }
        });

        // The renderer and the touch code share the same controller instance; the renderer is
        // handed back to that controller at the end of the constructor.
        renderer = new GLRender(activity, this.cameraHelper);
        // the renderer's own requestRender (asked for by the frame processor) goes to this view
        renderer.glView = glView;

        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        glView.setClickable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Keeps the EGL context across pause where the API level offers it, so GL resources
            // need not be rebuilt on resume.
            glView.setPreserveEGLContextOnPause(true);
        }
        glView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View v, MotionEvent event)
            {
                // Defaults to consuming the event; only a single-finger tap returns false further
                // down.
                boolean performed = true;
                if (scaleDetector != null)
                {
                    // The detector sees every event, including the release, so it can tell when a
                    // pinch begins and ends.
                    scaleDetector.onTouchEvent(event);
                }
                if (event.getAction() != MotionEvent.ACTION_UP)
                {
                    // Only a single-finger press sets the start point; moves and extra fingers
                    // leave it alone.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)// DOWN action
                        {
                            downX = event.getX();
                            downY = event.getY();
                        }
                    }
                }
                else
                {
                    // the release that ends a pinch is neither a swipe nor a tap
                    if (scaling)
                    {
                        // Cleared on the release itself, so the next gesture starts unflagged.
                        scaling = false;
                        return performed;
                    }

                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    float distanceSquared = dx * dx + dy * dy;
                    DisplayMetrics outMetrics = PreviewController.this.activity.getResources().getDisplayMetrics();
                    float density = outMetrics.density; // Logical density of the display, the density scale factor to a logical pixel
                    // All thresholds are multiples of 31 dp rounded to pixels: on a density 3.0
                    // screen a tap must stay within 93.5 pixels, a vertical swipe needs more than
                    // 372.5 and a horizontal swipe more than 279.5.
                    float TAP_DISTANCE_THRESHOLD = 31.0f * density + 0.5f;//tap distance threshold
                    float VERTICAL_SLIDE_THRESHOLD = 31.0f * density * 4.0f + 0.5f;//vertical swipe threshold
                    float HORIZONTAL_SLIDE_THRESHOLD = density * 31.0f * 3.0f + 0.5f;//horizontal swipe threshold

                    // Vertical movement is tested first, so a diagonal drag long enough on both
                    // axes is reported as an up or down swipe; screen y grows downward, so a
                    // positive dy is a swipe down.
                    if (dy > 0)
                    {
                        if (dy > VERTICAL_SLIDE_THRESHOLD)
                        {
                            if (gestureListener != null)
                            { gestureListener.onSwipeDown(); }
                            return performed;
                        }
                    }
                    else
                    {
                        if (-dy > VERTICAL_SLIDE_THRESHOLD)
                        {
                            if (gestureListener != null)
                            { gestureListener.onSwipeUp(); }
                            return performed;
                        }
                    }

                    // Example on a density 3.0 screen: dx 300 and dy -100 fails the vertical test
                    // at 100 pixels, then exceeds 279.5 and becomes a right swipe.
                    if (dx > 0)
                    {
                        if (dx > HORIZONTAL_SLIDE_THRESHOLD)
                        {
                            if (gestureListener != null)
                            { gestureListener.onSwipeRight(); }
                            return performed;
                        }
                    }
                    else
                    {
                        if (-dx > HORIZONTAL_SLIDE_THRESHOLD)
                        {
                            if (gestureListener != null)
                            { gestureListener.onSwipeLeft(); }
                            return performed;
                        }
                    }

                    // A release farther than the tap distance but short of every swipe threshold
                    // is consumed without any action.
                    if (!(distanceSquared > TAP_DISTANCE_THRESHOLD * TAP_DISTANCE_THRESHOLD))
                    {
                        // The tap is forwarded only when no pinch is in progress and a release
                        // listener is set.
                        if (scaleDetector != null && !scaleDetector.isInProgress() && touchListener != null
                                && event.getAction() == MotionEvent.ACTION_UP)
                        {
                            touchListener.onTouchRelease(event);
                        }
                        if (event.getPointerCount() == 1)
                        {
                            // Returning false for a single-finger tap lets the view's own touch
                            // handling run, which is where click and long-click listeners are
                            // reached.
                            performed = false;
                        }
                    }
                }

                return performed;
            }
        });
        glView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (scaleDetector.isInProgress())
                {
                }
            }
        });
        glView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public final boolean onLongClick(View v)
            {
                if (scaleDetector.isInProgress())
                {
                }
                return true;
            }
        });
        // Completes the two-way link, so the controller can read the renderer as resetState does
        // for frontCamera.
        cameraHelper.renderer = renderer;
    }

    /**
     * Starts recording to a new file: through MediaRecorder when no effect is active, otherwise through the
     * GL encoders.
     */
    public final void startCapture()
    {
        // Stamped before any setup, so it marks the request rather than the moment recording
        // actually began.
        this.startTime = System.currentTimeMillis();
        GLRender render = this.renderer;
        try
        {
            // The file goes in the activity's chosen save folder, or in a DCIM subfolder when the
            // renderer has no activity; the file name comes from FileNameUtil.
            if (render.activity != null)
            {
                render.videoPath = StorageHelper.getSaveFolder(render.activity.storageHelper.getSavePath())
                        .getAbsolutePath() + FileNameUtil.videoFileName();
            }
            else
            {
                render.videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + "/Selfie Camera" + FileNameUtil.videoFileName();
            }
            // neither MediaRecorder nor MediaMuxer creates a missing save folder
            new File(render.videoPath).getParentFile().mkdirs();
            if (render.activity != null)
            {
                // The camera records straight to MediaRecorder only when filter, beauty, stickers,
                // effect and vignette are all off; any one of them selects the MediaOutput encoder
                // path in the else branch.
                if (!render.activity.filterActive && !render.activity.beautyActive
                        && !render.activity.hasStickers() && !render.activity.effectActive
                        && !render.activity.isVignetteOn())
                {
                    // Seven controls are hidden on this path; the encoder path hides four of them.
                    CameraPreviewActivity previewActivity = render.activity;
                    if (previewActivity.settingsView != null)
                    {
                        previewActivity.settingsView.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.flashButton != null)
                    {
                        previewActivity.flashButton.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.timerView != null)
                    {
                        previewActivity.timerView.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.ratioView != null)
                    {
                        previewActivity.ratioView.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.switchButton != null)
                    {
                        previewActivity.switchButton.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.galleryButton != null)
                    {
                        previewActivity.galleryButton.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.filterButton != null)
                    {
                        previewActivity.filterButton.setVisibility(View.INVISIBLE);
                    }
                    int orientation = render.activity.orientationHelper.orientation;
                    Camera camera = render.cameraHolder.camera;
                    // MediaRecorder can take the camera only after this process's Camera object
                    // has been unlocked.
                    camera.unlock();
                    if (render.recorder == null)
                    {
                        render.recorder = new MediaRecorder();
                    }
                    // The recorder is reused across recordings, and reset returns it to its idle
                    // state so it can be configured again.
                    render.recorder.reset();
                    render.recorder.setCamera(camera);
                    // Sources are set before the profile, because setProfile needs them and then
                    // sets the output format and encoders.
                    render.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    render.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    if (render.frontCamera)
                    {
                        // The front camera defaults to video_size_hd and the rear to
                        // video_size_fhd; every branch falls back to QUALITY_HIGH when the wanted
                        // profile is missing.
                        String videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext())
                                .getString("front_camera_video_size", "video_size_hd");
                        if (videoSize != null)
                        {
                            if (videoSize.equals("video_size_fhd"))
                            {
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_1080P));
                                }
                                else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                                }
                                // setVideoSize after setProfile overrides the profile's frame
                                // size, and it is applied only when GLRender.isPreviewSize accepts
                                // that size; otherwise the profile's own size stays.
                                if (GLRender.isPreviewSize(1920, 1080))
                                {
                                    render.recorder.setVideoSize(1920, 1080);
                                }
                            }
                            else if (videoSize.equals("video_size_1_1"))
                            {
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
                                }
                                else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                                }
                                // The square option uses the 720p profile for bitrate and encoders
                                // together with a 1440 by 1440 frame.
                                if (GLRender.isPreviewSize(1440, 1440))
                                {
                                    render.recorder.setVideoSize(1440, 1440);
                                }
                            }
                            else if (videoSize.equals("video_size_hd"))
                            {
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
                                }
                                else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                                }
                                if (GLRender.isPreviewSize(1280, 720))
                                {
                                    render.recorder.setVideoSize(1280, 720);
                                }
                            }
                            else if (videoSize.equals("video_size_vga"))
                            {
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
                                }
                                else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                                }
                                if (GLRender.isPreviewSize(640, 480))
                                {
                                    render.recorder.setVideoSize(640, 480);
                                }
                            }
                        }
                        else
                        {
                            // A null preference takes the same path as the front camera's default,
                            // video_size_hd.
                            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                            {
                                render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
                            }
                            else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                            {
                                render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                            }
                            if (GLRender.isPreviewSize(1280, 720))
                            {
                                render.recorder.setVideoSize(1280, 720);
                            }
                        }
                    }
                    else
                    {
                        String videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext())
                                .getString("rear_camera_video_size", "video_size_fhd");
                        if (videoSize != null)
                        {
                            if (videoSize.equals("video_size_fhd"))
                            {
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_1080P));
                                }
                                else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                                }
                                if (GLRender.isPreviewSize(1920, 1080))
                                {
                                    render.recorder.setVideoSize(1920, 1080);
                                }
                            }
                            else if (videoSize.equals("video_size_1_1"))
                            {
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
                                }
                                else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                                }
                                if (GLRender.isPreviewSize(1440, 1440))
                                {
                                    render.recorder.setVideoSize(1440, 1440);
                                }
                            }
                            else if (videoSize.equals("video_size_hd"))
                            {
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
                                }
                                else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                                }
                                if (GLRender.isPreviewSize(1280, 720))
                                {
                                    render.recorder.setVideoSize(1280, 720);
                                }
                            }
                            else if (videoSize.equals("video_size_vga"))
                            {
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
                                }
                                else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                                {
                                    render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                                }
                                if (GLRender.isPreviewSize(640, 480))
                                {
                                    render.recorder.setVideoSize(640, 480);
                                }
                            }
                        }
                        else
                        {
                            // A null preference takes the same path as the rear camera's default,
                            // video_size_fhd.
                            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
                            {
                                render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_1080P));
                            }
                            else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                            {
                                render.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                            }
                            if (GLRender.isPreviewSize(1920, 1080))
                            {
                                render.recorder.setVideoSize(1920, 1080);
                            }
                        }
                    }
                    // The output file is set after the profile, which has already fixed the
                    // container format.
                    render.recorder.setOutputFile(render.videoPath);
                    // The hint combines device orientation with the camera direction: the front
                    // camera maps 0, 90, 180 and 270 to 270, 180, 90 and 0, the rear camera to 90,
                    // 180, 270 and 0. Any other orientation sets no hint.
                    if (render.frontCamera)
                    {
                        switch (orientation)
                        {
                            case 0:
                                render.recorder.setOrientationHint(270);
                                break;
                            case 90:
                                render.recorder.setOrientationHint(180);
                                break;
                            case 180:
                                render.recorder.setOrientationHint(90);
                                break;
                            case 270:
                                render.recorder.setOrientationHint(0);
                                break;
                            default:
                                break;
                        }
                    }
                    else
                    {
                        switch (orientation)
                        {
                            case 0:
                                render.recorder.setOrientationHint(90);
                                break;
                            case 90:
                                render.recorder.setOrientationHint(180);
                                break;
                            case 180:
                                render.recorder.setOrientationHint(270);
                                break;
                            case 270:
                                render.recorder.setOrientationHint(0);
                                break;
                            default:
                                break;
                        }
                    }
                    // prepare must come before start; an IOException from prepare is caught below.
                    render.recorder.prepare();
                    render.recorder.start();
                }
                else
                {
                    CameraPreviewActivity previewActivity = render.activity;
                    if (previewActivity.settingsView != null)
                    {
                        previewActivity.settingsView.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.flashButton != null)
                    {
                        previewActivity.flashButton.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.timerView != null)
                    {
                        previewActivity.timerView.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.ratioView != null)
                    {
                        previewActivity.ratioView.setVisibility(View.INVISIBLE);
                    }
                    // A new pipeline is built for each recording, writing to the path chosen
                    // above.
                    render.pipeline = new MediaOutput(render.videoPath);
                    // Both encoders are built around the pipeline and the renderer's
                    // recorderListener; the pipeline's videoEncoder and audioEncoder fields are
                    // read afterwards.
                    new MediaSaver(render.pipeline, render.recorderListener, render.frontCamera);
                    new AudioEncoder(render.pipeline, render.recorderListener);
                    MediaOutput preparedMuxer = render.pipeline;
                    // Each encoder present is prepared before either one starts recording.
                    if (preparedMuxer.videoEncoder != null)
                    {
                        preparedMuxer.videoEncoder.prepare();
                    }
                    if (preparedMuxer.audioEncoder != null)
                    {
                        preparedMuxer.audioEncoder.prepare();
                    }
                    MediaOutput startedMuxer = render.pipeline;
                    if (startedMuxer.videoEncoder != null)
                    {
                        startedMuxer.videoEncoder.startRecording();
                    }
                    if (startedMuxer.audioEncoder != null)
                    {
                        startedMuxer.audioEncoder.startRecording();
                    }
                }
            }
        }
        catch (IOException exception)
        {
            // The exception is only printed; the method returns normally either way.
            exception.printStackTrace();
        }
    }

    /**
     * With cancelled true the state goes back to idle (3), success is ignored and focusTime is left
     * alone. Otherwise the state becomes 1 or 2 and the result time is stamped.
     */
    public final void setFocusState(boolean success, boolean cancelled)
    {
        if (cancelled)
        {
            this.focusState = 3;
        }
        else
        {
            this.focusState = (success) ? 1 : 2;
            this.focusTime = System.currentTimeMillis();
        }

        // A restore is scheduled only while a focus mode is selected and the camera currently runs
        // in auto, the mode startFocus switches to for a touch focus.
        if (this.currentFocusMode() != null && this.cameraHelper.getFocusMode().equals("focus_mode_auto"))
        {
            // restore the selected focus mode after a touch focus
            this.focusRunnable = new Runnable()
            {
                @Override
                public final void run()
                {
                    focusRunnable = null;
                    PreviewController controller = PreviewController.this;
                    String focus_mode = controller.currentFocusMode();
                    // After three seconds the selected mode is put back only if it still differs
                    // from the camera's, continuous-picture focus is supported and the switch came
                    // from startFocus, as focusPending shows.
                    if (controller.cameraHelper != null && focus_mode != null
                            && !controller.cameraHelper.getFocusMode().equals(focus_mode)
                            && controller.supportsFocusMode("focus_mode_continuous_picture")
                            && controller.focusPending)
                    {
                        controller.focusPending = false;
                        // Any running auto-focus is cancelled and the state reset to idle before
                        // the mode changes.
                        controller.cameraHelper.cancelAutoFocus();
                        controller.focusState = 3;
                        try
                        {
                            controller.cameraHelper.setFocusMode(focus_mode);
                        }
                        catch (RuntimeException exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                }
            };
            // Each call stores its runnable in focusRunnable, which is what cancelPendingFocus
            // removes.
            this.handler.postDelayed(this.focusRunnable, 3000L);
        }

        // With mirror set, a completed focus is followed by cancelAutoFocus; a cancelled one is
        // not.
        if ((this.mirror) && (!cancelled) && (this.cameraHelper != null))
        {
            this.cameraHelper.cancelAutoFocus();
        }
    }

    /**
     * Draws multi-line white text on a rounded translucent box centred in its canvas; showMessage
     * uses it as a custom Toast view.
     */
    final class TextOverlayView extends View
    {
        private final Paint paint = new Paint();
        private final Rect textBounds = new Rect();
        private final Rect tempBounds = new Rect();
        private final RectF background = new RectF();
        final int offset_y_dp;
        /**
         * The message split at newlines, one entry per drawn line.
         */
        String[] text;

        public TextOverlayView(String text, Context context, int offset_y)
        {
            super(context);

            this.offset_y_dp = offset_y;
            this.text = text.split("\n");
        }

        @Override
        protected final void onDraw(Canvas canvas)
        {
            // Without an activity, dp values are drawn as raw pixels.
            float scale = (PreviewController.this.activity != null) ? PreviewController.this.activity.getResources().getDisplayMetrics().density
                    : 1.0f;

            this.paint.setTextSize(14.0f * scale + 0.5f); // convert dps to pixels
            this.paint.setShadowLayer(1.0f, 0.0f, 1.0f, 0xff000000);
            boolean firstLine = true;
            // The union of every line's bounds gives the widest horizontal extent of the text.
            for (String line : this.text)
            {
                this.paint.getTextBounds(line, 0, line.length(), tempBounds);
                if (firstLine == true)
                {
                    firstLine = false;
                    this.textBounds.set(this.tempBounds);
                }
                else
                {
                    this.textBounds.top = Math.min(this.tempBounds.top, this.textBounds.top);
                    this.textBounds.bottom = Math.max(this.tempBounds.bottom, this.textBounds.bottom);
                    this.textBounds.left = Math.min(this.tempBounds.left, this.textBounds.left);
                    this.textBounds.right = Math.max(this.tempBounds.right, this.textBounds.right);
                }
            }
            this.paint.getTextBounds("Ap", 0, 2, this.tempBounds); // to include ascent and descent!
            this.textBounds.top = this.tempBounds.top;
            this.textBounds.bottom = this.tempBounds.bottom;

            // The box grows by half the extra lines on each side: three lines of height 20 add 20
            // above and 20 below, 60 pixels in all, centred on the canvas middle.
            int line_height = this.textBounds.bottom - this.textBounds.top;
            this.textBounds.bottom += (this.text.length - 1) * line_height / 2;
            this.textBounds.top -= (this.text.length - 1) * line_height / 2;

            int padding = (int) (14.0f * scale + 0.5f); // convert dps to pixels
            int offset_y = (int) (this.offset_y_dp * scale + 0.5f); // convert dps to pixels
            canvas.save();
            // Text is centred horizontally; the box adds padding on every side and is shifted down
            // by offset_y.
            this.background.left = canvas.getWidth() / 2 - this.textBounds.width() / 2
                    + this.textBounds.left - padding;
            this.background.top = canvas.getHeight() / 2 + this.textBounds.top - padding + offset_y;
            this.background.right = canvas.getWidth() / 2 - this.textBounds.width() / 2
                    + this.textBounds.right + padding;
            this.background.bottom = canvas.getHeight() / 2 + this.textBounds.bottom + padding
                    + offset_y;
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.getResources().getColor(com.s10.camera.R.color.translucent60_background));
            float radius = 8.0f * scale + 0.5f; // convert dps to pixels
            canvas.drawRoundRect(this.background, radius, radius, this.paint);
            this.paint.setColor(0xffffffff);
            // The first baseline is raised by half the extra lines; with three lines of height 20
            // it starts 20 above centre and steps down 20 per line.
            int ypos = canvas.getHeight() / 2 + offset_y - (this.text.length - 1) * line_height / 2;
            for (String line : this.text)
            {
                canvas.drawText(line, canvas.getWidth() / 2 - this.textBounds.width() / 2, ypos, this.paint);
                ypos += line_height;
            }
            canvas.restore();
        }
    }

    /**
     * Shows the text as a short toast on the UI thread, replacing any message still on screen.
     */
    public final void showMessage(final ToastBoxer clear_toast_id, final String message)
    {
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                if (toast != null)
                {
                    toast.cancel();
                }
                toast = new Toast(activity);
                toast.setView(new TextOverlayView(message, activity, 0));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Rebuilds focusMatrix as mirror, then sensor rotation, then scale and translation. It reads
     * the view size, camera facing and sensor orientation at call time, so the matrix is out of
     * date once any of them changes.
     */
    public final void updateMatrix()
    {
        this.focusMatrix.reset();
        // Need mirror for front camera
        boolean mirror = this.renderer.frontCamera;
        // The front camera is flipped on the y axis before rotation.
        this.focusMatrix.setScale(1, mirror ? -1 : 1);
        int previewOrientation = this.cameraHelper.sensorOrientation;
        this.focusMatrix.postRotate(previewOrientation);
        // Camera driver coordinates range from (-1000, 1000).
        // UI coordinates range from (0, width) and (0, height).
        this.focusMatrix.postScale(this.glView.getWidth() / 2000f, this.glView.getHeight() / 2000f);
        // Example with no mirror and no rotation on a 1080 by 1440 view: driver point (-1000,
        // -1000) scales to (-540, -720) and translates to (0, 0), while (1000, 1000) lands at
        // (1080, 1440).
        this.focusMatrix.postTranslate(this.glView.getWidth() / 2f, this.glView.getHeight() / 2f);
    }

    /**
     * Discards frame data, for when no frames need to be kept.
     */
    public final class NoopFrameDataListener implements CameraController.FrameDataCallback
    {
        @Override
        public final void onFrameData(CameraController.FrameData[] frameData)
        {
        }
    }

    /**
     * Keeps the latest frame data delivered by the controller.
     */
    public final class FrameDataListener implements CameraController.FrameDataCallback
    {
        @Override
        public final void onFrameData(CameraController.FrameData[] frameData)
        {
            // References are copied into a new array so a caller reusing its own array does not
            // change frames; the FrameData objects themselves are shared.
            frames = new CameraController.FrameData[frameData.length];
            System.arraycopy(frameData, 0, frames, 0, frameData.length);
        }
    }

    public final boolean isFocusSuccessful()
    {
        return this.focusState == 1;
    }

    public final boolean isFocusFailed()
    {
        return this.focusState == 2;
    }

    /**
     * Any lock shown from the previous mode is cleared first. A lock callback is installed only
     * for continuous-picture focus outside video mode; in every other case with a controller the
     * callback is removed.
     */
    public final void updateFocusListener()
    {
        if (this.focusLocked)
        {
            this.focusLocked = false;
            this.focusIndicator.setLocked(false);
        }
        String focus_mode = (this.focusIndex != -1) ? this.focusModes.get(this.focusIndex) : null;
        boolean contFocus = (focus_mode != null)
                && (focus_mode.equals("focus_mode_continuous_picture"));
        if ((this.cameraHelper != null) && (contFocus) && (!this.activity.videoMode))
        {
            this.cameraHelper.setFocusCallback(new CameraController.FocusListener()
            {

                @Override
                public final void onFocusChanged(boolean locked)
                {
                    // The indicator changes only when the locked state actually changes.
                    if (locked != focusLocked)
                    {
                        focusLocked = locked;
                        focusIndicator.setLocked(locked);
                    }
                }
            });
        }
        else if (this.cameraHelper != null)
        {
            this.cameraHelper.setFocusCallback(null);
        }
    }

    /**
     * Whether continuous focus last reported a lock, mirrored on the focus indicator.
     */
    public boolean focusLocked;

    /**
     * Returns false when no focus modes were loaded.
     */
    final boolean supportsFocusMode(String value)
    {
        if (this.focusModes == null)
        {
            return false;
        }
        return (this.focusModes.indexOf(value) != -1);
    }

    /**
     * Starts a touch-style focus: drops any pending restore, switches to auto focus when both the
     * camera and the mode list allow it, and sets focusPending so setFocusState later restores the
     * selected mode.
     */
    public final void startFocus()
    {
        if (this.cameraHelper != null)
        {
            this.cancelPendingFocus();
            if ((this.cameraHelper.supportsAutoFocus()) && (supportsFocusMode("focus_mode_auto")))
            {
                this.cameraHelper.setFocusMode("focus_mode_auto");
                this.focusPending = true;
            }

            if (this.cameraHelper.canStartAutoFocus())
            {
                // State 0 with focusTime -1 marks a focus in progress until the callback calls
                // setFocusState.
                this.focusState = 0;
                this.focusTime = -1L;
                this.lastFocusTime = System.currentTimeMillis();
                // A running auto-focus is cancelled before the new one starts.
                this.cameraHelper.cancelAutoFocus();
                Camera.AutoFocusCallback cb = new Camera.AutoFocusCallback()
                {
                    @Override
                    public final void onAutoFocus(boolean success, Camera camera)
                    {
                        PreviewController.this.setFocusState(success, false);
                    }
                };
                this.cameraHelper.autoFocus(cb);
            }
            else if (this.autoFocusPending)
            {
                // When no auto-focus can start but autoFocusPending is set, the request counts as
                // an immediate success.
                this.focusState = 1;
                this.focusTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Removes only the restore runnable currently stored in focusRunnable.
     */
    public final void cancelPendingFocus()
    {
        if (this.focusRunnable != null)
        {
            this.handler.removeCallbacks(this.focusRunnable);
            this.focusRunnable = null;
        }
    }

    /**
     * Returns false when no flash modes were loaded.
     */
    public final boolean supportsFlashMode(String value)
    {
        if (this.flashModeList == null)
        {
            return false;
        }
        return (this.flashModeList.indexOf(value) != -1);
    }

    /**
     * Returns the aspect ratio of the given size as text, e.g. "16:9".
     */
    public static String getAspectRatio(int width, int height)
    {
        double ratio = (double) width / height;
        String result;
        // Ratios within 0.05 of 1, 4/3 or 16/9 get their common name, so 1920 by 1080 (1.778) is
        // 16:9 and 1440 by 1080 is 4:3.
        if (Math.abs(ratio - 1.0) < 0.05)
        {
            result = "1:1";
        }
        else if (Math.abs(ratio - 1.3333333730697632) < 0.05)
        {
            result = "4:3";
        }
        else if (Math.abs(ratio - 1.7777777910232544) < 0.05)
        {
            result = "16:9";
        }
        else
        {
            // reduce by the greatest common divisor
            int divisor = width;
            int remainder;
            // Euclid's algorithm: for 2560 by 1080 the remainders run 400, 280, 120, 40, 0,
            // leaving divisor 40 and the result 64:27.
            for (int next = height; next > 0; next = remainder)
            {
                remainder = divisor % next;
                divisor = next;
            }
            // With height 0 and a positive width the loop never runs and the result is 1:0; with
            // both sides 0 the divisor stays 0 and the result is 0:0.
            if (divisor > 0)
            {
                width /= divisor;
                height /= divisor;
            }
            result = width + ":" + height;
        }
        return result;
    }

    /**
     * Selects a focus mode by name; returns false and changes nothing when the list is missing or
     * lacks the name. A name at the current index still returns true, though setFocusIndex then
     * does nothing.
     */
    public final boolean setFocusModeByName(String focus_mode, boolean allow_auto, boolean signal)
    {

        if (this.focusModes != null)
        {
            int index = this.focusModes.indexOf(focus_mode);
            if (index != -1)
            {
                this.setFocusIndex(index, allow_auto, signal);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a new focus mode only when the index differs from the current one; signal also
     * starts a focus unless the new mode is focus_mode_locked.
     */
    public final void setFocusIndex(int new_index, boolean allow_auto, boolean signal)
    {
        if (this.focusModes != null && new_index != this.focusIndex)
        {
            this.focusIndex = new_index;
            String focus_mode = this.focusModes.get(this.focusIndex);

            if (!allow_auto)
            {
                activity.getResources().getStringArray(com.s10.camera.R.array.focus_mode_entries);
                String[] entry = activity.getResources().getStringArray(com.s10.camera.R.array.focus_mode_values);

                for (int i = 0; i < entry.length && !focus_mode.equals(entry[i]); i++)
                {
                }
            }

            if (this.cameraHelper != null)
            {
                this.cameraHelper.cancelAutoFocus();
                // setFocusState may post a restore while the camera is still in auto;
                // cancelPendingFocus right after removes it, so the new mode is not overwritten
                // three seconds later.
                this.setFocusState(false, true);
                this.cancelPendingFocus();
                this.focusPending = false;
                // focusPending is cleared before the mode is set, so a restore already running
                // sees no touch focus to undo.
                this.cameraHelper.setFocusMode(focus_mode);
                // The lock callback and the focus areas are brought in line with the new mode.
                this.updateFocusListener();
                this.resetFocusAreas();

                if (signal)
                {
                    if (!focus_mode.equals("focus_mode_locked"))
                    {
                        this.startFocus();
                    }
                }
            }
        }
    }

    /**
     * Returns the current focus mode, or null if none is set.
     */
    public final String currentFocusMode()
    {
        // Also null when there is no controller, or focusIndex is -1 or past the end of the list.
        return this.cameraHelper == null || (this.focusModes == null) || (this.focusIndex == -1) || (this.focusModes.size() <= this.focusIndex) ? null
                : this.focusModes.get(this.focusIndex);
    }

    /**
     * Clears focus and metering areas where the camera supports them, writing parameters at most
     * once, then resets the focus state to idle even if that write failed.
     */
    public final void resetFocusAreas()
    {
        if (this.cameraHelper != null)
        {
            CameraController controller = this.cameraHelper;
            try
            {
                if (controller.camera != null)
                {
                    Camera.Parameters parameters = controller.camera.getParameters();
                    boolean changed = false;
                    if (parameters.getMaxNumFocusAreas() > 0)
                    {
                        parameters.setFocusAreas(null);
                        changed = true;
                    }
                    if (parameters.getMaxNumMeteringAreas() > 0)
                    {
                        parameters.setMeteringAreas(null);
                        changed = true;
                    }
                    if (changed)
                    {
                        controller.camera.setParameters(parameters);
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            this.autoFocusPending = false;
            this.focusState = 3;
        }
    }

    /**
     * Flips the exposure lock when supported, resets the focus state to idle and writes the new
     * lock value to the camera.
     */
    public final void toggleExposureLock()
    {
        if (this.cameraHelper != null)
        {
            try
            {
                if (this.exposureLockSupported)
                {
                    this.exposureLocked = !this.exposureLocked;
                    this.cameraHelper.cancelAutoFocus();
                    this.setFocusState(false, true);
                    CameraController controller = this.cameraHelper;
                    if (controller.camera != null)
                    {
                        Camera.Parameters parameters = controller.camera.getParameters();
                        parameters.setAutoExposureLock(this.exposureLocked);
                        controller.camera.setParameters(parameters);
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns the ratio of the current zoom.
     * If the zoom is x2, this will return 2.0f.
     */
    public final float currentZoomRatio()
    {
        // Without zoom steps or a controller the ratio is 1.
        if (this.zoomSteps == null || this.cameraHelper == null)
        {
            return 1.0f;
        }
        else
        {
            int zoomIndex = this.cameraHelper.zoomIndex;
            // An index past the end uses the last step; with steps 100, 150 and 200 and index 5
            // the result is 2.0.
            return this.zoomSteps.size() > zoomIndex ? this.zoomSteps.get(zoomIndex) / 100.0f : this.zoomSteps.get(this.zoomSteps.size() - 1) / 100.0f;
        }
    }

    /**
     * Resets zoom and exposure and restarts the preview, keeping the camera facing that was read
     * from the renderer before the resets.
     */
    public final void resetState()
    {
        this.cameraHelper.zoomLevel = 0;
        this.cameraHelper.zoomRatio = 0.0;
        boolean front = this.cameraHelper.renderer.frontCamera;
        this.cameraHelper.resetZoom();
        this.cameraHelper.resetExposure();
        this.cameraHelper.setFrontCamera(front);
        this.cameraHelper.startPreview();
    }

    /**
     * Called by the controller to request a GL redraw.
     */
    public interface RenderRequestListener
    {
        void onRenderRequested();
    }

    /**
     * Receives the preview size in pixels, which sizes both the GL view and the overlay.
     */
    public interface ViewSizeListener
    {
        void onViewSize(final int width, final int height);
    }

    /**
     * Receives the GL view's size after a preview size change.
     */
    public interface SurfaceSizeListener
    {
        void onSurfaceSize(final int width, final int height);
    }

    /**
     * Receives a release that stayed within the tap distance.
     */
    public interface TouchReleaseListener
    {
        void onTouchRelease(MotionEvent event);
    }

    /**
     * Receives swipes, named by the direction the finger travelled.
     */
    public interface SwipeListener
    {
        void onSwipeUp();

        void onSwipeDown();

        void onSwipeLeft();

        void onSwipeRight();
    }
    /**
     * Receives swipe gestures; swipes are dropped while it is null.
     */
    public SwipeListener gestureListener;
}
