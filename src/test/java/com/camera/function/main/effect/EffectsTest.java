/*
 * Robolectric tests of the effect panel's online sticker tab and of the sticker overlay view.
 * Before each test, a local sticker server starts on a free port and serves files from a temporary
 * folder, and its URL is written to the default preferences under the key the downloads read.
 * openOnlineTab builds the camera screen, opens the sticker panel and picks the online tab; row
 * re-lays out the list before it fetches a row's holder; download taps a row and runs the main
 * thread until the row stops downloading. The sticker test works on a bare StickerView and feeds
 * it hand-built touch events. The server is stopped after every test.
 */
package com.camera.function.main.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.camera.function.main.effect.data.EffectPaths;
import com.camera.function.main.sticker.StickerItem;
import com.camera.function.main.sticker.StickerView;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.s10.camera.R;
import com.s10.camera.host.CameraHost;
import com.s10.camera.host.CameraShadow;
import com.s10.camera.host.GlHost;
import com.s10.camera.host.StickerServer;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShadow.class)
public class EffectsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Serves sticker files over HTTP from the temporary folder; tests choose which tokens it knows
     * and how slowly it sends them.
     */
    StickerServer server;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getUrl then reports the address actually used.
        this.server = new StickerServer(this.folder.newFolder("stickers")).start(0);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Committed before any screen is built, so every download in the test goes to this server.
        this.prefs.edit().putString(EffectPaths.KEY_SERVER_URL, this.server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        // Stopped after every test, so each test's server gets a new temporary folder.
        this.server.stop();
    }

    /** The camera screen with the online sticker tab of the effect panel open. */
    static CameraPreviewActivity openOnlineTab() {
        // The host is installed before the screen is built, so the screen opens the shadowed
        // camera.
        CameraHost.install();
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        GlHost.drive(activity.glRootView);
        // Tapping the sticker button opens the effect panel with its tab list.
        activity.findViewById(R.id.ib_sticker).performClick();
        RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.sticker_tabs);
        // Gives the tab list a frame to lay out; before that, the holder at position 1 does not
        // exist.
        frame();
        // Position 1 is the online tab; the frame after the tap lets its list lay out.
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        frame();
        return activity;
    }

    static void frame() {
        // Advances the main looper's clock by 20 ms and runs every message due in that time,
        // including layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static DownloadedEffectAdapter.EffectViewHolder row(CameraPreviewActivity activity, int position) {
        // Lets the list rebind after the latest change notices, so the holder returned shows the
        // row's current state.
        frame();
        return (DownloadedEffectAdapter.EffectViewHolder) activity.onlineEffectList.findViewHolderForAdapterPosition(position);
    }

    /**
     * Taps a row and runs the main thread until its download ends. Returns the "N%" steps the row was
     * given: each reaches it through notifyItemChanged, so an observer sees all of them however late
     * the main thread runs; whatever the spinner showed meanwhile must be one of them.
     */
    Set<String> download(CameraPreviewActivity activity, final int position) throws InterruptedException {
        final DownloadedEffectAdapter adapter = activity.downloadedEffectAdapter;
        // A listener for the same adapter and row, used only to ask whether that row is still
        // downloading; the third argument is null.
        final EffectClickListener state = new EffectClickListener(adapter, position, null);
        final Set<String> steps = new HashSet<String>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                // Only changes to this row made while it is downloading count as progress steps.
                if (start == position && state.isDownloading()) {
                    // Reads the adapter field named after the row's one-based number, e.g.
                    // position 0 reads progress1, and stores its value with a percent sign, such
                    // as "50%".
                    steps.add(ReflectionHelpers.getField(adapter, "progress" + (position + 1)) + "%");
                }
            }
        };
        adapter.registerAdapterDataObserver(observer);
        // Tapping the row's root layout starts its download.
        row(activity, position).rootLayout.performClick();
        // The 10 s deadline ends the loop even if the download never reports an end.
        long end = System.currentTimeMillis() + 10000;
        while (state.isDownloading() && System.currentTimeMillis() < end) {
            // Real sleeps let the download run on its own thread while the main thread is driven
            // only in between.
            Thread.sleep(5);
            DownloadedEffectAdapter.EffectViewHolder holder = row(activity, position);
            // A visible spinner may only show a percentage that also reached the observer.
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                assertTrue(steps.contains(holder.progressText.getText().toString()));
            }
        }
        // The observer is removed, so later downloads in the same test are not recorded into this
        // set.
        adapter.unregisterAdapterDataObserver(observer);
        return steps;
    }

    @Test
    public void onlineStickersDownloadAndSelect() throws Exception {
        CameraPreviewActivity activity = openOnlineTab();
        DownloadedEffectAdapter adapter = activity.downloadedEffectAdapter;
        // Tokens of the adapter's rows; the server is given files only for the first two.
        String[] tokens = StickerServer.tokensOf(adapter);
        this.server.putPlaceholders(new String[]{tokens[0], tokens[1]});
        // A 400 ms pause between chunks keeps each download running long enough for progress steps
        // in between to be seen.
        this.server.chunkDelayMs = 400;

        Set<String> steps = download(activity, 0);
        assertTrue(steps.toString(), steps.contains("0%") && steps.contains("50%"));
        download(activity, 1);

        for (int i = 0; i < 2; i++) {
            // A finished download stores the file path under "50109_" followed by the row's
            // one-based number.
            File file = new File(this.prefs.getString("50109_" + (i + 1), null));
            assertTrue(file.isFile() && file.getParent().equals(EffectPaths.getCacheDirPath()));
            assertEquals(View.GONE, row(activity, i).downloadIcon.getVisibility());
        }
        assertEquals(View.VISIBLE, row(activity, 2).downloadIcon.getVisibility());
        // each finished download was selected and its sticker put over the preview
        assertEquals(1, adapter.selectedPosition);
        // Two finished downloads put two stickers on the preview.
        assertEquals(2, activity.stickerView.getBank().size());

        // a downloaded row is selected at once and its sticker added
        row(activity, 0).rootLayout.performClick();
        assertEquals(0, adapter.selectedPosition);
        // Selecting a downloaded row adds a further sticker, making three.
        assertEquals(3, activity.stickerView.getBank().size());
        // Only the selected row's image panel has a background.
        assertNotNull(row(activity, 0).imagePanel.getBackground());
        assertNull(row(activity, 1).imagePanel.getBackground());
        assertEquals("glasses_sticker_1", EffectState.current.name);
    }

    @Test
    public void noNetworkShowsMessageAndStartsNothing() {
        CameraPreviewActivity activity = openOnlineTab();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        row(activity, 3).rootLayout.performClick();
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // The flag for row 3 is named with its one-based number, as the progress fields are.
        assertFalse(activity.downloadedEffectAdapter.isDownloading4);
        // With no network, the row keeps its download icon.
        assertEquals(View.VISIBLE, row(activity, 3).downloadIcon.getVisibility());
    }

    @Test
    public void failedDownloadStoresNothingAndStopsSpinner() throws Exception {
        // the server knows no token, so it answers 404
        CameraPreviewActivity activity = openOnlineTab();
        download(activity, 2);
        // No path is stored under the key of row 2, "50109_3".
        assertNull(this.prefs.getString("50109_3", null));
        assertEquals(View.VISIBLE, row(activity, 2).downloadIcon.getVisibility());
        // -1 means that no row is selected.
        assertEquals(-1, activity.downloadedEffectAdapter.selectedPosition);
        // The cache folder is left empty, so no partial file stays behind.
        assertEquals(0, new File(EffectPaths.getCacheDirPath()).list().length);
    }

    @Test
    public void stickerIsDraggedAndPinchedOnlyWhenTouched() {
        Context context = RuntimeEnvironment.getApplication();
        StickerView view = new StickerView(context);
        // A 400 x 800 view; the new 100 x 100 sticker is centred, at ((400 - 100) / 2, (800 - 100)
        // / 2) = (150, 350).
        view.layout(0, 0, 400, 800);
        view.addSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        StickerItem item = view.getBank().values().iterator().next();
        assertEquals(150f, item.dstRect.left, 0.01f);
        assertEquals(350f, item.dstRect.top, 0.01f);

        // a touch beside the sticker is not taken, so the preview below gets it
        assertFalse(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));

        // (200, 400) lies inside the sticker, which spans 150..250 and 350..450, so the touch is
        // taken.
        assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 400)));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 230, 420));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 230, 420));
        // The finger moved by (30, 20), and the sticker moved by the same amount: 150 + 30 = 180,
        // 350 + 20 = 370.
        assertEquals(180f, item.dstRect.left, 0.01f);
        assertEquals(370f, item.dstRect.top, 0.01f);

        // The first finger goes down at the sticker's new centre, (180 + 50, 370 + 50).
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 230, 420));
        // The second finger goes down, with pointer index 1 encoded in the action's high bits.
        view.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        view.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        // The fingers go from 100 px apart to 200 px apart, so the 100 px sticker doubles to 200
        // px and stays centred at x = 230.
        assertEquals(200f, item.dstRect.width(), 0.01f);
        assertEquals(230f, item.dstRect.centerX(), 0.01f);

        // Clearing removes every sticker from the bank.
        view.clear();
        assertTrue(view.getBank().isEmpty());
    }

    static MotionEvent touch(int action, float x, float y) {
        // A single-pointer event with down time 0 and no meta state.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Two fingers at (230 +- half, 420). */
    static MotionEvent pinch(int action, float half) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 230 - half;
        coords[0].y = 420;
        coords[1].x = 230 + half;
        coords[1].y = 420;
        // Two pointers with ids 0 and 1, both at unit pressure and size, and no meta, button or
        // edge flags.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
