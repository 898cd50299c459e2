package com.camera.function.main.effect.registry;

/**
 * One registry shared by every renderer in the process (GLRender keeps it in a static field).
 * It holds nothing yet: effect programs are handed to the renderer one at a time through its
 * command queue.
 */
public final class SharedEffectRegistry {
}
