package com.camera.function.main.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import java.util.List;

/**
 * The app's Application: keeps the application context for code that has no activity, and the
 * preview sizes of the last opened camera for the video size checks.
 */
public class CameraApplication extends Application {
    private static final long MB = 1024L * 1024L;
    private static Context context;
    /**
     * Filled by CameraController each time a camera opens.
     */
    public static List<Camera.Size> supportedPreviewSizes;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        // the gallery, when opened from the notification, asks for the camera screen on back
        CameraPreviewActivity.registerAppReceiver(this, new CameraScreenReceiver(null), new android.content.IntentFilter("start_main_activity"));
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Total RAM in MB; the video size defaults drop to VGA at 2048 or less.
     */
    public static long getTotalMemory() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem / MB;
    }

    /**
     * Free space on external storage in MB, where photos and videos go.
     */
    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getFreeSpace() / MB;
    }
}
