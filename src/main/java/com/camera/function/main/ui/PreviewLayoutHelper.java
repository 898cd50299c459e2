/*
 * Places the camera preview and the controls around it in the activity's RelativeLayout for the
 * chosen aspect ratio. layoutPreview takes the ratio from the active camera's video size or photo
 * resolution preference and sizes the preview for 4:3, 1:1 or full screen. It then positions the
 * bottom bar, the shutter, gallery and video buttons, the square masks, the pro-mode panel and the
 * exposure bar from that result. updateLayout runs layoutPreview, shows or hides the floating
 * camera button by preference, then copies the preview's margin and height onto the blur mask. All
 * the spacing uses measured view heights, so it is only right after the views have been laid out
 * once.
 */
package com.camera.function.main.ui;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.camera.function.main.util.ScreenUtil;
import com.s10.camera.R;

public final class PreviewLayoutHelper {
    public final CameraPreviewActivity activity;
    public int topOffset;
    SharedPreferences prefs;
    int layoutOffset = 0;

    PreviewLayoutHelper(CameraPreviewActivity activity) {
        this.activity = activity;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    public final void updateLayout() {
        layoutPreview();
        if (this.prefs.getBoolean("preference_floating_camera_button", false))
            this.activity.findViewById(R.id.floating_camera_button).setVisibility(View.VISIBLE);
        else
            this.activity.findViewById(R.id.floating_camera_button).setVisibility(View.GONE);

        // Must run after layoutPreview, because it copies the preview parameters that
        // layoutPreview just set.
        updateBlurMaskLayout();
    }

    public final void layoutPreview() {
        RelativeLayout.LayoutParams previewParams, bottomParams, stickerParams, tpbParams, galleryParams, videoParams, blurParams, maskSquare1, maskSquare2;
        String targetRatio;
        if (this.activity.videoMode) {
            String videoSize;

            // When no size is stored, devices whose CameraApplication.getTotalMemory value is at
            // most 2048 default to VGA; others default to HD on the front camera and FHD on the
            // rear camera.
            if (this.activity.glRender.frontCamera) {
                if (CameraApplication.getTotalMemory() <= 2048L)
                    videoSize = this.prefs.getString("front_camera_video_size", "video_size_vga");
                else
                    videoSize = this.prefs.getString("front_camera_video_size", "video_size_hd");
            } else {
                if (CameraApplication.getTotalMemory() <= 2048L)
                    videoSize = this.prefs.getString("rear_camera_video_size", "video_size_vga");
                else
                    videoSize = this.prefs.getString("rear_camera_video_size", "video_size_fhd");
            }
            targetRatio = CameraPreviewActivity.getVideoAspectRatio(videoSize);
        } else {
            String resolvedSize;
            String resolution;

            if (this.activity.glRender.frontCamera)
                resolution = "front_camera_resolution";
            else
                resolution = "rear_camera_resolution";

            // A single space marks "no resolution stored" and maps to full screen.
            resolvedSize = this.prefs.getString(resolution, " ");
            if (resolvedSize.equals(" ")) {
                targetRatio = "fs";
            } else {
                targetRatio = CameraPreviewActivity.getAspectRatioFromSize(resolvedSize);
            }
        }
        View previewView = this.activity.findViewById(R.id.preview);
        View galleryView = this.activity.findViewById(R.id.civ_gallery);
        View swtichVideoView = this.activity.findViewById(R.id.ib_switch_video);
        View topPanelView = this.activity.findViewById(R.id.top_bar);
        // getHeight returns 0 before the first layout pass, which would distort every margin
        // computed below.
        int topPanelHeight = topPanelView.getHeight();
        View bottomPanelView = this.activity.findViewById(R.id.bottom_bar);
        View beautyView = this.activity.findViewById(R.id.ib_beauty);
        View stickerView = this.activity.findViewById(R.id.sticker_view);
        ImageButton ratioView = (ImageButton) this.activity.findViewById(R.id.ib_ratio);
        View blurView = this.activity.findViewById(R.id.blur_view);
        View effectMask1View = this.activity.findViewById(R.id.mask_square1);
        View effectMask2View = this.activity.findViewById(R.id.mask_square2);
        View tpbButtonView = this.activity.findViewById(R.id.tpb);
        Resources resources = this.activity.getResources();

        previewParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        bottomParams = (RelativeLayout.LayoutParams) bottomPanelView.getLayoutParams();
        stickerParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        tpbParams = (RelativeLayout.LayoutParams) tpbButtonView.getLayoutParams();
        galleryParams = (RelativeLayout.LayoutParams) galleryView.getLayoutParams();
        videoParams = (RelativeLayout.LayoutParams) swtichVideoView.getLayoutParams();
        blurParams = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
        maskSquare1 = (RelativeLayout.LayoutParams) effectMask1View.getLayoutParams();
        maskSquare2 = (RelativeLayout.LayoutParams) effectMask2View.getLayoutParams();

        int width = ScreenUtil.getScreenWidth(activity);
        int height = ScreenUtil.getScreenHeight(activity);

        // Any ratio other than 4x3 or 1x1 is treated as full screen here and in both switches
        // below.
        switch (targetRatio) {
            case "4x3":
                ratioView.setImageResource(R.drawable.ic_ratio_4x3);
                break;
            case "1x1":
                ratioView.setImageResource(R.drawable.ic_ratio_1x1);
                break;
            case "fs":
                ratioView.setImageResource(R.drawable.ic_ratio_fs);
                break;
            default:
                ratioView.setImageResource(R.drawable.ic_ratio_fs);
                break;
        }

        // Enough room for the bottom controls below a 4:3 preview placed under the top bar
        if ((beautyView.getHeight() + galleryView.getHeight() / 2) * 2 < height - width * 4 / 3 - topPanelHeight) {
            bottomParams.topMargin = topPanelHeight + width * 4 / 3;
            switch (targetRatio) {
                case "4x3": // aspect ratio 4:3
                    previewParams.topMargin = topPanelHeight;
                    previewParams.height = width * 4 / 3;
                    topPanelView.setBackgroundColor(resources.getColor(R.color.primary_background));
                    bottomPanelView.setBackgroundColor(resources.getColor(R.color.primary_background));
                    break;
                case "1x1":

                    // The square is centred in the 4:3 area: (1440-1080)/2 = 180 below the top bar
                    // for a width of 1080.
                    previewParams.topMargin = topPanelHeight + (width * 4 / 3 - width) / 2;
                    previewParams.height = width;
                    topPanelView.setBackgroundColor(resources.getColor(R.color.primary_background));
                    bottomPanelView.setBackgroundColor(resources.getColor(R.color.primary_background));
                    break;
                case "fs": // full screen
                    previewParams.topMargin = 0;
                    previewParams.height = height;
                    topPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    bottomPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    break;
                default:
                    previewParams.topMargin = 0;
                    previewParams.height = height;
                    topPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    bottomPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    break;
            }
        } else {
            // Without that room, the preview starts at the screen top. The bottom bar starts just
            // below a 4:3 area if the controls still fit there; otherwise it is pushed up to leave
            // exactly twice the control height. With height 1920 and width 1080, controls of 420
            // fit under 1440, while controls of 500 give 1920-500 = 1420.
            if ((beautyView.getHeight() + galleryView.getHeight() / 2) * 2 < height - width * 4 / 3) {
                bottomParams.topMargin = ScreenUtil.getScreenWidth(activity) * 4 / 3;
            } else {
                bottomParams.topMargin = height - (beautyView.getHeight() + galleryView.getHeight() / 2) * 2;
            }
            switch (targetRatio) {
                case "4x3": // aspect ratio 4:3
                    previewParams.topMargin = 0;
                    previewParams.height = width * 4 / 3;
                    topPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    bottomPanelView.setBackgroundColor(resources.getColor(R.color.primary_background));
                    break;
                case "1x1":
                    previewParams.topMargin = (width * 4 / 3 - width) / 2;
                    previewParams.height = width;
                    topPanelView.setBackgroundColor(resources.getColor(R.color.primary_background));
                    bottomPanelView.setBackgroundColor(resources.getColor(R.color.primary_background));
                    break;
                case "fs": // full screen
                    previewParams.topMargin = 0;
                    previewParams.height = height;
                    topPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    bottomPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    break;
                default:
                    previewParams.topMargin = 0;
                    previewParams.height = height;
                    topPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    bottomPanelView.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                    break;
            }
        }

        // The sticker overlay and the blur view copy the preview's rectangle so that effects line
        // up with the image.
        stickerParams.topMargin = previewParams.topMargin;
        stickerParams.height = previewParams.height;

        previewView.setLayoutParams(previewParams);
        stickerView.setLayoutParams(stickerParams);

        blurParams.topMargin = stickerParams.topMargin;
        blurParams.height = stickerParams.height;
        blurView.setLayoutParams(blurParams);

        // Each button is centred in the space below the bottom bar's top and then moved down by a
        // sixth of that space, measured with the shutter height. With height 2340, bottom bar at
        // 1590 and a 200 shutter, the space is 550, margin is 91, and the shutter top is
        // 1590+275+91 = 1956.
        int margin = (height - bottomParams.topMargin - tpbButtonView.getHeight()) / 6;
        tpbParams.topMargin = bottomParams.topMargin + (height - bottomParams.topMargin - tpbButtonView.getHeight()) / 2 + margin;
        galleryParams.topMargin = bottomParams.topMargin + (height - bottomParams.topMargin - galleryView.getHeight()) / 2 + margin;
        videoParams.topMargin = margin + (bottomParams.topMargin + (height - bottomParams.topMargin - swtichVideoView.getHeight()) / 2);

        bottomPanelView.setLayoutParams(bottomParams);
        tpbButtonView.setLayoutParams(tpbParams);
        galleryView.setLayoutParams(galleryParams);
        swtichVideoView.setLayoutParams(videoParams);

        RecyclerView effectList = (RecyclerView) this.activity.findViewById(R.id.effect_list);
        RecyclerView filterList = (RecyclerView) this.activity.findViewById(R.id.filter_list);
        RecyclerView onlineList = (RecyclerView) this.activity.findViewById(R.id.online_effect_list);
        RecyclerView stickerList = (RecyclerView) this.activity.findViewById(R.id.sticker_list);
        // In 1:1 mode the two masks cover the bands above and below the square, and the effect
        // lists get an opaque background; otherwise they are translucent. Using the example above,
        // mask1 runs from 150 to 330, and mask2 runs from 330+1080 = 1410 to 1590.
        if (targetRatio.equals("1x1")) {
            maskSquare1.topMargin = topPanelView.getHeight();
            maskSquare1.height = previewParams.topMargin - maskSquare1.topMargin;
            maskSquare2.topMargin = previewParams.topMargin + width;
            maskSquare2.height = bottomParams.topMargin - maskSquare2.topMargin;

            effectMask1View.setVisibility(View.VISIBLE);
            effectMask2View.setVisibility(View.VISIBLE);
            effectList.setBackgroundColor(resources.getColor(R.color.effect_background));
            onlineList.setBackgroundColor(resources.getColor(R.color.effect_background));
            filterList.setBackgroundColor(resources.getColor(R.color.effect_background));
            stickerList.setBackgroundColor(resources.getColor(R.color.effect_background));
        } else {
            effectMask1View.setVisibility(View.INVISIBLE);
            effectMask2View.setVisibility(View.INVISIBLE);
            effectList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
            onlineList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
            filterList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
            stickerList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
        }
        effectMask1View.setLayoutParams(maskSquare1);
        effectMask2View.setLayoutParams(maskSquare2);


        RelativeLayout proModeLayout = (RelativeLayout) this.activity.findViewById(R.id.pro_mode);

        RelativeLayout.LayoutParams pMode = (RelativeLayout.LayoutParams) proModeLayout.getLayoutParams();

        // The pro-mode panel ends right at the bottom bar's top; the exposure bar ends 20 px above
        // it.
        pMode.topMargin = bottomParams.topMargin - proModeLayout.getHeight();
        proModeLayout.setLayoutParams(pMode);

        View exposurebar = this.activity.findViewById(R.id.rl_exposure);
        RelativeLayout.LayoutParams eParams = (RelativeLayout.LayoutParams) exposurebar.getLayoutParams();
        eParams.topMargin = bottomParams.topMargin - exposurebar.getHeight() - 20;
        exposurebar.setLayoutParams(eParams);
        updateVideoTimeLayout();
    }

    public final void updateVideoTimeLayout() {
        View videoTimeLinearLayout = activity.findViewById(R.id.ll_video_time);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoTimeLinearLayout.getLayoutParams();

        // addRule replaces any earlier BELOW rule, so switching pro mode moves the timer between
        // the top bar and the cancel-pro-mode view.
        if (!activity.isProMode()) {
            params.addRule(RelativeLayout.BELOW, R.id.top_bar);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.cancel_pro_mode);
        }
        videoTimeLinearLayout.setLayoutParams(params);
    }

    public final void updateBlurMaskLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.preview).getLayoutParams();
        View blurMaskView = activity.findViewById(R.id.iv_blur_mask);

        RelativeLayout.LayoutParams blurParams = (RelativeLayout.LayoutParams) blurMaskView.getLayoutParams();
        // Takes the preview values from the last layoutPreview run.
        blurParams.topMargin = params.topMargin;
        blurParams.height = params.height;

        blurMaskView.setLayoutParams(blurParams);
    }

    /**
     * Turns the view the short way to the target angle by wrapping differences beyond ±181 degrees
     * by 360, so exactly ±180 is kept as it is. From 270 to 0 the difference is -270, which
     * becomes 90: a quarter turn instead of three quarters.
     */
    static void animateRotation(View view, float angle) {
        float rotation = view.getRotation();
        float diff = angle - rotation;
        if (diff > 181.0f) {
            diff -= 360.0f;
        } else if (diff < -181.0f) {
            diff += 360.0f;
        }
        view.animate()
                .rotationBy(diff)
                .setDuration(100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
}
