package com.camera.function.main.effect.engine.render.program;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.camera.function.main.effect.engine.render.composite.CompositeEffectRenderer;

import java.nio.FloatBuffer;

/**
 * An effect pass with its own fragment shader. The shader may use:
 * <ul>
 * <li>inputImageTexture at textureCoordinate: the camera frame, rotated and cropped by the quad;</li>
 * <li>screenCoordinate (0..1 across the quad, y up) and toTexture(p), which maps such a point
 * back to the frame's texture, so effects can move pixels in screen space;</li>
 * <li>faceTexture (the frame processor's texture, same layout as the frame) and faceCount;</li>
 * <li>time in seconds since the program was made, and resolution, the target size in pixels.</li>
 * </ul>
 * The shader's text starts after EFFECT_HEADER, which declares all of these.
 */
public class EffectRenderer extends NoEffectRenderer {

    private static final String EFFECT_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform vec2 quadScale;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 screenCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    screenCoordinate = position.xy / quadScale * 0.5 + 0.5;\n"
            + "}\n";
    public static final String EFFECT_HEADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 screenCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D faceTexture;\n"
            + "uniform float faceCount;\n"
            + "uniform float time;\n"
            + "uniform vec2 resolution;\n"
            + "uniform vec2 texOrigin;\n"
            + "uniform vec2 texAxisX;\n"
            + "uniform vec2 texAxisY;\n"
            + "vec2 toTexture(vec2 p) {\n"
            + "    return texOrigin + p.x * texAxisX + p.y * texAxisY;\n"
            + "}\n";

    // the right half shows the left half mirrored
    private static final String MIRROR = EFFECT_HEADER
            + "void main() {\n"
            + "    vec2 p = screenCoordinate;\n"
            + "    p.x = p.x > 0.5 ? 1.0 - p.x : p.x;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, toTexture(p));\n"
            + "}\n";
    // a round bulge in the middle, round on screen whatever the aspect
    private static final String FISHEYE = EFFECT_HEADER
            + "void main() {\n"
            + "    float aspect = resolution.x / max(resolution.y, 1.0);\n"
            + "    vec2 d = screenCoordinate - 0.5;\n"
            + "    d.x *= aspect;\n"
            + "    float radius = 0.45 * min(aspect, 1.0);\n"
            + "    float r = length(d);\n"
            + "    if (r < radius && r > 0.0) {\n"
            + "        d = normalize(d) * pow(r / radius, 1.6) * radius;\n"
            + "    }\n"
            + "    d.x /= aspect;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, toTexture(d + 0.5));\n"
            + "}\n";
    // square blocks of 24 screen pixels, each the colour at its centre
    private static final String MOSAIC = EFFECT_HEADER
            + "void main() {\n"
            + "    vec2 cell = vec2(24.0) / max(resolution, vec2(1.0));\n"
            + "    vec2 p = (floor(screenCoordinate / cell) + 0.5) * cell;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, toTexture(p));\n"
            + "}\n";
    // red and blue drawn apart sideways, swinging with time
    private static final String RGB_SPLIT = EFFECT_HEADER
            + "void main() {\n"
            + "    vec2 offset = vec2(0.012 * sin(time * 2.0), 0.0);\n"
            + "    float red = texture2D(inputImageTexture, toTexture(screenCoordinate + offset)).r;\n"
            + "    vec4 center = texture2D(inputImageTexture, toTexture(screenCoordinate));\n"
            + "    float blue = texture2D(inputImageTexture, toTexture(screenCoordinate - offset)).b;\n"
            + "    gl_FragColor = vec4(red, center.g, blue, center.a);\n"
            + "}\n";
    // horizontal bands jump sideways at random, eight times a second
    private static final String GLITCH = EFFECT_HEADER
            + "float noise(float seed) {\n"
            + "    return fract(sin(seed * 12.9898) * 43758.5453);\n"
            + "}\n"
            + "void main() {\n"
            + "    float tick = floor(time * 8.0);\n"
            + "    float band = floor(screenCoordinate.y * 24.0);\n"
            + "    float jump = step(0.75, noise(band + tick * 7.0));\n"
            + "    vec2 p = screenCoordinate + vec2((noise(band * 3.0 + tick) - 0.5) * 0.1 * jump, 0.0);\n"
            + "    vec4 color = texture2D(inputImageTexture, toTexture(p));\n"
            + "    color.r = texture2D(inputImageTexture, toTexture(p + vec2(0.01 * jump, 0.0))).r;\n"
            + "    gl_FragColor = color;\n"
            + "}\n";

