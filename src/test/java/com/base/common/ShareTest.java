/*
 * Robolectric tests that drive the share screen through clicks and check the intents, toasts and
 * broadcasts it produces. They also cover the image viewer it opens and the AppUtils2 helpers for
 * EXIF rotation and network state. Each test writes its own JPEG, installs packages or registers
 * resolvers on the shadow package manager as needed, opens the screen, and reads started
 * activities from the shadow queue in click order.
 */
package com.base.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.common.imageanim.PicViewActivity;
import com.base.common.util.AppUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String jpeg(int width, int height) throws Exception {
        // Always the same file name, so each call overwrites the last; the pixels are blank and
        // only the size matters.
        File file = new File(app.getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private ShareActivity open(String path) {
        Intent intent = new Intent(app, ShareActivity.class);
        // setup() takes the screen through its start-up lifecycle; with a null path the extra is
        // left off entirely.
        return Robolectric.buildActivity(ShareActivity.class, path == null ? intent : intent.putExtra("extra_output", path)).setup().get();
    }

    // Glide decodes on its own threads and posts the result to the main looper.
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 10 ms for up to 10 s, idling the main looper each time so posted results
        // run, and fails with "timed out" after that.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The chooser wraps an ACTION_SEND of the file; returns that inner intent.
    private static Intent shared(Intent chooser, String path) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share carries this exact MIME type and a file URI.
        assertEquals("image/jpg", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    @Test
    public void sh1_userSharesViewsImageAndGoesHome() throws Exception {
        String path = jpeg(64, 48);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the package is what lets its share button target it.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);

        ShareActivity activity = open(path);
        ImageView image = activity.findViewById(R.id.profile_image);
        waitFor(() -> image.getDrawable() != null);

        activity.findViewById(R.id.whatsapp).performClick();
        assertEquals("com.whatsapp", shared(shadowOf(activity).getNextStartedActivity(), path).getPackage());

        activity.findViewById(R.id.instagram).performClick();
        // A button whose package is not installed shows a toast and starts nothing.
        assertEquals("You have not installed this app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.more_share).performClick();
        // The general share button leaves the package unset, so the system chooser can offer every
        // target.
        assertNull(shared(shadowOf(activity).getNextStartedActivity(), path).getPackage());

        activity.findViewById(R.id.s9_camera).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store button opens the store app's details page through the market scheme.
        assertEquals("market://details?id=com.s10.camera", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        image.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(path, view.getStringExtra("image_file"));
        // The viewer gets the same path and FIT_CENTER; the decoded bitmap keeps the JPEG's
        // 64-pixel width.
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getSerializableExtra("scaleType"));
        PicViewActivity viewer = Robolectric.buildActivity(PicViewActivity.class, view).setup().get();
        ImageView full = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(64, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
        full.performClick();
        // A tap on the full-screen image closes the viewer.
        assertTrue(viewer.isFinishing());

        activity.findViewById(R.id.back_to_home).performClick();
        // Going home sends "receiver_finish" as the first broadcast of this test and closes the
        // screen.
        assertEquals("receiver_finish", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pathFallsBackToPreference() throws Exception {
        String path = jpeg(40, 30);
        // commit() writes synchronously, so the value is there before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("edit_extra_output", path).commit();
        ShareActivity activity = open(null);
        ImageView image = activity.findViewById(R.id.profile_image);
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        // With no extra, the path from the preference is the one handed to the viewer.
        assertEquals(path, shadowOf(activity).getNextStartedActivity().getStringExtra("image_file"));
    }

    @Test
    public void withoutAPathSharingOffersTextOnly() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ShareActivity activity = open(null);
        for (int button : new int[]{R.id.whatsapp, R.id.more_share}) {
            activity.findViewById(button).performClick();
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            String packageName = button == R.id.whatsapp ? "com.whatsapp" : null;
            assertEquals(packageName, send.getPackage());
            // Without a file both buttons still share, but with no MIME type and no stream extra.
            assertNull(send.getType());
            assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    private int topBarHeight() {
        // Opens a new screen on each call, so it picks up the current qualifiers.
        return open(null).findViewById(R.id.share_top_bar).getLayoutParams().height;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void densityAbove240GetsFullLayoutElseLow() {
        // xhdpi is 320 dpi, above 240, so the full-height bar is used; hdpi is exactly 240 and
        // gets the low one.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.share_bar_height), topBarHeight());
        RuntimeEnvironment.setQualifiers("hdpi");
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.share_bar_height_low), topBarHeight());
    }

    @Test
    public void storeFallsBackFromMarketToWebToToast() {
        // With activity checking on, starting an intent that nothing resolves fails with
        // ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);
        ShareActivity activity = open(null);
        activity.findViewById(R.id.camera_x).performClick();
        // Neither the store nor the web page resolves, so the screen ends with a toast.
        assertEquals(app.getString(R.string.no_google_play_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.s10.camera"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.s9_camera).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Once a browser resolves the web page, that page opens with no package set.
        assertEquals(web.getData(), started.getData());
        assertNull(started.getPackage());
    }

    @Test
    public void exifRotationAndRotateBitmap() throws Exception {
        String path = jpeg(40, 30);
        // tag -> degrees: 6 = 90, 3 = 180, 8 = 270, 2 (flipped) = 0
        int[][] cases = {{6, 90}, {3, 180}, {8, 270}, {2, 0}};
        for (int[] c : cases) {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            // Each case rewrites the tag in the same file before reading it back.
            exif.saveAttributes();
            assertEquals(c[1], AppUtils2.getExifRotation(path));
        }
        // A missing file reads as 0 rather than failing.
        assertEquals(0, AppUtils2.getExifRotation(path + ".missing"));

        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Bitmap turned = AppUtils2.rotateBitmap(90, wide);
        // Turning 400x300 by 90 degrees swaps the sides to 300x400.
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());
    }

    @Test
    public void networkAvailableFollowsActiveNetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null context counts as no network.
        assertFalse(AppUtils2.isNetworkAvailable(null));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppUtils2.isNetworkAvailable(app));
        // available while still connecting counts: the value is isAvailable, not isConnected
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(AppUtils2.isNetworkAvailable(app));
    }
}
