/*
 * Robolectric tests of the GL filter chain on shadow GL. One test builds the camera screen,
 * switches filter modes and checks the chain's first filter. One builds a FilterGroup of recording
 * passes to show how each pass's output texture feeds the next pass and how a replaced pass takes
 * over its slot. One runs a JPEG capture through a warm filter and expects a toast, since shadow
 * GL reads back black.
 */
package com.camera.function.main.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Toast;

import com.camera.function.main.filter.base.BaseFilter;
import com.camera.function.main.filter.base.FilterGroup;
import com.camera.function.main.filter.helper.FilterType;
import com.camera.function.main.glessential.GLRender;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.s10.camera.host.CameraHost;
import com.s10.camera.host.CameraShadow;
import com.s10.camera.host.GlHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShadow.class)
public class FiltersTest {

    /**
     * Builds the camera screen, drives its GL view and runs the queued main-thread work, so the
     * renderer and its chain exist before a test uses them.
     */
    private static CameraPreviewActivity open() {
        CameraHost.install();
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        GlHost.drive(activity.glRootView);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void modeOutsideOneToFivePutsThePlainCopyBack() {
        CameraPreviewActivity activity = open();
        GLRender render = activity.glRender;
        // Mode 3 is set first, so that mode 7 has a filter to replace.
        render.setFilterMode(activity, 3);
        render.setFilterMode(activity, 7);
        // Mode 7 puts a plain BaseFilter back in the first slot, and the chain keeps its four
        // filters.
        assertEquals(BaseFilter.class, render.filterChain.filters.get(0).getClass());
        assertEquals(4, render.filterChain.filters.size());
    }

    @Test
    public void groupFeedsEachPassIntoTheNextAndReplacesInPlace() {
        List<String> drawn = new ArrayList<>();
        FilterGroup group = new FilterGroup();
        group.addFilter(new Recording("a", drawn));
        group.addFilter(new Recording("b", drawn));
        group.addFilter(new Recording("c", drawn));
        group.init();
        // Sets the size the passes render at before anything is drawn.
        group.onOutputSizeChanged(64, 48);

        group.draw(7);
        // The first pass receives the input texture, 7, directly.
        assertEquals("a:7", drawn.get(0));
        String b = drawn.get(1);
        String c = drawn.get(2);
        // b and c read the framebuffer textures of the passes before them
        assertNotEquals("b:7", b);
        assertNotEquals(b.substring(2), c.substring(2));

        Recording old = (Recording) group.filters.get(1);
        // The new pass takes slot 1, gets the texture b was given and feeds the same texture on,
        // since c's draw is unchanged.
        group.replaceFilter(new Recording("d", drawn), 1);
        drawn.clear();
        group.draw(7);
        assertEquals(Arrays.asList("a:7", "d:" + b.substring(2), c), drawn);
        // The replaced pass has been destroyed.
        assertTrue(old.destroyed);
    }

    @Test
    public void captureThroughFiltersRunsOnShadowGl() {
        CameraPreviewActivity activity = open();
        activity.glRender.setFilterType(FilterType.WARM);
        // A warm filter in mode 2 is in place before the capture runs.
        activity.glRender.setFilterMode(activity, 2);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        Toast before = ShadowToast.getLatestToast();
        // The capture is given JPEG bytes of a red 64 x 48 picture, with null for its other two
        // arguments.
        activity.glRender.processCapture(jpeg.toByteArray(), null, null);
        // Runs the main-thread messages, which include the toast that reports the result.
        shadowOf(Looper.getMainLooper()).idle();

        // shadow GL draws nothing, so the read-back is black and the capture reports failure
        assertNotNull(ShadowToast.getLatestToast());
        // A toast other than the one shown before the capture means the capture itself reported.
        assertNotSame(before, ShadowToast.getLatestToast());
    }

    /**
     * a pass that notes which texture it was given
     */
    private static final class Recording extends BaseFilter {
        private final String name;
        private final List<String> drawn;
        boolean destroyed;

        Recording(String name, List<String> drawn) {
            // Built with a null argument for the superclass.
            super(null);
            this.name = name;
            this.drawn = drawn;
        }

        @Override
        public void draw(int textureId) {
            this.drawn.add(this.name + ":" + textureId);
            // Calls the base draw, so the pass still renders and the group can hand its output on.
            super.draw(textureId);
        }

        @Override
        public void destroy() {
            this.destroyed = true;
            // The base destroy still runs after the flag is set.
            super.destroy();
        }
    }
}
