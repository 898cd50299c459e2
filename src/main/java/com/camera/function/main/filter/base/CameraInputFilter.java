package com.camera.function.main.filter.base;

import android.content.Context;
import android.opengl.GLES11Ext;

import com.camera.function.main.effect.engine.render.texture.TextureUtils;

/**
 * First pass of the preview: reads the camera's external (OES) texture through the
 * SurfaceTexture transform into an ordinary RGBA texture for the filters after it.
 */
public class CameraInputFilter extends MatrixFilter {

    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    /**
     * the texture the camera's SurfaceTexture is made on; its id is set by init
     */
    public final CameraTexture cameraTexture = new CameraTexture();

    public CameraInputFilter(Context context) {
        super(context, OES_FRAGMENT_SHADER);
    }

    /**
     * a new GL context needs a new camera texture, so each init makes one
     */
    @Override
    public void init() {
        super.init();
        this.cameraTexture.textureId = TextureUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public static final class CameraTexture {
        public int textureId;
    }
}
