package com.camera.function.main.filter.base;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another. Each filter but the last draws into a framebuffer of the
 * group's own, and the next one reads that framebuffer's texture; the last draws into whatever
 * framebuffer was bound when the group was drawn, so groups nest.
 */
public class FilterGroup extends BaseFilter {

    /**
     * the filters in drawing order; slots are replaced in place, never moved
     */
    public final List<BaseFilter> filters = new ArrayList<>();
    private final List<FrameBuffer> frameBuffers = new ArrayList<>();

    public FilterGroup() {
        super(null);
    }

    public void addFilter(BaseFilter filter) {
        this.filters.add(filter);
    }

    /**
     * Puts filter into slot index at once; it compiles on its first draw. The old filter is
     * destroyed on the GL thread before the next draw.
     */
    public void replaceFilter(BaseFilter filter, int index) {
        final BaseFilter old = this.filters.set(index, filter);
        filter.onOutputSizeChanged(this.outputWidth, this.outputHeight);
        if (old != null && old != filter) {
            this.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    old.destroy();
                }
            });
        }
    }

    /**
     * Called for each new GL context; framebuffers of an earlier context went with it, so they
     * are forgotten rather than deleted (their ids may name new objects by now).
     */
    @Override
    public void init() {
        this.frameBuffers.clear();
        for (BaseFilter filter : this.filters) {
            filter.init();
        }
        this.initialized = true;
    }

    /**
     * Must run on the GL thread, since the group's framebuffers are remade at the new size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // the old framebuffers go first, so their memory is free before the new ones are made
        this.destroyFrameBuffers();
        for (BaseFilter filter : this.filters) {
            filter.onOutputSizeChanged(width, height);
        }
        for (int i = 0; i < this.filters.size() - 1; i++) {
            this.frameBuffers.add(new FrameBuffer().create(width, height));
        }
    }

    @Override
    public void draw(int textureId) {
        this.runPendingOnDrawTasks();
        if (!this.initialized) {
            this.init();
        }
        // the target the caller bound is restored for the last filter
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int count = this.filters.size();
        if (this.frameBuffers.size() < count - 1) {
            // not sized yet: there is nowhere to draw the passes into
            return;
        }
        int texture = textureId;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
                this.filters.get(i).draw(texture);
            } else {
                FrameBuffer frameBuffer = this.frameBuffers.get(i);
                frameBuffer.bind();
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                this.filters.get(i).draw(texture);
                texture = frameBuffer.textureId;
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
    }

    @Override
    public void destroy() {
        this.destroyFrameBuffers();
        for (BaseFilter filter : this.filters) {
            filter.destroy();
        }
        this.initialized = false;
    }

    private void destroyFrameBuffers() {
        for (FrameBuffer frameBuffer : this.frameBuffers) {
            frameBuffer.destroy();
        }
        this.frameBuffers.clear();
    }
}
