package com.camera.function.main.effect.engine.render.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GL texture and shader helpers; every method must run on a thread with a current GL context.
 */
public final class TextureUtils {

    public static final int NO_TEXTURE = -1;
    private static final String TAG = "TextureUtils";

    private TextureUtils() {
    }

    /**
     * Uploads the bitmap as an RGBA texture. With usedTexId NO_TEXTURE a new texture is made,
     * otherwise usedTexId is refilled. ARGB_8888 bitmaps hold their pixels as R, G, B, A bytes,
     * which is GL_RGBA / GL_UNSIGNED_BYTE, so the pixels are copied straight; other configs are
     * converted first. Row 0 of the bitmap (its top) lands at t = 0.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        Bitmap source = bitmap;
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        ByteBuffer pixels = ByteBuffer.allocateDirect(source.getWidth() * source.getHeight() * 4).order(ByteOrder.nativeOrder());
        source.copyPixelsToBuffer(pixels);
        pixels.position(0);
        int textureId = usedTexId;
        if (usedTexId == NO_TEXTURE) {
            textureId = createTexture(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, source.getWidth(), source.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        if (source != bitmap) {
            source.recycle();
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    /**
     * a new texture of the given target with linear filtering and edges clamped, left unbound
     */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }

    /**
     * Compiles and links the two shaders. Returns 0 when either step fails; the failure is
     * logged, and drawing with program 0 draws nothing.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // the shaders stay attached to the program, so they can be flagged for deletion now
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
