package com.s10.camera.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Camera device stand-in, part 2 (test class path only): Robolectric's ShadowCamera extended so
 * that takePicture hands the jpeg callback a real JPEG at the current picture size and exposure
 * (CameraHost.makeJpeg), and auto focus succeeds on the next main-looper turn as a real lens would
 * report. Register it with {@code @Config(shadows = CameraShadow.class)} or
 * {@code shadows=com.s10.camera.host.CameraShadow} in robolectric.properties; CameraHost.install()
 * registers the cameras.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            // devices without a raw buffer report null raw data
            raw.onPictureTaken(null, this.camera);
        }
        if (jpeg != null) {
            Camera.Parameters parameters = this.getParameters();
            Camera.Size size = parameters.getPictureSize();
            float ev = parameters.getExposureCompensation() * parameters.getExposureCompensationStep();
            jpeg.onPictureTaken(CameraHost.makeJpeg(size.width, size.height, ev), this.camera);
        }
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // a cancelAutoFocus in between leaves nothing to report
                if (CameraShadow.this.hasRequestedAutoFocus()) {
                    CameraShadow.this.invokeAutoFocusCallback(true, CameraShadow.this.camera);
                }
            }
        });
    }
}
