/*
 * Renders the camera preview through OpenGL ES and turns captures into saved photos. Each
 * onDrawFrame runs the commands other threads have queued. It then draws the camera texture
 * through renderChain (camera input, a four-slot filter group, the effect input), lets the current
 * EffectRenderer draw into an offscreen framebuffer, copies that to the window and runs post-draw
 * commands. The capture callbacks set on the CameraController mirror, sticker, stamp and watermark
 * the JPEG. They then save it directly, read back the rendered screen, or rerun the filters
 * offscreen through processCapture on the GL thread. Burst frames are decoded in parallel and
 * merged by an HDRProcessor.
 */
package com.camera.function.main.glessential;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.RSRuntimeException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.camera.function.main.camera.CameraController;
import com.camera.function.main.constant.Rotation;
import com.camera.function.main.debug.log.MessageType;
import com.camera.function.main.effect.FrameProcessor;
import com.camera.function.main.effect.engine.render.composite.CompositeEffectRenderer;
import com.camera.function.main.effect.engine.render.program.EffectRenderer;
import com.camera.function.main.effect.engine.render.program.NoEffectRenderer;
import com.camera.function.main.effect.engine.render.texture.TextureUtils;
import com.camera.function.main.effect.engine.sensor.OrientationSensor;
import com.camera.function.main.effect.registry.SharedEffectRegistry;
import com.camera.function.main.effect.util.pool.ObjectPool;
import com.camera.function.main.filter.base.BaseFilter;
import com.camera.function.main.filter.base.CameraInputFilter;
import com.camera.function.main.filter.base.DisplayFilter;
import com.camera.function.main.filter.base.FilterGroup;
import com.camera.function.main.filter.base.FrameBuffer;
import com.camera.function.main.filter.base.MatrixFilter;
import com.camera.function.main.filter.base.TextureFilter;
import com.camera.function.main.filter.effects.basic.VignetteFilter;
import com.camera.function.main.filter.helper.FilterFactory;
import com.camera.function.main.filter.helper.FilterType;
import com.camera.function.main.filter.mode.FifthModeFilter;
import com.camera.function.main.filter.mode.FirstModeFilter;
import com.camera.function.main.filter.mode.FourthModeFilter;
import com.camera.function.main.filter.mode.SecondModeFilter;
import com.camera.function.main.filter.mode.ThirdModeFilter;
import com.camera.function.main.hdr.HDRProcessor;
import com.camera.function.main.hdr.HDRProcessorException;
import com.camera.function.main.media.MediaEncoder;
import com.camera.function.main.media.MediaOutput;
import com.camera.function.main.media.MediaSaver;
import com.camera.function.main.media.RenderHandler;
import com.camera.function.main.render.surface.EffectInputFilter;
import com.camera.function.main.render.surface.EncoderDrawer;
import com.camera.function.main.sticker.StickerItem;
import com.camera.function.main.sticker.StickerView;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.PreviewOverlay;
import com.camera.function.main.util.FileNameUtil;
import com.camera.function.main.util.ImageUtils;
import com.camera.function.main.util.LocationTracker;
import com.camera.function.main.util.ScreenUtil;
import com.camera.function.main.util.TextureRotationUtil;
import com.camera.function.testeffect.effect.GPUImage;
import com.donkingliang.imagesingleselector.utils.DensityUtils;
import com.s10.camera.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 渲染类, 相机，美颜等特效处理
public final class GLRender implements GLSurfaceView.Renderer, FrameProcessor.RenderListener {
   /**
    * Full-screen quad as x,y pairs in triangle-strip order: top-left, bottom-left, top-right,
    * bottom-right. In this class the array is only read; updateTransform copies it unchanged for
    * CENTER_CROP and divides a copy otherwise.
    */
   static final float[] VERTEX_COORDS = new float[]{-1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F, -1.0F};
   private static final SharedEffectRegistry sharedEffectRegistry = new SharedEffectRegistry();
   /**
    * Texture that renderChain draws in place of the camera texture when drawing the camera texture
    * throws a RuntimeException in onDrawFrame.
    */
   int textureId;
   public Context appContext;
   public CameraController cameraHolder;
   GLSurfaceView glView;
   CameraPreviewActivity activity;
   /**
    * Size of the rendered frame. onSurfaceChanged sets it to the surface size, and the
    * glReadPixels readbacks, the effect renderer and the transform all use it; zero until the
    * first surface change.
    */
   int frameWidth = 0;
   int frameHeight = 0;
   /**
    * Camera preview size. It is 1 until the first type-0 command in drainQueue reports the
    * camera's size; updateTransform divides by these values, including in the call made from the
    * constructor.
    */
   int previewWidth = 1;
   int previewHeight = 1;
   Rotation rotation;
   /**
    * Viewport that fits the preview aspect inside the frame, computed by updateTransform and
    * handed to frameProcessor.processFrame each frame.
    */
   int viewportWidth = -1;
   int viewportHeight = -1;
   /**
    * CENTER_CROP trims texture coordinates so the image fills the quad; any other type shrinks the
    * quad's vertices instead.
    */
   GPUImage.ScaleType scaleType;
   boolean flipHorizontal;
   boolean flipVertical;
   Point previewSize;
   /**
    * Camera seen in the last preview-frame command. previewSize is re-read from its parameters
    * only when a different Camera object arrives, and an error there resets this to null.
    */
   Camera camera;
   /**
    * Monitor held around every frameProcessor call in this class, so the GL thread's processing
    * and setCaptureMode from another thread do not interleave.
    */
   public final Object lock;
   public FrameProcessor frameProcessor;
   /**
    * Texture id handed to program.setFaceData each frame. It is written by
    * frameProcessor.processFrame while effects are active and by the renderer's texture listener,
    * and is 0 before either.
    */
   public int processedTexture;
   public OrientationSensor orientationSensor;
   int previewFps;
   long startTime;
   long lastFrameTime;
   /**
    * Recorder stopped on the plain recording route of stopRecording; null when construction threw,
    * after that stop, or after release.
    */
   MediaRecorder recorder;
   /**
    * Encoder pair stopped on the effect recording route of stopRecording, which then nulls it.
    */
   MediaOutput pipeline;
   /**
    * Encoder told frameAvailableSoon after every renderChain draw; set on the GL thread by
    * attachSurfaceSource and cleared only by stopRecording.
    */
   private MediaSaver surfaceSource;
   String videoPath;
   public FileNameUtil.OnFileSavedListener recordCallback;
   /**
    * Mode-filter index 0 to 5 set by setFilterMode. A nonzero value sends captures through a
    * filtering route, and processCapture builds the matching mode filter.
    */
   private int filterMode;
   /**
    * Root of the per-frame chain: inputFilter, then filterChain, then effectChain. Runnables
    * passed to its runOnDraw are how attachSurfaceSource and queueOnGlThread get code run with the
    * renderer's context.
    */
   public FilterGroup renderChain;
   private CameraInputFilter inputFilter;
   /**
    * Not part of any chain; it only receives a copy of the camera texture transform when drawing
    * the camera texture fails.
    */
   private MatrixFilter copyFilter;
   private FilterGroup effectChain;
   /**
    * Last filter of effectChain. Its textureId is the EffectRenderer's input, and its
    * outputTextureId is set each frame to the output framebuffer's texture, which
    * attachSurfaceSource passes to the encoder.
    */
   private EffectInputFilter frameFilter;
   /**
    * Draws the output framebuffer's texture to the window as the final pass of each frame.
    */
   private TextureFilter finalFilter;
   private int surfaceWidth;
   private int surfaceHeight;
   private DisplayFilter outputFilter;
   /**
    * Offscreen target of the EffectRenderer. It is recreated at surface size on every
    * onSurfaceChanged and dropped in onSurfaceCreated.
    */
   private FrameBuffer outputFramebuffer;
   /**
    * Scratch rectangle reused by each applyDateStamp call.
    */
   private final Rect textBounds;
   private PreviewOverlay overlay;
   /**
    * Strength copied into the VignetteFilter that processCapture builds for a photo when the
    * vignette is on.
    */
   public float vignetteStrength;
   /**
    * Pool of Command objects; drainQueue clears each one and returns it after running it.
    */
   ObjectPool<Command> entryPool;
   /**
    * Commands drained at the start of each frame and at the start of processCapture; each access
    * holds the queue's own monitor.
    */
   final Queue<Command> pendingCommands;
   /**
    * Commands drained after the window draw, so a runnable that reads pixels from here sees the
    * finished frame.
    */
   final Queue<Command> postDrawCommands;
   /**
    * Direct float buffers in native byte order holding the quad and texture coordinates;
    * updateTransform rewrites them and program.draw reads them each frame.
    */
   final FloatBuffer vertexBuffer;
   final FloatBuffer textureBuffer;
   /**
    * Color filter held in slot 1 of filterChain; anything but NONE makes captures take a filtering
    * route.
    */
   public FilterType filterType;
   /**
    * Chooses the camera opened in onSurfaceCreated and the flips set for the preview, and decides
    * whether captured photos get mirrored.
    */
   public boolean frontCamera;
   /**
    * Five faces of 106 points each, all allocated up front at (0,0) and passed to
    * frameProcessor.processFrame and program.setFaceData every frame.
    */
   PointF[][] landmarks;
   public boolean enabled;
   /**
    * Connects encoders to rendering; only MediaSaver encoders are attached or detached.
    */
   final MediaEncoder.Listener recorderListener;
   private Random random;
   /**
    * Seven drawables. applyWatermark picks one per photo with nextInt(7), so that bound must match
    * this length.
    */
   private int[] watermarkIds;
   public FilterGroup filterChain;
   /**
    * Merges the frames of a burst capture; it is built with the activity, or with the application
    * context when the activity is null.
    */
   private HDRProcessor hdrProcessor;
   /**
    * Effect renderer that draws frameFilter's texture into the output framebuffer; a type-2
    * command swaps it on the GL thread.
    */
   EffectRenderer program;

   public GLRender(Context context, CameraController cameraController) {
      this.scaleType = GPUImage.ScaleType.CENTER_CROP;
      this.camera = null;
      this.lock = new Object();
      this.processedTexture = 0;
      this.previewFps = 30;
      this.startTime = -1L;
      this.lastFrameTime = 0L;
      this.filterMode = 0;
      this.textBounds = new Rect();
      this.overlay = null;
      this.vignetteStrength = 0.6F;
      // Factory for new Command objects used by the pool.
      this.entryPool = new ObjectPool() {
         @Override
         public final Object create() {
            return new Command();
         }
      };
      this.filterType = FilterType.NONE;
      this.enabled = true;
      // onStopped passes null, which attachSurfaceSource turns into a runnable that does nothing,
      // so surfaceSource stays set until stopRecording clears it.
      this.recorderListener = new MediaEncoder.Listener() {
         @Override
         public final void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof MediaSaver) {
               GLRender.this.attachSurfaceSource((MediaSaver) encoder);
            }
         }

