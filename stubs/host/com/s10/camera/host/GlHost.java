package com.s10.camera.host;

import android.opengl.GLSurfaceView;

import org.robolectric.util.ReflectionHelpers;

/**
 * GL host stand-in (test class path only, never in the app). Under Robolectric the GL thread never
 * gets a surface, so Android never calls the renderer; this calls the renderer's surface and frame
 * callbacks on the calling (main) thread, as the GL thread would. drive() is the surface coming up
 * (created, changed to the view's size, first frame); drawFrame() is one more frame.
 */
public final class GlHost {
    private GlHost() {
    }

    private static GLSurfaceView.Renderer renderer(GLSurfaceView view) {
        return ReflectionHelpers.getField(view, "mRenderer");
    }

    public static void drive(GLSurfaceView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            // not laid out yet: the surface fills the screen
            width = view.getResources().getDisplayMetrics().widthPixels;
            height = view.getResources().getDisplayMetrics().heightPixels;
        }
        GLSurfaceView.Renderer renderer = renderer(view);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        renderer.onDrawFrame(null);
    }

    public static void drawFrame(GLSurfaceView view) {
        renderer(view).onDrawFrame(null);
    }
}
