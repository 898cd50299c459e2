package com.camera.function.main.effect;

import com.camera.function.main.effect.data.EffectRepository;

/**
 * The effect chosen last in either effect list; cleared when the local list goes back to its
 * first row, which is "no effect".
 */
public final class EffectState {
    public static EffectRepository.Effect current;

    private EffectState() {
    }

    public static void reset() {
        current = null;
    }
}
