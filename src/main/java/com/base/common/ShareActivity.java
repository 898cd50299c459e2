/*
 * Shows a saved image and lets the user share it, view it full screen, or open store pages. The
 * image path comes from the "extra_output" intent extra, or else from the "edit_extra_output"
 * default preference. onCreate rebuilds the static AppUtils2.installedApps list and sets one flag
 * per target app. onClick reads those flags to decide between sending an ACTION_SEND intent
 * limited to that app's package or showing a toast. The "more" button sends the same intent with
 * no package limit. onDestroy may broadcast "finish_editor_item_activity" and clears the flags and
 * the image view reference.
 */
package com.base.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.util.AppUtils2;
import com.base.common.util.InterstitialAds;
import com.base.common.util.PackageChecker;
import com.base.common.imageanim.PicViewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener {

    private ImageView upButton;
    private ImageView backToHomeButton;
    private ImageView profileImage;

    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout facebookButton;
    private LinearLayout moreShareButton;
    private LinearLayout cameraXButton;
    private LinearLayout s9CameraButton;

    private String outputPath;
    private Bitmap bitmap;

    private boolean facebookInstalled;
    private boolean instagramInstalled;
    private boolean twitterInstalled;
    private boolean whatsappInstalled;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework requires window features to be requested before setContentView, so this
        // call must stay above the layout choice.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float deviceDensity = displayMetrics.densityDpi;
        // Above 240 dpi (for example 480) the full layout is used; at 240 or below (for example
        // 160) the low layout is used. Both layouts must define every id looked up below, because
        // the findViewById results are used without null checks.
        if (deviceDensity>240) {
            setContentView(R.layout.activity_share);
        }else {
            setContentView(R.layout.activity_share_low);
        }
        Intent intent = getIntent();
        // This is null when the caller passed no extra, which leads to the preference fallback
        // below.
        outputPath = intent.getStringExtra("extra_output");

        upButton = (ImageView) findViewById(R.id.back_up);
        backToHomeButton = (ImageView) findViewById(R.id.back_to_home);

        if (getPackageName().equals("com.s10.camera") || getPackageName().equals("")){
            backToHomeButton.setImageResource(R.drawable.ic_back_to_camera);
        }

        profileImage = (ImageView) findViewById(R.id.profile_image);
        instagramButton = (LinearLayout) findViewById(R.id.instagram);
        twitterButton = (LinearLayout) findViewById(R.id.twitter);
        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);
        facebookButton = (LinearLayout) findViewById(R.id.facebook);
        moreShareButton = (LinearLayout) findViewById(R.id.more_share);
        cameraXButton = (LinearLayout) findViewById(R.id.camera_x);
        s9CameraButton = (LinearLayout) findViewById(R.id.s9_camera);

        // DiskCacheStrategy.NONE keeps Glide from writing this file to its disk cache, so each
        // load decodes what is at the path; dontAnimate shows the image with no fade-in.
        if (outputPath != null) {
            Glide
                    .with(this)
                    .load(outputPath)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(profileImage);
        }else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // If both the extra and the preference are missing, outputPath stays null. The image
            // view then stays empty, share intents carry no stream, and the viewer receives a null
            // "image_file".
            outputPath = sharedPreferences.getString("edit_extra_output", null);
            if (outputPath != null) {
                Glide
                        .with(this)
                        .load(outputPath)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(profileImage);
            }
        }

        // Every button uses this activity as its one listener, and onClick tells them apart by
        // comparing view identity.
        upButton.setOnClickListener(this);
        backToHomeButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        moreShareButton.setOnClickListener(this);
        cameraXButton.setOnClickListener(this);
        s9CameraButton.setOnClickListener(this);

        // The list is cleared before the field is replaced by a new list from getInstalledApps.
        // Anyone else still holding the old reference therefore sees it emptied.
        if (AppUtils2.installedApps != null && AppUtils2.installedApps.size() > 0) {
            AppUtils2.installedApps.clear();
        }
        AppUtils2.installedApps = AppUtils2.getInstalledApps(getApplicationContext());
        // contains() matches substrings, so any package whose name includes one of these strings
        // also sets that flag.
        if (AppUtils2.installedApps.size() > 0) {
            for (InstalledApp installedApp : AppUtils2.installedApps) {
                if (installedApp.packageName.contains("com.facebook.katana")) {
                    facebookInstalled = true;
                }
                if (installedApp.packageName.contains("com.instagram.android")) {
                    instagramInstalled = true;
                }
                if (installedApp.packageName.contains("com.twitter.android")) {
                    twitterInstalled = true;
                }
                if (installedApp.packageName.contains("com.whatsapp")) {
                    whatsappInstalled = true;
                }
            }
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With a null background, the window draws nothing behind the full-screen layout.
        getWindow().setBackgroundDrawable(null);
    }

    @Override public void onClick(View view) {
        // The up button, the back key and the home button all leave with no enter animation and
        // the activity_out exit animation.
        if (view == upButton) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }else if (view == backToHomeButton) {
            // This broadcast reaches any receiver registered for the "receiver_finish" action
            // before this activity closes.
            Intent intent = new Intent("receiver_finish");
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }else if (view == profileImage) {
            Intent it = new Intent(this, PicViewActivity.class);
            it.putExtra("image_file", outputPath);
            Rect rect = new Rect();

            // The rectangle holds the image's visible on-screen bounds, and the scale type is sent
            // with it. Together they tell PicViewActivity where the thumbnail sits and how it is
            // fitted; the default transition is turned off after the start.
            profileImage.getGlobalVisibleRect(rect);
            it.putExtra("rect", rect);

            // get the scaleType of ImageView
            it.putExtra("scaleType", profileImage.getScaleType());
            startActivity(it);

            overridePendingTransition(0, 0);
        }else {
            // Each social button depends on the flag set in onCreate. A package that was installed
            // after this activity was created still gets the toast until the activity is
            // recreated.
            if (view == instagramButton) {
                if (instagramInstalled) {
                    String packageName = "com.instagram.android";
                    shareToApp(packageName);
                }else {
                    Toast.makeText(ShareActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                }
            }else if (view == twitterButton) {
                if (twitterInstalled) {
                    String packageName = "com.twitter.android";
                    shareToApp(packageName);
                }else {
                    Toast.makeText(ShareActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                }
            }else if (view == whatsappButton) {
                if (whatsappInstalled) {
                    String packageName = "com.whatsapp";
                    shareToApp(packageName);
                }else {
                    Toast.makeText(ShareActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                }
            }else if (view == facebookButton) {
                if (facebookInstalled) {
                    String packageName = "com.facebook.katana";
                    shareToApp(packageName);
                }else {
                    Toast.makeText(ShareActivity.this, "You have not installed this app", Toast.LENGTH_LONG).show();
                }
            }else if (view == moreShareButton) {
                // This builds the same intent as shareToApp but without setPackage, so the chooser
                // lists every app that accepts ACTION_SEND.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                File fileWithinMyDir = outputPath == null ? null : new File(outputPath);
                // With no path or a missing file, the intent has no type and no stream, so only
                // the subject and the empty text are offered.
                if (fileWithinMyDir != null && fileWithinMyDir.exists() && fileWithinMyDir.isFile()) {
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileWithinMyDir));
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                // FLAG_ACTIVITY_NEW_TASK starts the chooser in a new task.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }else if (view == cameraXButton) {
                openStoreListing(this, "");
            }else if (view == s9CameraButton) {
                openStoreListing(this, "com.s10.camera");
            }
        }
    }

    /**
     * Try to open the application's page on the Google Play store.
     */
    private static void openStoreListing(Context context, String packageName) {
        // The same intent object is reused: first the market scheme limited to the store package,
        // then the https page with no package limit, and a toast only when both fail.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Try to open using the market:// scheme
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // Only search in the Google Play Store
        intent.setPackage("com.android.vending");
        // startActivitySafely returns false only for ActivityNotFoundException; any other
        // exception from startActivity still propagates.
        if (!startActivitySafely(context, intent)) {

            // The previous attempt failed, try to open it in a web browser
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // necessary to reset the previous package restriction
            intent.setPackage(null);
            if (!startActivitySafely(context, intent)) {

                // Unable to open the store
                Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * result becomes true only after startActivity returns normally; when no activity matches, the
     * exception is caught and false is returned.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            // No activity on the device can handle this intent
        }

        return result;
    }

    private void shareToApp(String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File fileWithinMyDir = outputPath == null ? null : new File(outputPath);
        // A path that names a directory or a file that no longer exists fails this check, and then
        // the intent gets neither a MIME type nor a stream.
        if (fileWithinMyDir != null && fileWithinMyDir.exists() && fileWithinMyDir.isFile()) {
            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileWithinMyDir));
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        // setPackage limits the chooser to the given package's activities that handle ACTION_SEND.
        shareIntent.setPackage(packageName);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Returning true consumes the back key, so the default back handling does not run and the
     * custom exit animation is used instead.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        String packageName = getPackageName();
        if ("".equals(packageName) && "".equals(packageName)) {
            InterstitialAds.startCount++;
            if (InterstitialAds.startCount == 20) {
                if (!InterstitialAds.isShowing && !InterstitialAds.isLoading) {
                    InterstitialAds.show(ShareActivity.this);
                    InterstitialAds.startCount = 0;
                }
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // The broadcast is sent only when PackageChecker.check accepts this app's package name.
        if (PackageChecker.check(this.getPackageName())) {
            Intent intent = new Intent("finish_editor_item_activity");
            sendBroadcast(intent);
        }
        facebookInstalled = false;
        instagramInstalled = false;
        twitterInstalled = false;
        whatsappInstalled = false;

        if (profileImage != null) {
            Drawable drawable = profileImage.getDrawable();
            // Clearing the drawable's callback removes its reference back to the view before the
            // field is nulled.
            if (drawable != null) drawable.setCallback(null);
            profileImage.setBackground(null);
            profileImage = null;
        }
    }
}
