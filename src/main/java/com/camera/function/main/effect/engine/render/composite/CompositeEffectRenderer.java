package com.camera.function.main.effect.engine.render.composite;

import com.camera.function.main.effect.engine.render.program.EffectRenderer;

/**
 * The renderer's program while no effect is chosen: the camera frame, or, in frames where the
 * frame processor found faces, the processor's (beautified) texture in its place.
 */
public class CompositeEffectRenderer extends EffectRenderer {

    private static final String COMPOSITE_SHADER = EffectRenderer.EFFECT_HEADER
            + "void main() {\n"
            + "    vec4 frame = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 processed = texture2D(faceTexture, textureCoordinate);\n"
            + "    gl_FragColor = mix(frame, processed, step(0.5, faceCount));\n"
            + "}\n";

    public CompositeEffectRenderer() {
        super(COMPOSITE_SHADER);
    }
}
