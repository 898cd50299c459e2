/*
 * Starts whatever activity the manifest lists as this package's launcher and records what it
 * shows. After CameraHost.install() and setup, a GLSurfaceView found in the tree goes to
 * GlHost.drive and the main looper is drained. The settled state is then read: the opened camera's
 * facing, every shown control with an id or click handler, and the rendered window as a PNG.
 */
package com.s10.camera.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s10.camera.host.CameraHost;
import com.s10.camera.host.CameraShadow;
import com.s10.camera.host.GlHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): opens the app from its launcher activity under Robolectric with the camera and
 * GL host stand-ins, prints a line per visible control and leaves a screenshot of the screen in
 * target/start/camera-screen.png. Run with {@code mvn -B test -Pstart}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CameraHost.install();
        Context context = RuntimeEnvironment.getApplication();
        // Resolving MAIN/LAUNCHER within this package finds the entry activity from the manifest,
        // so the run follows whichever screen the app starts on.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        System.out.println("launcher: " + launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        GLSurfaceView glView = find(decor, GLSurfaceView.class);
        if (glView != null) {
            GlHost.drive(glView);
        }
        // Runs tasks posted during setup and GL driving so the views and camera state are settled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        Camera.CameraInfo info = new Camera.CameraInfo();
        // Looks up the last opened camera id; its CameraInfo facing decides whether the line says
        // front or back.
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        System.out.println("camera: opened id " + ShadowCamera.getLastOpenedCameraId()
                + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " (front)" : " (back)"));
        list(decor, "");
        // Sized to the decor's laid-out bounds, so drawing the decor onto this bitmap renders the
        // whole window.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // Resolved against the working directory, not the test's classpath.
        File out = new File(System.getProperty("user.dir"), "target/start/camera-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }

    private static <T> T find(View view, Class<T> type) {
        // Pre-order: the view is tested before its children, so the first match in depth-first
        // order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One line per shown view that has an id or takes clicks. */
    private static void list(View view, String indent) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Views without an id report View.NO_ID (-1), which getResourceEntryName cannot resolve,
        // so only positive ids are looked up.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (name != null || view.isClickable()) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("control: " + indent + (name != null ? name : "(no id)") + " "
                    + view.getClass().getSimpleName() + text + (view.isClickable() ? " clickable" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces, so the printed lines show the nesting.
                list(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
