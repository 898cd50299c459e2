package com.camera.function.main.effect.util.pool;

import java.util.LinkedList;

/**
 * Recycles objects that are made often, such as queued render commands. Users push an object
 * back onto freeList, holding its monitor, when they are done with it.
 */
public abstract class ObjectPool<T> {

    public final LinkedList<T> freeList = new LinkedList<>();

    /**
     * makes a new object when the free list is empty
     */
    public abstract T create();

    public T acquire() {
        synchronized (this.freeList) {
            if (!this.freeList.isEmpty()) {
                return this.freeList.pop();
            }
        }
        return this.create();
    }
}
