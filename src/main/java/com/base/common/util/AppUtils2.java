/*
 * Static holder of process-wide flags, counters and lists, plus helpers for listing installed
 * apps, rotating bitmaps, reading EXIF rotation and checking the network. Every field is public,
 * static and mutable, and any caller reads and writes it directly with no synchronization.
 * ShareActivity replaces installedApps each time it is created.
 */
package com.base.common.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.base.common.InstalledApp;
import com.base.common.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AppUtils2 {

    public static Application application;

    public static boolean adShown = false;
    public static boolean adLoading = false;
    public static boolean adClicked = false;
    public static int adClickCount = 0;
    public static int nbRewardAdsPending = 0;
    public static int nbRewardAdsShow = 0;
    public static String LOAI_PROFILE = "";

    /**
     * packageNames, appLabels and appIcons are parallel arrays, so entry i of each describes the
     * same app and all three must stay the same length.
     */
    public static String[] packageNames = new String[]{"","com.s10.camera"};
    public static String[] appLabels = new String[]{"Selfie Launcher","Selfie Camera"};
    public static int[] appIcons = new int[]{R.drawable.product_icon_camera_x, R.drawable.product_icon_s9_camera};
    public static int pos = 0;

    public static ArrayList<InstalledApp> installedApps = new ArrayList<>();

    public static boolean isRated = false;
    public static boolean isPremium = false;
    public static boolean isPrivacyAccepted = false;
    public static boolean isNetAva = false;
    public static boolean isOpenCam = false;
    public static boolean isFirstTime = false;
    public static boolean isShowUpDiaLog = false;
    public static boolean isSave = false;
    public static boolean INSTANT_STICKER_ALBUM_UPDATE = false;

    /**
     * Each call builds and returns a new list, loading an icon and a label for every app kept, so
     * its cost grows with the number of installed apps.
     */
    public static ArrayList<InstalledApp> getInstalledApps(Context context) {
        InstalledApp installedApp;
        ArrayList<InstalledApp> result;
        result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<ApplicationInfo> packs = pm.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES);
        for (ApplicationInfo p : packs) {
            // Apps the user installed have no FLAG_SYSTEM bit and are kept. A preinstalled system
            // app is kept only after it has been updated, since FLAG_UPDATED_SYSTEM_APP is then
            // set; an untouched one has FLAG_SYSTEM set and no update flag, so it is skipped.
            boolean isUpdatedSystemApp = (p.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            boolean isNonSystemApp = (p.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
            boolean singleCondition = isUpdatedSystemApp || isNonSystemApp;
            if (singleCondition) {
                installedApp = new InstalledApp();
                installedApp.icon = p.loadIcon(pm);
                installedApp.label = p.loadLabel(pm).toString();
                installedApp.packageName = p.packageName;
                result.add(installedApp);
            }
        }
        return result;
    }

    /**
     * The result is sized to the rotated bounds, so 90 degrees on a 400x300 bitmap gives 300x400.
     * Passing true turns on filtering, and the caller still owns the source bitmap.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * Only the three plain rotation tags map to degrees. Flipped or transposed orientations, a
     * missing tag and an IOException all return 0, so the result can go straight into
     * rotateBitmap.
     */
    public static int getExifRotation(String imgPath){
        try {
            ExifInterface exif = new ExifInterface(imgPath);

            int rotationParam = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotationParam) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface .ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A null context or no active network gives false; otherwise the result is the active
     * network's isAvailable().
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                result = info.isAvailable();
            }
        }
        return result;
    }
}