    private final long startTime = SystemClock.elapsedRealtime();
    private int uniformFaceTexture;
    private int uniformFaceCount;
    private int uniformTime;
    private int uniformResolution;
    private int uniformQuadScale;
    private int uniformTexOrigin;
    private int uniformTexAxisX;
    private int uniformTexAxisY;
    private int processedTexture;
    private int faceCount;

    public EffectRenderer(String fragmentShader) {
        super(EFFECT_VERTEX_SHADER, fragmentShader);
    }

    /**
     * the program of a local effect by its name in the effect list; "none" and names without a
     * program of their own give the plain composite
     */
    public static EffectRenderer forEffect(String name) {
        if ("mirror".equals(name)) {
            return new EffectRenderer(MIRROR);
        } else if ("fisheye".equals(name)) {
            return new EffectRenderer(FISHEYE);
        } else if ("mosaic".equals(name)) {
            return new EffectRenderer(MOSAIC);
        } else if ("rgb_split".equals(name)) {
            return new EffectRenderer(RGB_SPLIT);
        } else if ("glitch".equals(name)) {
            return new EffectRenderer(GLITCH);
        }
        return new CompositeEffectRenderer();
    }

    @Override
    protected void onInit() {
        this.uniformFaceTexture = GLES20.glGetUniformLocation(this.programId, "faceTexture");
        this.uniformFaceCount = GLES20.glGetUniformLocation(this.programId, "faceCount");
        this.uniformTime = GLES20.glGetUniformLocation(this.programId, "time");
        this.uniformResolution = GLES20.glGetUniformLocation(this.programId, "resolution");
        this.uniformQuadScale = GLES20.glGetUniformLocation(this.programId, "quadScale");
        this.uniformTexOrigin = GLES20.glGetUniformLocation(this.programId, "texOrigin");
        this.uniformTexAxisX = GLES20.glGetUniformLocation(this.programId, "texAxisX");
        this.uniformTexAxisY = GLES20.glGetUniformLocation(this.programId, "texAxisY");
    }

    /**
     * A face counts when any of its points is set; the landmark arrays are always full, with
     * unset points at 0,0.
     */
    @Override
    public void setFaceData(int processedTexture, PointF[][] landmarks, int frameWidth, int frameHeight) {
        this.processedTexture = processedTexture;
        int faces = 0;
        if (landmarks != null) {
            for (PointF[] face : landmarks) {
                if (face != null && hasPoint(face)) {
                    faces++;
                }
            }
        }
        this.faceCount = faces;
    }

    private static boolean hasPoint(PointF[] face) {
        for (PointF point : face) {
            if (point != null && (point.x != 0.0F || point.y != 0.0F)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The quad's corners come top-left, bottom-left, top-right, bottom-right; the rotated and
     * cropped texture is affine over it, so bottom-left is the origin and the edges from it are
     * the axes of toTexture. The effect's uniforms are set from this quad before it is drawn.
     */
    @Override
    protected void drawQuad(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        float[] quad = new float[8];
        float[] tex = new float[8];
        vertexBuffer.position(0);
        vertexBuffer.get(quad);
        vertexBuffer.position(0);
        textureBuffer.position(0);
        textureBuffer.get(tex);
        textureBuffer.position(0);
        GLES20.glUniform2f(this.uniformQuadScale, quad[4], quad[1]);
        GLES20.glUniform2f(this.uniformTexOrigin, tex[2], tex[3]);
        GLES20.glUniform2f(this.uniformTexAxisX, tex[6] - tex[2], tex[7] - tex[3]);
        GLES20.glUniform2f(this.uniformTexAxisY, tex[0] - tex[2], tex[1] - tex[3]);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.processedTexture);
        GLES20.glUniform1i(this.uniformFaceTexture, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(this.uniformFaceCount, this.faceCount);
        GLES20.glUniform1f(this.uniformTime, (SystemClock.elapsedRealtime() - this.startTime) / 1000.0F);
        GLES20.glUniform2f(this.uniformResolution, this.outputWidth, this.outputHeight);
        super.drawQuad(textureId, vertexBuffer, textureBuffer);
    }
}
