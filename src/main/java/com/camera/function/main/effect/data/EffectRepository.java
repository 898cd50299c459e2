package com.camera.function.main.effect.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The effects the effect lists offer: the local ones, whose thumbnails are the assets
 * "effects/thumbs/<name>.png", and the online stickers once downloaded.
 */
public final class EffectRepository {
    /**
     * Row 0 of the local list is "none", the list's default selection, which means no effect.
     */
    static final String[] LOCAL_EFFECTS = {"none", "mirror", "fisheye", "mosaic", "rgb_split", "glitch"};

    private EffectRepository() {
    }

    public static final class Effect {
        public final String name;
        /**
         * The downloaded file of an online sticker; null for a local effect.
         */
        public final String path;

        public Effect(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    public static List<Effect> getEffects() {
        List<Effect> effects = new ArrayList<Effect>();
        for (String name : LOCAL_EFFECTS) {
            effects.add(new Effect(name, null));
        }
        return Collections.unmodifiableList(effects);
    }
}
