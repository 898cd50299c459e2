package com.camera.function.main.media;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.camera.function.main.render.surface.EncoderDrawer;

/**
 * Draws the renderer's output texture into the video encoder's input surface on a thread of its
 * own. GLRender hands over the shared EGL context, the texture and the surface under sync and
 * waits; this thread sets up its EGL context sharing the renderer's textures, then notifies.
 * Each requestDraw then draws one frame with the drawer and swaps it into the encoder.
 */
public final class RenderHandler implements Runnable {
    /** EGL_RECORDABLE_ANDROID: the config must be able to feed a video encoder */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public final Object sync = new Object();
    public boolean released;
    public EGLContext sharedContext;
    public int textureId = -1;
    public Object surface;
    public boolean requestSetEglContext;
    public boolean requestDraw;
    public EncoderDrawer drawer;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public RenderHandler(String name) {
        synchronized (this.sync) {
            new Thread(this, name).start();
            try {
                // the thread waits for requests once this returns
                this.sync.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** one more frame is ready in the shared texture */
    public void draw() {
        synchronized (this.sync) {
            if (this.released) {
                return;
            }
            this.requestDraw = true;
            this.sync.notifyAll();
        }
    }

    /** ends the thread, which frees its EGL objects itself since they are current there */
    public void release() {
        synchronized (this.sync) {
            this.released = true;
            this.sync.notifyAll();
        }
    }

    @Override
    public void run() {
        synchronized (this.sync) {
            this.requestSetEglContext = false;
            this.requestDraw = false;
            this.sync.notifyAll();
        }
        while (true) {
            boolean localRequestDraw;
            synchronized (this.sync) {
                if (this.released) {
                    break;
                }
                if (this.requestSetEglContext) {
                    this.requestSetEglContext = false;
                    try {
                        this.setupEgl();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        this.releaseEgl();
                    } finally {
                        // GLRender waits on sync until the context is set up
                        this.sync.notifyAll();
                    }
                }
                localRequestDraw = this.requestDraw;
                this.requestDraw = false;
                if (!localRequestDraw) {
                    try {
                        this.sync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
            }
            if (this.eglSurface != EGL14.EGL_NO_SURFACE && this.textureId >= 0 && this.drawer != null) {
                this.drawFrame();
            }
        }
        synchronized (this.sync) {
            this.released = true;
            this.releaseEgl();
        }
    }

    private void setupEgl() {
        this.releaseEgl();
        this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(this.eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(this.eglDisplay, attributes, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] < 1) {
            throw new RuntimeException("no recordable EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext shared = this.sharedContext != null ? this.sharedContext : EGL14.EGL_NO_CONTEXT;
        this.eglContext = EGL14.eglCreateContext(this.eglDisplay, configs[0], shared, contextAttributes, 0);
        this.eglSurface = EGL14.eglCreateWindowSurface(this.eglDisplay, configs[0], this.surface, new int[]{EGL14.EGL_NONE}, 0);
        if (this.eglSurface == null || this.eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed");
        }
        EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
        // the drawer's program is built in this context, where it draws, at the encoder's size
        int[] size = new int[2];
        EGL14.eglQuerySurface(this.eglDisplay, this.eglSurface, EGL14.EGL_WIDTH, size, 0);
        EGL14.eglQuerySurface(this.eglDisplay, this.eglSurface, EGL14.EGL_HEIGHT, size, 1);
        this.drawer.init();
        this.drawer.onOutputSizeChanged(size[0], size[1]);
    }

    private void drawFrame() {
        EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.drawer.draw(this.textureId);
        EGL14.eglSwapBuffers(this.eglDisplay, this.eglSurface);
    }

    private void releaseEgl() {
        if (this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
            if (this.drawer != null && this.eglContext != EGL14.EGL_NO_CONTEXT) {
                // its program belongs to this context
                this.drawer.destroy();
            }
            EGL14.eglMakeCurrent(this.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
            }
            if (this.eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
            }
            EGL14.eglTerminate(this.eglDisplay);
        }
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