         @Override
         public final void onStopped(MediaEncoder encoder) {
            if (encoder instanceof MediaSaver) {
               GLRender.this.attachSurfaceSource(null);
            }
         }
      };
      this.random = new Random();
      this.watermarkIds = new int[]{R.drawable.watermark_1, R.drawable.watermark_2, R.drawable.watermark_3, R.drawable.watermark_4, R.drawable.watermark_5, R.drawable.watermark_6, R.drawable.watermark_7};
      this.appContext = context;
      this.cameraHolder = cameraController;
      // Throws ClassCastException for any non-null context that is not a CameraPreviewActivity;
      // activity is then non-null until release clears it.
      this.activity = (CameraPreviewActivity) context;
      // Chain order fixed here: renderChain is inputFilter, filterChain, effectChain, and
      // effectChain is a TextureFilter followed by frameFilter.
      this.renderChain = new FilterGroup();
      this.effectChain = new FilterGroup();
      this.inputFilter = new CameraInputFilter(context);
      this.copyFilter = new MatrixFilter(context);
      this.renderChain.addFilter(this.inputFilter);
      this.outputFilter = new DisplayFilter(context);
      // Four slots addressed by index elsewhere: 0 the mode filter (setFilterMode), 1 the color
      // filter (setFilterType), 2 the vignette (setVignetteEnabled), 3 left as NONE. Adding or
      // reordering entries shifts those indexes.
      this.filterChain = new FilterGroup();
      this.filterChain.addFilter(FilterFactory.createFilter(FilterType.NONE, context));
      this.filterChain.addFilter(FilterFactory.createFilter(this.filterType, context));
      this.filterChain.addFilter(FilterFactory.createFilter(FilterType.NONE, context));
      this.filterChain.addFilter(FilterFactory.createFilter(FilterType.NONE, context));
      this.effectChain.addFilter(new TextureFilter(context));
      this.frameFilter = new EffectInputFilter(context);
      this.effectChain.addFilter(this.frameFilter);
      this.renderChain.addFilter(this.filterChain);
      this.renderChain.addFilter(this.effectChain);
      if (this.activity != null) {
         this.hdrProcessor = new HDRProcessor(this.activity);
      } else {
         this.hdrProcessor = new HDRProcessor(CameraApplication.getContext());
      }

      // If MediaRecorder construction throws, recorder stays null and the plain route of
      // stopRecording skips it.
      try {
         this.recorder = new MediaRecorder();
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      this.finalFilter = new TextureFilter(context);
      // Runs for each single photo and reads the preferences at capture time. The mirror
      // preference defaults to on, and the stamp counts as on when either the date or the time
      // format is not its none value.
      cameraController.photoCallback = new PhotoCallback() {
         @Override
         public final void onPhotoCaptured(final byte[] data) {
            try {
               File file = null;
               if (GLRender.this.activity != null) {
                  GLRender.this.activity.setGalleryLoading(true);
                  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GLRender.this.activity);
                  boolean mirrorFrontCamera = preferences.getBoolean("preference_f_camera_mirror", true);
                  // 1 when a color filter or a mode filter is set.
                  int needsFilter = GLRender.this.filterType != FilterType.NONE || GLRender.this.filterMode != 0 ? 1 : 0;
                  boolean hasStickers = GLRender.this.activity.hasStickers();
                  String dateFormat = preferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                  String timeFormat = preferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                  boolean hasStamp;
                  if (dateFormat.equals("preference_stamp_dateformat_none") && timeFormat.equals("preference_stamp_timeformat_none")) {
                     hasStamp = false;
                  } else {
                     hasStamp = true;
                  }

                  // the JPEG is kept in a temp file so the EXIF data can be read later; it is
                  // deleted once the chosen save path no longer needs it
                  if (mirrorFrontCamera || hasStickers || needsFilter != 0) {
                     try {
                        // On API 24 and up the EXIF is read from the bytes themselves. Below that,
                        // applyExifOrientation needs this file and returns the bitmap unrotated
                        // when file stays null.
                        file = File.createTempFile("scamera_exif", "");
                        FileOutputStream outputStream = new FileOutputStream(file);

                        try {
                           outputStream.write(data);
                        } finally {
                           outputStream.flush();
                           outputStream.close();
                        }
                     } catch (IOException exception) {
                        exception.printStackTrace();
                     }
                  }

                  // Stays null until a step needs pixels. Each apply step decodes data (rotating
                  // by EXIF) only when handed null and then passes its bitmap on, so the steps
                  // stack on one image.
                  Bitmap bitmap = null;
                  // The mirror preference only affects the front camera.
                  if (GLRender.this.frontCamera && mirrorFrontCamera) {
                     bitmap = GLRender.decodeMirrored(data, null, file);
                  }

                  if (hasStickers) {
                     bitmap = GLRender.this.applyStickers(data, bitmap, file);
                  }

                  if (hasStamp) {
                     bitmap = GLRender.this.applyDateStamp(data, bitmap, file, new Date());
                  }

                  if (preferences.getBoolean("preference_photo_watermark", true)) {
                     bitmap = GLRender.this.applyWatermark(data, bitmap, file, hasStamp);
                  }

                  // Three routes. With effects active the rendered screen is read back after the
                  // next draw; with no color, mode or vignette filter the result is saved
                  // directly; otherwise processCapture reapplies the filters offscreen on the GL
                  // thread.
                  if (GLRender.this.activity.effectActive) {
                     // This route does not use the temp file or the bitmap built above; mirroring,
                     // stickers, stamp and watermark are applied again to the read-back frame.
                     if (file != null) {
                        file.delete();
                     }
                     GLRender.this.queueAfterDraw(new Runnable() {
                        @Override
                        public final void run() {
                           GLRender renderer = GLRender.this;

                           // An OutOfMemoryError anywhere in this block drops the capture without
                           // saving or showing anything.
                           try {
                              // reads frameWidth x frameHeight from the framebuffer bound after
                              // the final pass; GL_RGBA in GL_UNSIGNED_BYTE is a pixel layout
                              // whose byte order matches ARGB_8888 memory, so the ints copy
                              // straight in
                              IntBuffer pixelBuffer = IntBuffer.allocate(renderer.frameWidth * renderer.frameHeight);
                              GLES20.glReadPixels(0, 0, renderer.frameWidth, renderer.frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                              Bitmap frame = Bitmap.createBitmap(renderer.frameWidth, renderer.frameHeight, Bitmap.Config.ARGB_8888);
                              frame.copyPixelsFromBuffer(IntBuffer.wrap(pixelBuffer.array()));
                              if (frame != null) {
                                 int degrees;
                                 // Counter-rotates the screen frame by device orientation: 90 maps
                                 // to 270 and 270 maps to 90, 0 and 180 stay as they are, and any
                                 // other value gives 0.
                                 switch (renderer.cameraHolder.deviceOrientation) {
                                    case 0:
                                       degrees = 0;
                                       break;
                                    case 90:
                                       degrees = 270;
                                       break;
                                    case 180:
                                       degrees = 180;
                                       break;
                                    case 270:
                                       degrees = 90;
                                       break;
                                    default:
                                       degrees = 0;
                                 }

                                 Bitmap rotated;
                                 if (frame != null) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate((float) degrees);
                                    rotated = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
                                 } else {
                                    rotated = null;
                                 }

                                 File outputFile;
                                 try {
                                    if (renderer.activity == null) {
                                       return;
                                    }
                                    outputFile = renderer.activity.storageHelper.createOutputFile(FileNameUtil.generateName());
                                 } catch (Exception exception) {
                                    exception.printStackTrace();
                                    return;
                                 }

                                 // glReadPixels returns rows bottom first, so a vertical flip
                                 // after the rotation puts the top row first.
                                 Matrix flipMatrix = new Matrix();
                                 flipMatrix.postScale(1.0F, -1.0F);
                                 Bitmap result = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), flipMatrix, true);
                                 SharedPreferences effectPreferences;
                                 if (renderer.activity != null) {
                                    effectPreferences = PreferenceManager.getDefaultSharedPreferences(renderer.activity);
                                 } else {
                                    effectPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
                                 }

                                 boolean mirror = effectPreferences.getBoolean("preference_f_camera_mirror", true);
                                 String effectDateFormat = effectPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                                 String effectTimeFormat = effectPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                                 boolean stamp;
                                 if (effectDateFormat.equals("preference_stamp_dateformat_none") && effectTimeFormat.equals("preference_stamp_timeformat_none")) {
                                    stamp = false;
                                 } else {
                                    stamp = true;
                                 }

                                 // The condition is the reverse of the JPEG route's: here the
                                 // front-camera frame is flipped when the mirror preference is
                                 // off.
                                 if (renderer.frontCamera && !mirror) {
                                    result = GLRender.decodeMirrored(null, result, null);
                                 }

                                 if (renderer.activity != null && renderer.activity.hasStickers()) {
                                    result = renderer.applyStickers(null, result, null);
                                 }

                                 if (stamp) {
                                    result = renderer.applyDateStamp(null, result, null, new Date());
                                 }

                                 if (effectPreferences.getBoolean("preference_photo_watermark", true)) {
                                    result = renderer.applyWatermark(null, result, null, stamp);
                                 }

                                 // On this route the full-size result becomes the gallery
                                 // thumbnail; the other routes show a downscaled copy.
                                 ImageUtils.saveBitmap(result, outputFile.getAbsolutePath());
                                 renderer.scanMediaFile(outputFile);
                                 renderer.showBitmap(result);
                                 if (renderer.activity != null) {
                                    renderer.activity.setGalleryLoading(false);
                                 } else {
                                    CameraApplication.getContext().sendBroadcast(new Intent("close_gallery_animation"));
                                 }
                              }
                           } catch (OutOfMemoryError ignored) {
                           }

                        }
                     });
                  } else if (GLRender.this.filterType == FilterType.NONE && GLRender.this.filterMode == 0 && !GLRender.this.activity.isVignetteOn()) {
                     if (file != null) {
                        file.delete();
                     }
                     File outputFile;
                     try {
                        if (GLRender.this.activity == null) {
                           return;
                        }
                        outputFile = GLRender.this.activity.storageHelper.createOutputFile(FileNameUtil.generateName());
                     } catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                     }

                     // A processed bitmap is saved as it is. Otherwise the untouched JPEG bytes,
                     // EXIF included, are written on a background thread and this callback goes on
                     // without waiting for the write.
                     if (bitmap != null) {
                        ImageUtils.saveBitmap(bitmap, outputFile.getAbsolutePath());
                     } else {
                        final String absolutePath = outputFile.getAbsolutePath();
                        ImageUtils.prepareFile(absolutePath);
                        // the unchanged JPEG is written in the background
                        new Thread(new Runnable() {
                           @Override
                           public void run() {
                              FileOutputStream outputStream = null;
                              try {
                                 outputStream = new FileOutputStream(absolutePath);
                                 outputStream.write(data);
                              } catch (IOException exception) {
                                 exception.printStackTrace();
                              } finally {
                                 if (outputStream != null) {
                                    try {
                                       outputStream.close();
                                    } catch (IOException exception) {
                                       exception.printStackTrace();
                                    }
                                 }
                              }
                           }
                        }).start();
                     }

                     GLRender.this.scanMediaFile(outputFile);
                     CameraController.Dimension pictureSize = GLRender.this.cameraHolder.pictureSize;
                     Camera.Size cameraPreviewSize = GLRender.this.cameraHolder.previewSize;
                     // Decode sample size for the thumbnail: highestOneBit of the
                     // picture-to-preview width ratio rounded up, or 2 when either size is
                     // unknown. A 4000-wide picture over a 1920-wide preview gives ceil(2.08) = 3,
                     // and highestOneBit turns that into 2.
                     int sampleSize = Integer.highestOneBit(pictureSize != null && cameraPreviewSize != null
                           ? (int) Math.ceil((double) pictureSize.width / cameraPreviewSize.width) : 2);
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     options.inMutable = false;
                     // inPurgeable is set only on API 19 and below.
                     if (Build.VERSION.SDK_INT <= 19) {
                        options.inPurgeable = true;
                     }

                     options.inSampleSize = sampleSize;
                     byte[] decodeData = data;
                     // A processed bitmap is re-encoded at quality 100 so it can be decoded again
                     // at the reduced sample size. A JPEG from Bitmap.compress carries no EXIF
                     // orientation, so no rotation is added to it.
                     if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        decodeData = stream.toByteArray();
                     }

                     // Below API 24 the orientation is read from the output file's path; from API
                     // 24 it is read from decodeData itself.
                     Bitmap thumbnail = GLRender.applyExifOrientation(BitmapFactory.decodeByteArray(decodeData, 0, decodeData.length, options), decodeData, outputFile);
                     GLRender.this.showBitmap(thumbnail);
                     if (GLRender.this.activity != null) {
                        GLRender.this.activity.setGalleryLoading(false);
                     } else {
                        CameraApplication.getContext().sendBroadcast(new Intent("close_gallery_animation"));
                     }
                  } else {
                     // The GL pass runs on the GLSurfaceView thread through queueEvent. The temp
                     // file is deleted only after processCapture returns, because processCapture
                     // may read EXIF from that file.
                     final byte[] captureData = data;
                     final Bitmap decodedBitmap = bitmap;
                     final File exifFile = file;
                     GLRender.this.activity.glRootView.queueEvent(new Runnable() {
                        @Override
                        public final void run() {
                           GLRender.this.processCapture(captureData, decodedBitmap, exifFile);
                           if (exifFile != null) {
                              exifFile.delete();
                           }
                        }
                     });
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            } catch (OutOfMemoryError oomError) {
               oomError.printStackTrace();
            }

         }
      };
      // Saves one merged photo for a burst. EXIF comes from the first frame only, through a temp
      // file that exists only when the mirror preference is on.
      cameraController.burstCallback = new BurstCallback() {
         @Override
         public final void onBurstCaptured(List<byte[]> imageDatas) {
            try {
               File file = null;
               if (GLRender.this.activity != null) {
                  GLRender.this.activity.setGalleryLoading(true);
               }

               SharedPreferences preferences;
               if (GLRender.this.activity != null) {
                  preferences = PreferenceManager.getDefaultSharedPreferences(GLRender.this.activity);
               } else {
                  preferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
               }

               boolean mirrorFrontCamera = preferences.getBoolean("preference_f_camera_mirror", true);
               // the temp file holds only the first frame and exists only when mirroring is on; it
               // is deleted once the burst is saved
               if (mirrorFrontCamera) {
                  try {
                     file = File.createTempFile("scamera_exif", "");
                     FileOutputStream outputStream = new FileOutputStream(file);

                     try {
                        if (imageDatas.size() > 0) {
                           outputStream.write(imageDatas.get(0));
                        }
                     } finally {
                        outputStream.flush();
                        outputStream.close();
                     }
                  } catch (IOException exception) {
                     exception.printStackTrace();
                  }
               } else {
                  file = null;
               }

               // The middle frame, index (n-1)/2, is decoded mutable and the rest immutable, so 3
               // frames give index 1. A null result means some decode failed, and nothing is
               // saved.
               List<Bitmap> bitmaps = GLRender.decodeAllParallel(imageDatas, (imageDatas.size() - 1) / 2);
               if (bitmaps != null) {
                  try {
                     // Below API 21 this exception matches neither handler here nor the outer
                     // OutOfMemoryError handler, so it propagates out of onBurstCaptured.
                     if (Build.VERSION.SDK_INT < 21) {
                        throw new RuntimeException();
                     }

                     // The photo saved afterwards is bitmaps.get(0), whether or not processHDR
                     // succeeded, unless the list is cleared below.
                     GLRender.this.hdrProcessor.processHDR(bitmaps, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);
                  } catch (HDRProcessorException exception) {
                     exception.printStackTrace();
                     // Error code 1 empties the list so nothing is saved; any other code keeps the
                     // frames, and the first one is saved.
                     if (exception.getCode() == 1) {
                        bitmaps.clear();
                        if (GLRender.this.activity != null) {
                           GLRender.this.activity.setGalleryLoading(false);
                        }
                     }
                  } catch (RSRuntimeException exception) {
                     exception.printStackTrace();
                  }

                  if (bitmaps.size() > 0) {
                     Bitmap bitmap = bitmaps.get(0);
                     File outputFile;
                     try {
                        if (GLRender.this.activity == null) {
                           return;
                        }
                        outputFile = GLRender.this.activity.storageHelper.createOutputFile(FileNameUtil.generateName());
                     } catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                     }

                     // Orientation comes from the first frame's bytes on API 24 and up. Below that
                     // it needs the temp file, so with the mirror preference off no rotation is
                     // applied.
                     Bitmap result = GLRender.applyExifOrientation(bitmap, imageDatas.get(0), file);
                     String dateFormat = preferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                     String timeFormat = preferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                     boolean hasStamp;
                     if (dateFormat.equals("preference_stamp_dateformat_none") && timeFormat.equals("preference_stamp_timeformat_none")) {
                        hasStamp = false;
                     } else {
                        hasStamp = true;
                     }

                     if (GLRender.this.frontCamera && mirrorFrontCamera) {
                        result = GLRender.decodeMirrored(null, result, file);
                     }

                     if (hasStamp) {
                        result = GLRender.this.applyDateStamp(null, result, file, new Date());
                     }

                     if (preferences.getBoolean("preference_photo_watermark", true)) {
                        result = GLRender.this.applyWatermark(null, result, file, hasStamp);
                     }

                     ImageUtils.saveBitmap(result, outputFile.getAbsolutePath());
                     GLRender.this.scanMediaFile(outputFile);
                     // Thumbnail 100 pixels wide: a 4000x3000 result scales by 0.025 to 100x75.
                     float scale = 100.0F / result.getWidth();
                     Matrix matrix = new Matrix();
                     matrix.postScale(scale, scale);
                     Bitmap thumbnail = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                     GLRender.this.showBitmap(thumbnail);
                     if (GLRender.this.activity != null) {
                        GLRender.this.activity.setGalleryLoading(false);
                     }
                  }
               }
               // The temp file is removed here too when decoding failed or the list was emptied.
               if (file != null) {
                  file.delete();
               }
            } catch (OutOfMemoryError oomError) {
               oomError.printStackTrace();
            }

         }
      };
      // True unless the default-camera preference holds the rear value, which is also its default.
      this.frontCamera = !PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext()).getString("preference_default_camera", "default_rear_camera").equals("default_rear_camera");
      this.program = new CompositeEffectRenderer();
      this.pendingCommands = new LinkedList<>();
      this.postDrawCommands = new LinkedList<>();
      // 8 floats at 4 bytes each make a 32-byte direct buffer in native order, the form GL reads
      // vertex data from.
      this.vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.vertexBuffer.put(VERTEX_COORDS).position(0);
      this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      // Fills both buffers through updateTransform, so it must follow their allocation.
      this.applyRotation(Rotation.NORMAL, false, false);
      this.landmarks = new PointF[5][106];

      for (int face = 0; face < 5; ++face) {
         PointF[] points = this.landmarks[face];

         for (int index = 0; index < points.length; ++index) {
            points[index] = new PointF(0.0F, 0.0F);
         }
      }

   }

   /**
    * RenderListener callback; it asks glView for a frame and does nothing while glView is unset.
    */
   @Override
   public final void requestRender() {
      if (this.glView != null) {
         this.glView.requestRender();
      }

   }

   /**
    * Recomputes the quad and texture coordinates from the rotation, flips, scale type and sizes,
    * then the viewport. Both buffers are rewritten whole. An array longer than a buffer throws
    * BufferOverflowException, which is printed and leaves the later steps undone.
    */
   private void updateTransform() {
      try {
         // Example used below: frame 1080x2160, preview 1920x1080, rotation 90. The swap makes the
         // crop size 2160x1080, so ratioMax = max(2160/1920, 1080/1080) = 1.125 and the scaled
         // image is 2160x1215. That gives ratioWidth = 1.0 and ratioHeight = 1.125.
         float cropRatioWidth = (float) this.frameWidth;
         float cropRatioHeight = (float) this.frameHeight;
         if (this.rotation == Rotation.ROTATION_270 || this.rotation == Rotation.ROTATION_90) {
            cropRatioWidth = (float) this.frameHeight;
            cropRatioHeight = (float) this.frameWidth;
         }

         float ratioMax = Math.max(cropRatioWidth / (float) this.previewWidth, cropRatioHeight / (float) this.previewHeight);
         int imageWidthNew = Math.round((float) this.previewWidth * ratioMax);
         int imageHeightNew = Math.round(ratioMax * (float) this.previewHeight);
         float ratioWidth = (float) imageWidthNew / cropRatioWidth;
         float ratioHeight = (float) imageHeightNew / cropRatioHeight;
         float[] vertexCords = VERTEX_COORDS;
         float[] textureCords = TextureRotationUtil.getRotation(this.rotation, this.flipHorizontal, this.flipVertical);
         // Cropping trims each side by (1 - 1/ratio)/2 in texture space; the example gives 0
         // horizontally and (1 - 1/1.125)/2 = 0.0556 vertically.
         if (this.scaleType == GPUImage.ScaleType.CENTER_CROP) {
            float distHorizontal = (1.0F - 1.0F / ratioWidth) / 2.0F;
            float distVertical = (1.0F - 1.0F / ratioHeight) / 2.0F;
            textureCords = new float[]{flipCoordinate(textureCords[0], distHorizontal), flipCoordinate(textureCords[1], distVertical), flipCoordinate(textureCords[2], distHorizontal), flipCoordinate(textureCords[3], distVertical), flipCoordinate(textureCords[4], distHorizontal), flipCoordinate(textureCords[5], distVertical), flipCoordinate(textureCords[6], distHorizontal), flipCoordinate(textureCords[7], distVertical)};
         } else {
            // Otherwise the quad shrinks: x values are divided by ratioHeight and y values by
            // ratioWidth, so in the example x spans ±0.889 and y stays ±1.
            vertexCords = new float[]{VERTEX_COORDS[0] / ratioHeight, VERTEX_COORDS[1] / ratioWidth, VERTEX_COORDS[2] / ratioHeight, VERTEX_COORDS[3] / ratioWidth, VERTEX_COORDS[4] / ratioHeight, VERTEX_COORDS[5] / ratioWidth, VERTEX_COORDS[6] / ratioHeight, VERTEX_COORDS[7] / ratioWidth};
         }

         this.vertexBuffer.clear();
         this.vertexBuffer.put(vertexCords).position(0);
         this.textureBuffer.clear();
         this.textureBuffer.put(textureCords).position(0);
         // Preview size in display orientation. Under 90 or 270 width and height swap, giving 1080
         // wide by 1920 high in the example.
         float rotatedHeight = this.previewHeight;
         float rotatedWidth = this.previewWidth;
         if (this.rotation == Rotation.ROTATION_270 || this.rotation == Rotation.ROTATION_90) {
            rotatedHeight = this.previewWidth;
            rotatedWidth = this.previewHeight;
         }

         // the viewport keeps the preview's aspect inside the frame; with the example above
         // frameAspect is 2.0 against previewAspect 1.778, so the height stays 2160 and the width
         // becomes 1080 * 2160 / 1920 = 1215
         float frameAspect = (float) this.frameHeight / this.frameWidth;
         float previewAspect = rotatedHeight / rotatedWidth;
         if (frameAspect > previewAspect) {
            this.viewportHeight = this.frameHeight;
            this.viewportWidth = (int) (rotatedWidth * this.viewportHeight / rotatedHeight);
         } else {
            this.viewportWidth = this.frameWidth;
            this.viewportHeight = (int) (rotatedHeight * this.viewportWidth / rotatedWidth);
         }

      } catch (BufferOverflowException exception) {
         exception.printStackTrace();
      }

   }

   /**
    * Moves a 0 or 1 texture coordinate inward: 0 becomes movement and any nonzero value becomes 1
    * - movement, so with 0.0556 a 0 turns into 0.0556 and a 1 into 0.9444. Inputs are expected to
    * be exactly 0 or 1.
    */
   private static float flipCoordinate(float co, float movement) {
      return co != 0.0F ? 1.0F - movement : movement;
   }

   /**
    * Stores the rotation and flips, then recomputes both buffers and the viewport.
    */
   private void applyRotation(Rotation rotate, boolean flipHorizontal, boolean flipVertical) {
      this.flipHorizontal = flipHorizontal;
      this.flipVertical = flipVertical;
      this.rotation = rotate;
      this.updateTransform();
   }

   @Override
   public final void onDrawFrame(GL10 unused) {
      try {
         // Pending commands run first, so a new preview size, new frame bytes or a renderer swap
         // takes effect in this frame's draw.
         this.drainQueue(this.pendingCommands);
         // Copies the camera's texture transform into inputFilter before the camera texture is
         // sampled.
         this.cameraHolder.updateTransformMatrix(this.inputFilter.textureTransform);
         if (this.renderChain != null && this.inputFilter != null) {
            try {
               // If drawing the camera texture throws, the transform is copied to copyFilter and
               // renderChain draws textureId instead.
               this.renderChain.draw(this.inputFilter.cameraTexture.textureId);
            } catch (RuntimeException runtimeException) {
               System.arraycopy(this.inputFilter.textureTransform, 0, this.copyFilter.textureTransform, 0, this.inputFilter.textureTransform.length);
               if (this.renderChain != null) {
                  this.renderChain.draw(this.textureId);
               }
            }
         }

         // The encoder is told only after the chain has drawn, so this frame is ready for it.
         if (this.surfaceSource != null) {
            this.surfaceSource.frameAvailableSoon();
         }

         // A null frameProcessor while effects are active throws here, and the outer catch then
         // skips the rest of the frame.
         if (this.activity != null && this.activity.effectActive) {
            synchronized (this.lock) {
               this.processedTexture = this.frameProcessor.processFrame(this.landmarks, this.viewportWidth, this.viewportHeight, this.frameWidth, this.frameHeight);
            }
         }

         // The effect renderer reads frameFilter's texture through the transformed quad and writes
         // into the output framebuffer.
         this.program.setFaceData(this.processedTexture, this.landmarks, this.frameWidth, this.frameHeight);
         this.program.draw(this.frameFilter.textureId, this.outputFramebuffer.framebufferId, this.vertexBuffer, this.textureBuffer);
         // binding framebuffer 0 sends the next draw to the window surface instead of
         // outputFramebuffer
         GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
         this.frameFilter.outputTextureId = this.outputFramebuffer.textureId;
         // Resized every frame to the surface size before the output texture is drawn to the
         // window.
         this.finalFilter.onOutputSizeChanged(this.surfaceWidth, this.surfaceHeight);
         this.finalFilter.draw(this.outputFramebuffer.textureId);
         // Post-draw commands run last, after the window draw. If an earlier step throws, they
         // stay queued until a later frame gets this far.
         this.drainQueue(this.postDrawCommands);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * Queues a runnable as command type 6 to run on the GL thread after a frame's window draw; any
    * thread may call it.
    */
   public final void queueAfterDraw(Runnable runnable) {
      Command command = this.entryPool.acquire();
      command.type = 6;
      command.data = runnable;
      command.extra = null;
      synchronized (this.postDrawCommands) {
         this.postDrawCommands.add(command);
      }
   }

   /**
    * Runs when a GL context is created. The filters initialise, the camera is reopened onto a new
    * SurfaceTexture bound to the input filter's texture, and the preview flips are set.
    */
   @Override
   public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
      this.renderChain.init();
      this.finalFilter.init();
      // An already open camera is stopped and released so that it can be reopened onto the new
      // SurfaceTexture.
      if (this.cameraHolder.cameraOpened) {
         this.cameraHolder.stopPreview();
         this.cameraHolder.releaseCamera();
      }

      CameraController cameraController = this.cameraHolder;
      int cameraTextureId = this.inputFilter.cameraTexture.textureId;
      cameraController.surfaceTexture = new SurfaceTexture(cameraTextureId);
      // The controller itself receives the frame-available callbacks.
      cameraController.surfaceTexture.setOnFrameAvailableListener(cameraController);
      // the output framebuffer went with the old context; its ids may name new objects by now
      this.outputFramebuffer = null;
      this.cameraHolder.openCamera(this.frontCamera);
      this.cameraHolder.startPreview();
      // Rear camera: flipHorizontal on and flipVertical off. Front camera: flipHorizontal off and
      // flipVertical on, because setRotationDegrees uses its second argument as the vertical flip.
      if (!this.frontCamera) {
         this.setRotationDegrees(this.cameraHolder.displayRotation, this.frontCamera, true);
      } else {
         this.setRotationDegrees(this.cameraHolder.displayRotation, this.frontCamera, false);
      }

   }

   /**
    * the frame size is set only here and equals the surface size; a new output framebuffer
    * replaces the old one at that size on every change
    */
   @Override
   public final void onSurfaceChanged(GL10 unused, int width, int height) {
      // The surface size is kept for finalFilter, which is resized to it every frame.
      this.surfaceWidth = width;
      this.surfaceHeight = height;
      GLES20.glViewport(0, 0, width, height);
      this.renderChain.onOutputSizeChanged(width, height);
      if (this.outputFramebuffer != null) {
         this.outputFramebuffer.destroy();
      }
      // Replaces the old framebuffer, which is destroyed just above when present.
      this.outputFramebuffer = (new FrameBuffer()).create(this.surfaceWidth, this.surfaceHeight);
      this.frameWidth = width;
      this.frameHeight = height;
      // The effect renderer and the transform are recomputed here because both depend on the frame
      // size just set.
      this.program.onSizeChanged(width, height);
      this.updateTransform();
   }

   /**
    * Puts the new color filter in slot 1; null is ignored. The filter is created with the context
    * stored at construction.
    */
   public final void setFilterType(FilterType type) {
      if (type != null) {
         this.filterType = type;
         this.filterChain.replaceFilter(FilterFactory.createFilter(type, this.appContext), 1);
      }

   }

   /**
    * Puts the mode filter in slot 0. An unknown mode installs NONE, but filterMode keeps the
    * value, so captures still take a filtering route.
    */
   public final void setFilterMode(Context context, int mode) {
      this.filterMode = mode;
      switch (mode) {
         case 0:
            this.filterChain.replaceFilter(FilterFactory.createFilter(FilterType.NONE, context), 0);
            break;
         case 1:
            this.filterChain.replaceFilter(new FirstModeFilter(context), 0);
            break;
         case 2:
            this.filterChain.replaceFilter(new SecondModeFilter(context), 0);
            break;
         case 3:
            this.filterChain.replaceFilter(new ThirdModeFilter(context), 0);
            break;
         case 4:
            this.filterChain.replaceFilter(new FourthModeFilter(context), 0);
            break;
         case 5:
            this.filterChain.replaceFilter(new FifthModeFilter(context), 0);
            break;
         default:
            this.filterChain.replaceFilter(FilterFactory.createFilter(FilterType.NONE, context), 0);
      }

   }

   /**
    * Swaps slot 2 between a vignette and NONE; vignetteStrength is not applied here.
    */
   public final void setVignetteEnabled(boolean isEnabled) {
      if (isEnabled) {
         this.filterChain.replaceFilter(FilterFactory.createFilter(FilterType.VIGNETTE_FILTER, this.appContext), 2);
      } else {
         this.filterChain.replaceFilter(FilterFactory.createFilter(FilterType.NONE, this.appContext), 2);
      }

   }

   /**
    * Linear scan of the application's supported preview sizes for an exact width and height match;
    * false when the list is null or empty.
    */
   static boolean isPreviewSize(int testWidth, int testHeight) {
      if (CameraApplication.supportedPreviewSizes != null && CameraApplication.supportedPreviewSizes.size() > 0) {
         int size = CameraApplication.supportedPreviewSizes.size();

         for (int index = 0; index < size; ++index) {
            int width = CameraApplication.supportedPreviewSizes.get(index).width;
            int height = CameraApplication.supportedPreviewSizes.get(index).height;
            if (testWidth == width && testHeight == height) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Takes the MediaRecorder route only when no effect, filter, sticker, beauty or vignette is
    * active; otherwise it stops the encoder pipeline. Both routes show the top controls, mode
    * selector, gallery and switch buttons again, and only the MediaRecorder route also shows the
    * filter, beauty and sticker buttons.
    */
   public final void stopRecording() {
      if (this.activity != null) {
         this.activity.setGalleryLoading(true);
      }

      if (this.activity != null) {
         if (!this.activity.effectActive && !this.activity.filterActive && !this.activity.hasStickers() && !this.activity.beautyActive && !this.activity.isVignetteOn()) {
            CameraPreviewActivity previewActivity = this.activity;
            if (previewActivity.topControls != null) {
               previewActivity.topControls.setVisibility(View.VISIBLE);
            }
            if (previewActivity.modeSelector != null) {
               previewActivity.modeSelector.setVisibility(View.VISIBLE);
            }
            if (previewActivity.galleryButton != null) {
               previewActivity.galleryButton.setVisibility(View.VISIBLE);
            }
            if (previewActivity.switchButton != null) {
               previewActivity.switchButton.setVisibility(View.VISIBLE);
            }
            if (previewActivity.filterButton != null) {
               previewActivity.filterButton.setVisibility(View.VISIBLE);
            }
            if (previewActivity.beautyButton != null) {
               previewActivity.beautyButton.setVisibility(View.VISIBLE);
            }
            if (previewActivity.stickerButton != null) {
               previewActivity.stickerButton.setVisibility(View.VISIBLE);
            }

            // Listeners and the preview display are detached before stop, then the recorder is
            // released and nulled. A failure while stopping or in the callback shows the
            // save-failed toast.
            try {
               if (this.recorder != null) {
                  this.recorder.setOnErrorListener(null);
                  this.recorder.setOnInfoListener(null);
                  this.recorder.setPreviewDisplay(null);
                  this.recorder.stop();
                  this.recorder.release();
                  this.recorder = null;
               }

               if (this.recordCallback != null) {
                  this.recordCallback.onFileSaved(this.videoPath);
               }
            } catch (Exception exception) {
               Toast.makeText(this.activity, this.activity.getResources().getString(R.string.failed_to_save_video), Toast.LENGTH_SHORT).show();
            }
         } else {
            CameraPreviewActivity previewActivity = this.activity;
            if (previewActivity.topControls != null) {
               previewActivity.topControls.setVisibility(View.VISIBLE);
            }
            if (previewActivity.modeSelector != null) {
               previewActivity.modeSelector.setVisibility(View.VISIBLE);
            }
            if (previewActivity.galleryButton != null) {
               previewActivity.galleryButton.setVisibility(View.VISIBLE);
            }
            if (previewActivity.switchButton != null) {
               previewActivity.switchButton.setVisibility(View.VISIBLE);
            }

            // Stops and drops each encoder, then clears surfaceSource so onDrawFrame stops
            // notifying it, before the saved path is reported.
            if (this.pipeline != null) {
               MediaOutput output = this.pipeline;
               if (output.videoEncoder != null) {
                  output.videoEncoder.stopRecording();
                  output.videoEncoder = null;
               }
               if (output.audioEncoder != null) {
                  output.audioEncoder.stopRecording();
                  output.audioEncoder = null;
               }
               this.pipeline = null;
               this.surfaceSource = null;
               if (this.recordCallback != null) {
                  this.recordCallback.onFileSaved(this.videoPath);
               }
            } else if (this.activity != null) {
               this.activity.setGalleryLoading(false);
            }

         }
      }
   }

   /**
    * Queued through renderChain so that it runs where eglGetCurrentContext returns the renderer's
    * context, which is shared with the encoder. A null argument does nothing.
    */
   public final void attachSurfaceSource(final MediaSaver surfaceSource) {
      this.renderChain.runOnDraw(new Runnable() {
         @Override
         public final void run() {
            if (surfaceSource != null) {
               surfaceSource.renderHandler.drawer = new EncoderDrawer(GLRender.this.appContext);
               EGLContext sharedContext = EGL14.eglGetCurrentContext();
               int outputTexture = GLRender.this.frameFilter.outputTextureId;
               RenderHandler handler = surfaceSource.renderHandler;
               Surface surface = surfaceSource.surface;
               // surface is declared as Surface, so this check fails only for null, which throws.
               if (!(surface instanceof Surface) && !((Object) surface instanceof SurfaceTexture) && !(surface instanceof SurfaceHolder)) {
                  throw new RuntimeException("unsupported window type:" + surface);
               }

               // hands the shared EGL context and texture to the encoder's render thread
               synchronized (handler.sync) {
                  // notifyAll wakes the render thread, and wait then blocks this thread until sync
                  // is notified again. A released handler skips the handshake, but surfaceSource
                  // is still set below.
                  if (!handler.released) {
                     handler.sharedContext = sharedContext;
                     handler.textureId = outputTexture;
                     handler.surface = surface;
                     handler.requestSetEglContext = true;
                     handler.requestDraw = true;
                     handler.sync.notifyAll();
                     try {
                        handler.sync.wait();
                     } catch (InterruptedException ignored) {
                     }
                  }
               }
               GLRender.this.surfaceSource = surfaceSource;
            }

         }
      });
   }

   /**
    * Queues a command from any thread for the next frame. drainQueue handles type 0 (preview
    * bytes, with their Camera as extra), type 2 (a new EffectRenderer) and types 5 and 6 (a
    * Runnable); any other type throws when drained.
    */
   public final void enqueueCommand(int commandType, Object data, Object extra) {
      Command command = this.entryPool.acquire();
      command.type = commandType;
      command.data = data;
      command.extra = extra;
      synchronized (this.pendingCommands) {
         this.pendingCommands.add(command);
      }
   }

   /**
    * Runs every queued command while holding the queue's monitor, so enqueueing threads block
    * until draining ends. An unknown type throws out of the loop, and that command is not returned
    * to the pool.
    */
   private void drainQueue(Queue<Command> queue) {
      synchronized (queue) {
         while (!queue.isEmpty()) {
            Command command = queue.poll();
            switch (command.type) {
               case 0: {
                  byte[] data = (byte[]) command.data;
                  Camera camera = (Camera) command.extra;
                  if (camera != null) {
                     try {
                        // The preview size is re-read only for a new Camera object. If
                        // getParameters throws, camera is cleared and break leaves the switch,
                        // skipping this frame's bytes.
                        if (this.camera != camera) {
                           this.camera = camera;
                           Camera.Size size = camera.getParameters().getPreviewSize();
                           this.previewSize = new Point(size.width, size.height);
                        }
                     } catch (Exception ex) {
                        ex.printStackTrace();
                        this.camera = null;
                        break;
                     }

                     // A size change recomputes the transform and, while effects are active,
                     // resets the frame processor.
                     if (this.previewWidth != this.previewSize.x || this.previewHeight != this.previewSize.y) {
                        this.previewWidth = this.previewSize.x;
                        this.previewHeight = this.previewSize.y;
                        this.updateTransform();
                        if (this.activity != null && this.activity.effectActive) {
                           synchronized (this.lock) {
                              if (this.frameProcessor != null) {
                                 this.frameProcessor.reset();
                              }
                           }
                        }
                     }

                     if (this.activity != null && this.activity.effectActive) {
                        synchronized (this.lock) {
                           // Bytes reach the frame processor only while effects are active.
                           // orientationSensor must be set by then, because it is read without a
                           // null check.
                           if (this.frameProcessor != null) {
                              // 向美颜sdk传入数据
                              this.frameProcessor.feedFrame(this.previewSize.x, this.previewSize.y, this.rotation, this.flipVertical, data, this.orientationSensor.getOrientation());
                           }
                        }
                     }
                  }
                  break;
               }
               case 2: {
                  EffectRenderer newProgram = (EffectRenderer) command.data;
                  // The old renderer's resources are freed before the new one initialises, all on
                  // the GL thread. init, glUseProgram and onSizeChanged then give the new renderer
                  // the current frame size.
                  NoEffectRenderer oldProgram = this.program;
                  this.program = newProgram;
                  if (oldProgram != null) {
                     oldProgram.destroy();
                     oldProgram.releaseResources();
                  }

                  this.program.init();
                  GLES20.glUseProgram(this.program.getProgramId());
                  this.program.onSizeChanged(this.frameWidth, this.frameHeight);
                  // The new renderer's texture listener feeds processedTexture, which onDrawFrame
                  // passes back to it through setFaceData.
                  this.program.setTextureListener(new FrameProcessor.TextureListener() {
                     @Override
                     public final void onTextureReady(int texId) {
                        GLRender.this.processedTexture = texId;
                     }
                  });
                  break;
               }
               // Types 5 and 6 both run their Runnable; they differ only in which queue carries
               // them.
               case 5:
                  ((Runnable) command.data).run();
                  break;
               case 6:
                  ((Runnable) command.data).run();
                  break;
               default:
                  throw new RuntimeException("can't find command");
            }

            // References are cleared before the command returns to the free list, so a pooled
            // command does not keep a frame's bytes alive.
            command.extra = null;
            command.data = null;
            ObjectPool<Command> pool = this.entryPool;
            synchronized (pool.freeList) {
               pool.freeList.push(command);
            }
         }
      }
   }

   /**
    * Maps 90, 180 and 270 to rotations, and any other value, such as -90, to NORMAL. The arguments
    * cross over: horizontal becomes flipHorizontal and front becomes flipVertical.
    */
   public final void setRotationDegrees(int degrees, boolean front, boolean horizontal) {
      Rotation rotation = Rotation.NORMAL;
      switch (degrees) {
         case 90:
            rotation = Rotation.ROTATION_90;
            break;
         case 180:
            rotation = Rotation.ROTATION_180;
            break;
         case 270:
            rotation = Rotation.ROTATION_270;
            break;
         default:
            break;
      }

      this.applyRotation(rotation, horizontal, front);
   }

   /**
    * Forwards the mode under the shared lock; it does nothing while frameProcessor is null.
    */
   public final void setCaptureMode(int mode) {
      synchronized (this.lock) {
         if (this.frameProcessor != null) {
            this.frameProcessor.setMode(mode);
         }

      }
   }

   /**
    * Returns a horizontally mirrored bitmap. When bitmap is null, data is decoded immutable and
    * rotated by EXIF first, so data must then be non-null, and a failed decode returns null. A
    * bitmap passed in is recycled when a new one is created, so callers must keep only the return
    * value.
    */
   static Bitmap decodeMirrored(byte[] data, Bitmap bitmap, File file) {
      if (bitmap == null) {
         bitmap = decodeBitmap(data, false);
         if (bitmap != null) {
            bitmap = applyExifOrientation(bitmap, data, file);
         }
      }

      if (bitmap != null) {
         Matrix matrix = new Matrix();
         matrix.preScale(-1.0F, 1.0F);
         Bitmap oldBitmap = bitmap;
         bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
         if (bitmap != oldBitmap) {
            oldBitmap.recycle();
         }
      }

      return bitmap;
   }

   /**
    * Posts the thumbnail to the UI thread. activity is checked again there because release may
    * clear it in between.
    */
   final void showBitmap(final Bitmap bitmap) {
      if (bitmap != null && this.activity != null) {
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
               if (GLRender.this.activity != null) {
                  GLRender.this.activity.setGalleryThumbnail(bitmap);
               }

            }
         });
      }

   }

   /**
    * Inserts a MediaStore row whose mime type is image/ followed by the file's extension, or
    * image/jpeg when there is none, then starts a MediaScanClient. Any exception, including one
    * from a null appContext after release, falls back to the scan-file broadcast.
    */
   final void scanMediaFile(File file) {
      try {
         Context context = this.appContext.getApplicationContext();
         String path = file.getAbsolutePath();
         if (!TextUtils.isEmpty(path) && context != null) {
            ContentValues values = new ContentValues(2);
            String fileType = FileNameUtil.getExtension(path);
            values.put("mime_type", "image/" + (TextUtils.isEmpty(fileType) ? "jpeg" : fileType));
            values.put("_data", path);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            new MediaScanClient(context, path);
         }
      } catch (Exception exception) {
         Intent intentBroadcast = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
         intentBroadcast.setData(Uri.fromFile(file));
         if (this.activity != null) {
            this.activity.sendBroadcast(intentBroadcast);
         } else {
            CameraApplication.getContext().sendBroadcast(intentBroadcast);
         }
      }

   }

   /**
    * Runs on the GL thread. It draws the photo through the mode filter, the color filter and the
    * vignette, each into its own framebuffer at the photo's size, then reads the last pass back
    * and saves it. A photo that reads back black is scaled down and retried by calling this method
    * again.
    */
   public final void processCapture(byte[] data, Bitmap decodedBitmap, File file) {
      try {
         // Queued commands run first, so nothing waiting in the queue runs in the middle of these
         // offscreen passes.
         this.drainQueue(this.pendingCommands);
         if (decodedBitmap == null) {
            // The photo is decoded mutable and rotated by EXIF when the caller passed no bitmap. A
            // failed decode shows a message when the activity is set, and nothing more happens.
            decodedBitmap = decodeBitmap(data, true);
            if (decodedBitmap == null && this.activity != null) {
               this.activity.showOverlayMessage(null, this.activity.getResources().getString(R.string.failed_to_take_picture));
            }

            if (decodedBitmap != null) {
               decodedBitmap = applyExifOrientation(decodedBitmap, data, file);
            }
         }

         if (decodedBitmap != null) {
            int width = decodedBitmap.getWidth();
            int height = decodedBitmap.getHeight();
            // a new texture, three framebuffers and three filters are created at the photo's size
            // for each capture, and deleted once the last pass is read back
            int texId = TextureUtils.loadTexture(decodedBitmap, TextureUtils.NO_TEXTURE, false);
            FrameBuffer outputFrameBuffer = (new FrameBuffer()).create(width, height);
            BaseFilter filter = FilterFactory.createFilter(this.filterType, this.activity);
            BaseFilter modeFilter;
            switch (this.filterMode) {
               case 0:
                  modeFilter = FilterFactory.createFilter(FilterType.NONE, this.activity);
                  break;
               case 1:
                  modeFilter = new FirstModeFilter(this.appContext);
                  break;
               case 2:
                  modeFilter = new SecondModeFilter(this.appContext);
                  break;
               case 3:
                  modeFilter = new ThirdModeFilter(this.appContext);
                  break;
               case 4:
                  modeFilter = new FourthModeFilter(this.appContext);
                  break;
               case 5:
                  modeFilter = new FifthModeFilter(this.appContext);
                  break;
               default:
                  modeFilter = FilterFactory.createFilter(FilterType.NONE, this.activity);
            }

            BaseFilter vfilter;
            if (this.activity.isVignetteOn()) {
               vfilter = FilterFactory.createFilter(FilterType.VIGNETTE_FILTER, this.activity);
               if (vfilter instanceof VignetteFilter) {
                  ((VignetteFilter) vfilter).strength = this.vignetteStrength;
               }
            } else {
               vfilter = FilterFactory.createFilter(FilterType.NONE, this.activity);
            }

            // Each pass inits, binds its framebuffer, sets its size, draws and unbinds; the next
            // pass then samples that framebuffer's texture.
            modeFilter.init();
            outputFrameBuffer.bind();
            modeFilter.onOutputSizeChanged(width, height);
            modeFilter.draw(texId);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            int modeTexture = outputFrameBuffer.textureId;
            FrameBuffer filterFrameBuffer = (new FrameBuffer()).create(width, height);
            filter.init();
            filterFrameBuffer.bind();
            filter.onOutputSizeChanged(width, height);
            filter.draw(modeTexture);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            int filterTexture = filterFrameBuffer.textureId;
            FrameBuffer vignetteFrameBuffer = (new FrameBuffer()).create(width, height);
            vfilter.init();
            // vignetteFrameBuffer stays bound, so glReadPixels below reads the vignette pass
            vignetteFrameBuffer.bind();
            vfilter.onOutputSizeChanged(width, height);
            vfilter.draw(filterTexture);
            // One int per pixel: a 4000x3000 photo needs 12 million ints, 48 MB, besides the
            // bitmaps. An OutOfMemoryError ends the capture through the outer catch.
            IntBuffer intBuffer = IntBuffer.allocate(width * height);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
            int[] pixels = intBuffer.array();
            // Every filter, framebuffer and texture made for this capture is freed before the
            // pixels are inspected.
            modeFilter.destroy();
            filter.destroy();
            vfilter.destroy();
            outputFrameBuffer.destroy();
            filterFrameBuffer.destroy();
            vignetteFrameBuffer.destroy();
            GLES20.glDeleteTextures(1, new int[]{texId}, 0);
            // an all-black read means the picture was too large to render, so it is scaled down and retried
            if (pixels[0] == 0 && pixels[pixels.length - 1] == 0 && pixels[pixels.length / 2] == 0) {
               // Worked retry for a 4000x3000 photo: safeRatio is 1.333, and ratio is the height
               // of the picture size getOptimalSize returns for that aspect divided by 3000.
               // Within 1 percent of 1, the screen width is used instead, for example 1080/3000 =
               // 0.36. Above 1 the capture fails; otherwise the photo is scaled by ratio.
               double longSide;
               double shortSide;
               if (width - height > 0) {
                  longSide = width;
                  shortSide = height;
               } else {
                  longSide = height;
                  shortSide = width;
               }

               double safeRatio = longSide / shortSide;
               CameraController.CameraFeatures features = this.cameraHolder.getCameraFeatures();
               if (features == null) {
                  if (this.activity != null) {
                     this.activity.showOverlayMessage(MessageType.ERROR, this.activity.getResources().getString(R.string.take_picture_failed));
                  }
               } else {
                  float ratio = (float) this.cameraHolder.getOptimalSize(features.pictureSizes, safeRatio).height / (float) shortSide;
                  if (Math.abs(ratio - 1.0F) < 0.01F) {
                     if (this.activity != null) {
                        ratio = (float) ScreenUtil.getScreenWidth(this.activity) / (float) shortSide;
                     }
                  } else if (ratio > 1.0F) {
                     if (this.activity != null) {
                        this.activity.showOverlayMessage(MessageType.ERROR, this.activity.getResources().getString(R.string.take_picture_failed));
                     }

                     return;
                  }

                  Matrix matrix = new Matrix();
                  matrix.postScale(ratio, ratio);
                  // The retry passes null data and file, so the scaled bitmap is used as it is and
                  // EXIF is not applied twice.
                  this.processCapture(null, Bitmap.createBitmap(decodedBitmap, 0, 0, width, height, matrix, true), null);
               }
            } else {
               Bitmap backingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
               backingBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
               File outputFile;
               try {
                  if (this.activity == null) {
                     return;
                  }
                  outputFile = this.activity.storageHelper.createOutputFile(FileNameUtil.generateName());
               } catch (Exception exception) {
                  exception.printStackTrace();
                  return;
               }

               ImageUtils.saveBitmap(backingBitmap, outputFile.getAbsolutePath());
               this.scanMediaFile(outputFile);
               // Thumbnail 100 pixels wide: a 4000-wide image scales by 0.025.
               float ratio = 100.0F / (float) backingBitmap.getWidth();
               Matrix matrix = new Matrix();
               matrix.postScale(ratio, ratio);
               Bitmap thumbnail = Bitmap.createBitmap(backingBitmap, 0, 0, backingBitmap.getWidth(), backingBitmap.getHeight(), matrix, true);
               this.showBitmap(thumbnail);
               if (this.activity != null) {
                  this.activity.setGalleryLoading(false);
               } else {
                  CameraApplication.getContext().sendBroadcast(new Intent("close_gallery_animation"));
               }
            }
         }
      } catch (OutOfMemoryError ignored) {
      }
   }

   /**
    * Drops the activity, context and effect renderer references and releases the recorder. After
    * this, the null checks elsewhere fall back to the application context, and scanMediaFile falls
    * back to its broadcast.
    */
   public final void release() {
      if (this.activity != null) {
         this.activity = null;
      }

      if (this.appContext != null) {
         this.appContext = null;
      }

      if (this.program != null) {
         this.program = null;
      }

      if (this.recorder != null) {
         this.recorder.reset();
         this.recorder.release();
         this.recorder = null;
      }

   }

   /**
    * Draws every sticker from the StickerView onto a copy of the photo, mapping view coordinates
    * to image pixels by device orientation. Each sticker's matrix is changed for the draw and
    * changed back in reverse order, so the preview keeps its layout.
    */
   final Bitmap applyStickers(byte[] data, Bitmap bitmap, File file) {
      if (bitmap == null) {
         bitmap = decodeBitmap(data, true);
         if (bitmap == null && this.activity != null) {
            this.activity.showOverlayMessage(null, this.activity.getResources().getString(R.string.failed_to_sticker_image));
         }

         if (bitmap != null) {
            bitmap = applyExifOrientation(bitmap, data, file);
         }
      }

      if (bitmap != null && this.activity != null) {
         // Device orientation in degrees from the activity's orientation helper; 0, 90, 180 and
         // 270 each have their own case, and other values get neither rotation nor translation.
         int angle = this.activity.orientationHelper.orientation;
         Bitmap initBitmap;
         // At orientation 0 a landscape photo is turned 90 degrees to portrait before the stickers
         // are drawn.
         if (angle == 0 && bitmap.getWidth() > bitmap.getHeight()) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(90.0F);
            initBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
         } else {
            initBitmap = bitmap;
         }

         WindowManager windowManager = this.activity.getWindowManager();
         DisplayMetrics displaymetrics = new DisplayMetrics();
         windowManager.getDefaultDisplay().getMetrics(displaymetrics);
         // The photo is drawn into a fresh bitmap of the same config, so an immutable bitmap
         // passed in still works.
         bitmap = Bitmap.createBitmap(initBitmap.getWidth(), initBitmap.getHeight(), initBitmap.getConfig());
         Canvas canvas = new Canvas(bitmap);
         canvas.drawBitmap(initBitmap, 0.0F, 0.0F, null);
         StickerView stickers = (StickerView) this.activity.findViewById(R.id.sticker_view);
         LinkedHashMap<Integer, StickerItem> bank = stickers.getBank();
         int stickerHeight = stickers.getHeight();
         int stickerWidth = stickers.getWidth();

         for (Integer key : bank.keySet()) {
            StickerItem sticker = bank.get(key);
            float scale = 1.0F;
            float translateX = 0.0F;
            float translateY = 0.0F;
            RectF rect = sticker.dstRect;
            float left = rect.left;
            float right = rect.right;
            float top = rect.top;
            float bottom = rect.bottom;
            float centerX = rect.centerX();
            float centerY = rect.centerY();
            // scale converts screen pixels to image pixels against the screen width: a 3000-wide
            // image on a 1080-wide screen gives 2.78. At 90 and 270 the image height is the
            // numerator instead.
            switch (angle) {
               case 0:
                  scale = (float) initBitmap.getWidth() / (float) displaymetrics.widthPixels;
                  break;
               case 90:
                  scale = (float) initBitmap.getHeight() / (float) displaymetrics.widthPixels;
                  translateX = ((float) stickerHeight - bottom - left) * scale;
                  translateY = (left - top) * scale;
                  sticker.matrix.postRotate(90.0F, centerX, centerY);
                  break;
               case 180:
                  scale = (float) initBitmap.getWidth() / (float) displaymetrics.widthPixels;
                  // At 180 the sticker is mirrored across the view. With a view 1080 wide and a
                  // rect from 100 to 300, translateX adds 680 times scale, so the scaled rect ends
                  // at 780 to 980 times scale, the mirror of its place in the view.
                  translateX = ((float) stickerWidth - right - left) * scale;
                  translateY = ((float) stickerHeight - bottom - top) * scale;
                  sticker.matrix.postRotate(180.0F, centerX, centerY);
                  break;
               case 270:
                  scale = (float) initBitmap.getHeight() / (float) displaymetrics.widthPixels;
                  translateX = (top - left) * scale;
                  translateY = ((float) stickerWidth - right - top) * scale;
                  sticker.matrix.postRotate(-90.0F, centerX, centerY);
                  break;
               default:
                  break;
            }

            // The rotation about the sticker's centre comes before the scale, so the centre is
            // still in view coordinates; the translation comes last and is already in image
            // pixels.
            sticker.matrix.postScale(scale, scale);
            sticker.matrix.postTranslate(translateX, translateY);
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
            // restore the sticker's matrix for the preview
            sticker.matrix.postTranslate(-translateX, -translateY);
            sticker.matrix.postScale(1.0F / scale, 1.0F / scale);
            // The rotation is undone last because it was applied first.
            switch (angle) {
               case 90:
                  sticker.matrix.postRotate(-90.0F, centerX, centerY);
                  break;
               case 180:
                  sticker.matrix.postRotate(-180.0F, centerX, centerY);
                  break;
               case 270:
                  sticker.matrix.postRotate(90.0F, centerX, centerY);
                  break;
               default:
                  break;
            }
         }

         ByteArrayOutputStream result = new ByteArrayOutputStream();
         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, result);
      }

      return bitmap;
   }

   /**
    * Decodes the whole array; data must be non-null, and undecodable bytes give null.
    */
   private static Bitmap decodeBitmap(byte[] data, boolean mutable) {
      BitmapFactory.Options factory = new BitmapFactory.Options();
      factory.inMutable = mutable;
      if (Build.VERSION.SDK_INT <= 19) {
         factory.inPurgeable = true;
      }

      return BitmapFactory.decodeByteArray(data, 0, data.length, factory);
   }

   /**
    * Decodes each frame on its own thread and joins them all, with only normalIndex getting the
    * mutable options. If the join is interrupted or any frame decoded to null, every decoded
    * bitmap is recycled and null is returned, so the caller gets all frames or none.
    */
   private static List<Bitmap> decodeAllParallel(List<byte[]> datas, int normalIndex) {
      BitmapFactory.Options factory = new BitmapFactory.Options();
      factory.inMutable = true;
      BitmapFactory.Options immutableFactory = new BitmapFactory.Options();
      immutableFactory.inMutable = false;
      if (Build.VERSION.SDK_INT <= 19) {
         factory.inPurgeable = true;
         immutableFactory.inPurgeable = true;
      }

      DecodeThread[] threads = new DecodeThread[datas.size()];

      for (int i = 0; i < datas.size(); ++i) {
         threads[i] = new DecodeThread(i == normalIndex ? factory : immutableFactory, datas.get(i));
      }

      for (int i = 0; i < datas.size(); ++i) {
         threads[i].start();
      }

      boolean allGood;
      try {
         for (int i = 0; i < datas.size(); ++i) {
            threads[i].join();
         }

         allGood = true;
      } catch (InterruptedException interruptedException) {
         interruptedException.printStackTrace();
         allGood = false;
      }

      List<Bitmap> bitmaps = new ArrayList<>();

      // The loop stops after the first null, and the partial list is cleared below.
      for (int i = 0; i < datas.size() && allGood; ++i) {
         Bitmap current = threads[i].bitmap;
         if (current == null) {
            allGood = false;
         }

         bitmaps.add(current);
      }

      if (!allGood) {
         for (int i = 0; i < datas.size(); ++i) {
            if (threads[i].bitmap != null) {
               threads[i].bitmap.recycle();
               threads[i].bitmap = null;
            }
         }

         bitmaps.clear();
         bitmaps = null;
      }

      return bitmaps;
   }

   /**
    * Rotates by the EXIF Orientation tag: 3 gives 180, 6 gives 90 and 8 gives 270. A value of 1, a
    * missing tag or a mirrored value leaves the bitmap unchanged, and read errors also return the
    * input unchanged.
    */
   static Bitmap applyExifOrientation(Bitmap bitmap, byte[] imageData, File file) {
      InputStream stream = null;
      try {
         ExifInterface exif;
         // ExifInterface reads from a stream only from API 24, so older versions need the file and
         // return early without one.
         if (Build.VERSION.SDK_INT < 24) {
            if (file == null) {
               return bitmap;
            }
            exif = new ExifInterface(file.getAbsolutePath());
         } else {
            stream = new ByteArrayInputStream(imageData);
            exif = new ExifInterface(stream);
         }

         int orientation = 0;
         boolean needsTransform;
         switch (exif.getAttributeInt("Orientation", 1)) {
            case 3:
               orientation = 180;
               needsTransform = true;
               break;
            case 6:
               orientation = 90;
               needsTransform = true;
               break;
            case 8:
               orientation = 270;
               needsTransform = true;
               break;
            default:
               needsTransform = false;
         }

         if (needsTransform) {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) orientation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input is recycled when a new bitmap was made, so callers must keep only the
            // return value.
            if (rotated != bitmap) {
               bitmap.recycle();
               bitmap = rotated;
            }
         }
      } catch (IOException ioException) {
         ioException.printStackTrace();
      } catch (NoClassDefFoundError noClassDefFoundError) {
         noClassDefFoundError.printStackTrace();
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }
      }

      return bitmap;
   }

   /**
    * Draws the date and/or time in white at the bottom right. The bitmap is drawn on directly, so
    * a bitmap passed in must be mutable; data is decoded mutable when no bitmap is given.
    */
   final Bitmap applyDateStamp(byte[] data, Bitmap bitmap, File file, Date date) {
      SharedPreferences defaultSharedPreferences;
      if (this.activity != null) {
         defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
      } else {
         defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getContext());
      }

      if (bitmap == null) {
         bitmap = decodeBitmap(data, true);
         if (bitmap == null && this.activity != null) {
            this.activity.showOverlayMessage(null, this.activity.getResources().getString(R.string.failed_to_stamp));
         }

         if (bitmap != null) {
            bitmap = applyExifOrientation(bitmap, data, file);
         }
      }

      if (bitmap != null) {
         String dateFormat = defaultSharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
         String timeFormat = defaultSharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
         int width = bitmap.getWidth();
         int height = bitmap.getHeight();
         Canvas canvas = new Canvas(bitmap);
         Paint textPaint = new Paint();
         textPaint.setAntiAlias(true);
         textPaint.setTextAlign(Paint.Align.RIGHT);
         textPaint.setColor(Color.WHITE);
         // Sizes scale from a 288-pixel short side. A 3000-pixel short side gives scale 10.42,
         // text size 125 and padding 83, and puts the baseline 83 pixels above the bottom.
         float scale = (float) (width < height ? width : height) / 288.0F;
         textPaint.setTextSize((float) (int) (12.0F * scale + 0.5F));
         int padding = (int) (8.0F * scale + 0.5F);
         int y = height - (int) (scale * 8.0F + 0.5F);
         textPaint.setTextAlign(Paint.Align.RIGHT);
         String dateText = "";
         if (!dateFormat.equals("preference_stamp_dateformat_none")) {
            // Known formats use fixed patterns in the default locale; any other non-none value
            // falls back to the locale's default date style.
            switch (dateFormat) {
               case "preference_stamp_dateformat_yyyymmdd":
                  dateText = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);
                  break;
               case "preference_stamp_dateformat_ddmmyyyy":
                  dateText = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
                  break;
               case "preference_stamp_dateformat_mmddyyyy":
                  dateText = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(date);
                  break;
               default:
                  dateText = DateFormat.getDateInstance().format(date);
                  break;
            }
         }

         String timeText = "";
         if (!timeFormat.equals("preference_stamp_timeformat_none")) {
            // hh with a gives 12-hour time and HH gives 24-hour time; unknown values use the
            // locale's default time style.
            switch (timeFormat) {
               case "preference_stamp_timeformat_12hour":
                  timeText = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(date);
                  break;
               case "preference_stamp_timeformat_24hour":
                  timeText = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
                  break;
               default:
                  timeText = DateFormat.getTimeInstance().format(date);
                  break;
            }
         }

         // The date comes first, then one space, then the time; either one alone is used as it is.
         if (dateText.length() > 0 || timeText.length() > 0) {
            String text;
            if (dateText.length() > 0) {
               text = "" + dateText;
            } else {
               text = "";
            }

            if (timeText.length() > 0) {
               if (text.length() > 0) {
                  text = text + " ";
               }

               text = text + timeText;
            }

            // With right alignment x is the text's right edge, padding pixels in from the image
            // edge.
            int x = width - padding;
            Alignment alignment = Alignment.ALIGNMENT_BOTTOM;
            float density = this.activity != null ? this.activity.getResources().getDisplayMetrics().density
                  : CameraApplication.getContext().getResources().getDisplayMetrics().density;
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setAlpha(64);
            textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
            int padding2 = (int) (density * 2.0F + 0.5F);
            // textBounds is shifted to surround the text with padding2 pixels of margin. alignment
            // is always ALIGNMENT_BOTTOM here, so only the last branch below runs.
            if (textPaint.getTextAlign() == Paint.Align.RIGHT || textPaint.getTextAlign() == Paint.Align.CENTER) {
               float width2 = textPaint.measureText(text);
               if (textPaint.getTextAlign() == Paint.Align.CENTER) {
                  width2 /= 2.0F;
               }

               this.textBounds.left = (int) ((float) this.textBounds.left - width2);
               this.textBounds.right = (int) ((float) this.textBounds.right - width2);
            }

            this.textBounds.left += x - padding2;
            this.textBounds.right += x + padding2;
            int offset = -this.textBounds.top + padding2 - 1;
            if (alignment == Alignment.ALIGNMENT_TOP) {
               int boundsHeight = this.textBounds.bottom - this.textBounds.top + padding2 * 2;
               this.textBounds.top = y - 1;
               this.textBounds.bottom = boundsHeight + this.textBounds.top;
               y = offset + y;
            } else if (alignment == Alignment.ALIGNMENT_CENTRE) {
               int boundsHeight = this.textBounds.bottom - this.textBounds.top + padding2 * 2;
               this.textBounds.top = (int) (0.5 * (double) (this.textBounds.top + y - padding2 + (y - 1)));
               this.textBounds.bottom = boundsHeight + this.textBounds.top;
               y = (int) (0.5 * (double) offset) + y;
            } else {
               this.textBounds.top += y - padding2;
               this.textBounds.bottom += padding2 + y;
            }

            // The paint goes back to white for the text, replacing the translucent black set
            // above.
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text, (float) x, (float) y, textPaint);
         }
      }

      return bitmap;
   }

   /**
    * Copies the photo into a new ARGB_8888 bitmap, so the input need not be mutable. One of seven
    * drawables, picked at random, is drawn in the bottom-right corner, higher up when a date stamp
    * sits below it.
    */
   final Bitmap applyWatermark(byte[] data, Bitmap bitmap, File file, boolean hasDateStamp) {
      if (bitmap == null) {
         bitmap = decodeBitmap(data, true);
         if (bitmap == null && this.activity != null) {
            this.activity.showOverlayMessage(null, this.activity.getResources().getString(R.string.failed_to_add_watermark));
         }

         if (bitmap != null) {
            bitmap = applyExifOrientation(bitmap, data, file);
         }
      }

      if (bitmap != null) {
         int width = bitmap.getWidth();
         int height = bitmap.getHeight();
         // Same 288-pixel basis as the stamp: a 3000-pixel short side gives pixels 125 and padding
         // 83, and the watermark is scaled to 375x375.
         float scale = (float) (width >= height ? height : width) / 288.0F;
         int pixels = (int) (12.0F * scale + 0.5F);
         int padding = (int) (scale * 8.0F + 0.5F);
         Bitmap watermark = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(CameraApplication.getContext().getResources(), this.watermarkIds[this.random.nextInt(7)]), pixels * 3, pixels * 3, true);
         Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(result);
         canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
         // With a stamp, the watermark's bottom sits pixels plus 5 dp above the image bottom,
         // clearing the stamp's text size; without one it sits pixels/2 above.
         if (hasDateStamp) {
            // placed above the date stamp
            canvas.drawBitmap(watermark, null, new RectF(canvas.getWidth() - watermark.getWidth() - padding, canvas.getHeight() - watermark.getHeight() - pixels - DensityUtils.dpToPx(CameraApplication.getContext(), 5.0F), canvas.getWidth() - padding, canvas.getHeight() - pixels - DensityUtils.dpToPx(CameraApplication.getContext(), 5.0F)), null);
         } else {
            canvas.drawBitmap(watermark, null, new RectF(canvas.getWidth() - watermark.getWidth() - padding, canvas.getHeight() - watermark.getHeight() - pixels / 2, canvas.getWidth() - padding, canvas.getHeight() - pixels / 2), null);
         }

         bitmap = result;
      }

      return bitmap;
   }

   /**
    * Must run on the GL thread with the frame to capture in the bound framebuffer. It reads
    * frameWidth x frameHeight and flips the result vertically, because glReadPixels returns the
    * bottom row first.
    */
   public final Bitmap captureFrame() {
      IntBuffer intBuffer = IntBuffer.allocate(this.frameWidth * this.frameHeight);
      GLES20.glReadPixels(0, 0, this.frameWidth, this.frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
      Bitmap tmpBitmap = Bitmap.createBitmap(this.frameWidth, this.frameHeight, Bitmap.Config.ARGB_8888);
      tmpBitmap.copyPixelsFromBuffer(IntBuffer.wrap(intBuffer.array()));
      Matrix matrix = new Matrix();
      matrix.postScale(1.0F, -1.0F);
      return Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
   }

   /**
    * Hands the runnable to renderChain.runOnDraw, the same route attachSurfaceSource uses to run
    * code with the renderer's GL context current.
    */
   public final void queueOnGlThread(Runnable runnable) {
      this.renderChain.runOnDraw(runnable);
   }

   /**
    * Pooled queue entry: type selects the action in drainQueue, and data and extra carry its
    * arguments.
    */
   static final class Command {
      int type;
      Object data;
      Object extra;
   }

   /**
    * Scans one file after it is saved. The connection starts in the constructor, and the client
    * disconnects itself when the scan completes.
    */
   public static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
      private Context context;
      private String path;
      private MediaScannerConnection scanner;

      public MediaScanClient(Context context, String path) {
         this.context = context;
         this.path = path;
         this.scanner = new MediaScannerConnection(context, this);
         this.scanner.connect();
      }

      @Override
      public final void onMediaScannerConnected() {
         this.scanner.scanFile(this.path, null);
         // With location tagging on, the current address is stored in the default preferences,
         // keyed by the file path; commit writes it before returning.
         if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("preference_location_tags", false)) {
            try {
               LocationTracker locationSupplier = LocationTracker.getInstance(this.context);
               locationSupplier.refresh();
               if (locationSupplier.location != null) {
                  String location = locationSupplier.getAddress();
                  PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(this.path, location).commit();
               }
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }

      }

      @Override
      public final void onScanCompleted(String path, Uri uri) {
         this.scanner.disconnect();
      }
   }

   /**
    * Receives the JPEG bytes of one capture.
    */
   public interface PhotoCallback {
      void onPhotoCaptured(byte[] data);
   }

   /**
    * Receives the JPEG bytes of each frame in a burst.
    */
   public interface BurstCallback {
      void onBurstCaptured(List<byte[]> imageDatas);
   }

   /**
    * Vertical placement for the date stamp; applyDateStamp uses ALIGNMENT_BOTTOM.
    */
   public enum Alignment {
      ALIGNMENT_TOP,
      ALIGNMENT_CENTRE,
      ALIGNMENT_BOTTOM
   }

   /**
    * Decodes one JPEG on its own thread. bitmap stays null when decoding fails or runs out of
    * memory, and it is read only after join.
    */
   private static final class DecodeThread extends Thread {
      final BitmapFactory.Options options;
      final byte[] data;
      Bitmap bitmap;

      DecodeThread(BitmapFactory.Options options, byte[] data) {
         this.options = options;
         this.data = data;
      }

      @Override
      public final void run() {
         try {
            this.bitmap = BitmapFactory.decodeByteArray(this.data, 0, this.data.length, this.options);
         } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
         }
      }
   }
}
