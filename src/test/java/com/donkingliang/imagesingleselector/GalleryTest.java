/*
 * Drives the gallery screen (ImageProductionActivity) under Robolectric. Each test inserts
 * MediaStore rows for JPEG files it writes, opens the activity, waits for the loading to post
 * back, then clicks views and checks folders, tabs, preview launch, favorite marking and how
 * favorites are stored. The helpers share one flow: image() seeds data, and open() builds the
 * activity and blocks in waitFor() until the grid shows the expected item count. item() forces a
 * layout so rows exist before they are clicked, and sent() reads broadcasts recorded on the
 * application. Static state in SelectionState is reset before every test because it outlives each
 * activity.
 */
package com.donkingliang.imagesingleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.camera.function.main.ui.CameraPreviewActivity;
import com.donkingliang.imagesingleselector.adapter.FolderAdapter;
import com.donkingliang.imagesingleselector.db.FavoriteDbHelper;
import com.donkingliang.imagesingleselector.entry.Image;
import com.donkingliang.imagesingleselector.entry.ImagePathHolder;
import com.donkingliang.imagesingleselector.utils.SelectionState;
import com.s10.camera.host.CameraHost;
import com.s10.camera.host.MediaStoreHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The application every helper uses; its shadow records the permissions granted and the
     * broadcasts sent, which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs at the start of every test, before any image() insert or activity is built.
        MediaStoreHost.install();
        // the host grants the gallery its read permission; each test starts as a new process
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // These statics survive from one test to the next in the same JVM, so favorites or a
        // chosen folder left by one test would leak into the next. g3 shows that with the list at
        // null, a newly opened activity loads favorites from the database.
        SelectionState.favoriteImages = null;
        SelectionState.currentFolderName = null;
    }

    // A real JPEG under DCIM/<dir>, entered into MediaStore as the media scanner would.
    private String image(String dir, String name, long time) throws Exception {
        // Each dir becomes its own folder, as g1 shows: Camera and Shots appear after a first
        // entry that holds all images.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 bitmap saved as JPEG at quality 90 gives a decodable file, which the preview
            // test needs before its page gets a drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // DATE_ADDED sets the order and the grid lists newest first, so in g1 b.jpg at 300 sits at
        // position 1, ahead of a.jpg at 100.
        values.put(MediaStore.Images.Media.DATE_ADDED, time);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Tests compare this path with Image.path, the preview path list and stored favorite rows.
        return file.getPath();
    }

    // The loader and the folder task run on background threads and post back to the main looper.
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for up to ten seconds. Each round first runs tasks posted to the main looper, so a
        // result posted from a background thread can land, then sleeps 10 ms to let the threads
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, so a timeout ends the loop here.
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private static ActivityController<ImageProductionActivity> open(Intent intent, int items) throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<ImageProductionActivity> controller = Robolectric.buildActivity(ImageProductionActivity.class, intent).setup();
        ImageProductionActivity activity = controller.get();
        // Alpha 1 marks the grid as shown after loading; the empty-store test sees 0. The item
        // count is one more than the images in the current folder because images start at adapter
        // position 1, so two Camera images are awaited as 3.
        waitFor(() -> activity.photoRecycler.getAlpha() == 1 && activity.imageAdapter.getItemCount() == items);
        return controller;
    }

    private static View item(RecyclerView list, int position) {
        View root = list.getRootView();
        // Until a measure and layout pass runs, the RecyclerView has bound no rows and
        // findViewHolderForAdapterPosition returns null. 480x2000 is enough room for every row
        // these tests create.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        // Takes an adapter position; in the photo grid, position 1 is the newest image.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void mark(ImageProductionActivity activity, int position) {
        // Clicks the row's select icon, not the row. In select mode this marks or unmarks a
        // favorite, while a tap on the row leaves select mode.
        item(activity.photoRecycler, position).findViewById(R.id.iv_select).performClick();
    }

    private static RecyclerView folderList(ImageProductionActivity activity) {
        // Finds the folder page by its FolderAdapter rather than by child index, since the
        // ViewPager's child order need not match its page order.
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            View page = activity.viewPager.getChildAt(i);
            if (page instanceof RecyclerView && ((RecyclerView) page).getAdapter() instanceof FolderAdapter) {
                return (RecyclerView) page;
            }
        }
        // Fails the test when no created page carries that adapter.
        throw new AssertionError("no folder list");
    }

    private boolean sent(String action) {
        // Matches on action only; extras are not checked.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void g1_foldersFromMediaStore_tabs_folderPagePicksAFolder() throws Exception {
        image("Camera", "a.jpg", 100);
        String newest = image("Camera", "b.jpg", 300);
        image("Shots", "c.jpg", 200);
        ImageProductionActivity activity = open(null, 3).get();

        // Two directories give three folders: the first entry collects all three images, then
        // Camera and Shots.
        assertEquals(3, activity.folders.size());
        assertEquals(3, activity.folders.get(0).images.size());
        // The grid opens on Camera with 2 images, hence the 3 items awaited in open().
        assertEquals("Camera", activity.currentFolder.name);
        assertEquals(newest, activity.imageAdapter.images.get(1).path);
        assertEquals(2, activity.tabs.getChildCount());
        assertTrue(activity.tabs.getChildAt(0).isSelected());

        activity.tabs.getChildAt(1).performClick();
        // The tab click's page change is posted; idling runs it before the albums state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.showingAlbums);
        assertTrue(activity.tabs.getChildAt(1).isSelected());
        assertEquals("Albums", activity.folderNameText.getText().toString());
        RecyclerView folders = folderList(activity);
        assertEquals(3, folders.getAdapter().getItemCount());
        // In the folder list, position 1 is Camera and shows its select icon as the current
        // folder, while Shots at position 2 does not.
        assertEquals(View.VISIBLE, item(folders, 1).findViewById(R.id.iv_folder_select).getVisibility());
        assertEquals(View.GONE, item(folders, 2).findViewById(R.id.iv_folder_select).getVisibility());

        // Choosing Shots reloads the grid to its single image plus the leading item (2), and
        // returns the pager to page 0.
        item(folders, 2).performClick();
        waitFor(() -> activity.imageAdapter.getItemCount() == 2);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("Shots", activity.currentFolder.name);
        assertEquals("Shots", activity.folderNameText.getText().toString());
    }

    @Test
    public void backOnTheFolderListShowsThePhotoPage() throws Exception {
        image("Camera", "a.jpg", 100);
        ImageProductionActivity activity = open(null, 2).get();
        activity.tabs.getChildAt(1).performClick();
        // On the albums page, back is consumed (true) and returns to the photo page instead of
        // closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(activity.showingAlbums);
        assertEquals(View.VISIBLE, activity.tabs.getVisibility());
    }

    @Test
    public void g2_tapOpensPreviewAtThatImage() throws Exception {
        String older = image("Camera", "a.jpg", 100);
        image("Camera", "b.jpg", 300);
        ImageProductionActivity activity = open(null, 3).get();

        // Position 2 is a.jpg, the older image. The preview index is the position minus one, so
        // select_position is 1 and the shared path list holds a.jpg at index 1.
        item(activity.photoRecycler, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProductionImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("select_position", -1));
        assertEquals(older, ImagePathHolder.getPaths().get(1));

        // Built from the same intent, the preview opens on page 1 and shows the one-based "2/2".
        ShowProductionImageActivity preview = Robolectric.buildActivity(ShowProductionImageActivity.class, intent).setup().get();
        assertEquals(1, preview.viewPager.getCurrentItem());
        assertEquals("2/2", preview.indicatorText.getText().toString());
        // Waits until the last created page's ImageView has a decoded drawable, which needs the
        // real JPEG data written by image().
        waitFor(() -> ((ImageView) preview.viewPager.getChildAt(preview.viewPager.getChildCount() - 1)).getDrawable() != null);
        preview.viewPager.setCurrentItem(0);
        assertEquals("1/2", preview.indicatorText.getText().toString());
    }

    @Test
    public void g3_selectMode_favorites_deleteWithConfirm_clear_savedOnStop() throws Exception {
        image("Camera", "a.jpg", 100);
        String middle = image("Camera", "b.jpg", 200);
        image("Camera", "c.jpg", 300);
        ActivityController<ImageProductionActivity> controller = open(null, 4);
        ImageProductionActivity activity = controller.get();

        // A long click enters select mode, showing the delete action in place of the back button.
        item(activity.photoRecycler, 1).performLongClick();
        assertTrue(activity.imageAdapter.isSelectMode);
        assertEquals(View.VISIBLE, activity.deleteImage.getVisibility());
        assertEquals(View.GONE, activity.backButton.getVisibility());
        // Positions 1 and 2 are c.jpg and b.jpg. Each mark adds a favorite, so the counter reads 2
        // of the 20 limit.
        mark(activity, 1);
        mark(activity, 2);
        assertEquals("(2/20)", activity.selectCountText.getText().toString());

        activity.deleteImage.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Remove", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button, labelled Remove, confirms. All favorites go, the counter drops to 0
        // and a remove_favorite_list broadcast is sent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SelectionState.favoriteImages.isEmpty());
        assertEquals("(0/20)", activity.selectCountText.getText().toString());
        assertTrue(sent("remove_favorite_list"));

        // After a.jpg at position 3 is marked, the favorite action is expected to leave the list
        // empty and end select mode.
        mark(activity, 3);
        activity.favoriteImage.performClick();
        assertTrue(SelectionState.favoriteImages.isEmpty());
        assertFalse(activity.imageAdapter.isSelectMode);

        item(activity.photoRecycler, 2).performLongClick();
        // b.jpg, the middle image, is the only favorite when the activity stops; the stop is
        // expected to write it as the one row of favorite_table.
        mark(activity, 2);
        controller.pause().stop();
        try (Cursor rows = FavoriteDbHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT favorite_path FROM favorite_table", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(middle, rows.getString(0));
        }

        // a new process reads them back, and the next stop keeps them
        controller.destroy();
        // Clearing the static list acts like a new process, so the reopened activity must read
        // b.jpg back from the database.
        SelectionState.favoriteImages = null;
        controller = open(null, 4);
        assertEquals(middle, SelectionState.favoriteImages.get(0).path);
        // Marking c.jpg adds a second favorite, and the next stop stores both rows.
        mark(controller.get(), 1);
        controller.pause().stop();
        try (Cursor rows = FavoriteDbHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT favorite_path FROM favorite_table", null)) {
            assertEquals(2, rows.getCount());
        }
    }

    @Test
    public void withoutReadPermissionTheGalleryAsksAndDenialLeadsToSettings() throws Exception {
        image("Camera", "a.jpg", 100);
        // Revokes the grant made in setUp, so this activity starts without read access.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Not built through open(), which waits for a loaded grid; nothing loads until access is
        // granted.
        ImageProductionActivity activity = Robolectric.buildActivity(ImageProductionActivity.class).setup().get();
        // The request uses code 17, and folders stay null while access is missing.
        assertEquals(17, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(activity.folders);
        // Clears earlier started activities so the next one read is the settings intent.
        shadowOf(activity).clearNextStartedActivities();

        // A denial shows a dialog whose positive button opens this app's details page in system
        // settings, addressed by a package: URI.
        activity.onRequestPermissionsResult(17, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void g4_backFromNotificationLaunchOpensCameraScreen() throws Exception {
        CameraHost.install();
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        image("Camera", "a.jpg", 100);
        // The "notification" extra changes what back does: it is consumed, CameraPreviewActivity
        // is started and the gallery does not finish.
        Intent intent = new Intent(app, ImageProductionActivity.class).putExtra("notification", "notification");
        ImageProductionActivity activity = open(intent, 2).get();

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void g5_reloadBroadcastAndFlagKeepTheChosenFolder() throws Exception {
        image("Camera", "a.jpg", 300);
        image("Shots", "c.jpg", 100);
        ActivityController<ImageProductionActivity> controller = open(null, 2);
        ImageProductionActivity activity = controller.get();
        activity.tabs.getChildAt(1).performClick();
        item(folderList(activity), 2).performClick();
        // Switches to Shots through the albums tab and waits for its grid to be shown again.
        waitFor(() -> "Shots".equals(activity.currentFolder.name) && activity.photoRecycler.getAlpha() == 1);
        item(activity.photoRecycler, 1).performClick();

        image("Shots", "d.jpg", 200);
        // The reload broadcast reads MediaStore again. The grid grows to 3 items (c.jpg, d.jpg and
        // the leading item) and Shots stays current.
        app.sendBroadcast(new Intent("reload_image_from_sdcard"));
        waitFor(() -> activity.imageAdapter.getItemCount() == 3);
        assertEquals("Shots", activity.currentFolder.name);

        image("Camera", "e.jpg", 400);
        // With this preference set, a stop and restart also reloads. The wait sees e.jpg in folder
        // entry 1, Shots is still chosen and the flag is reset to false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_reload_image_from_sdcard", true).commit();
        controller.pause().stop().restart();
        waitFor(() -> activity.folders.get(1).images.size() == 2);
        assertEquals("Shots", activity.currentFolder.name);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_reload_image_from_sdcard", true));
    }

    @Test
    public void markingStopsAtTwentyFavorites() throws Exception {
        image("Camera", "a.jpg", 100);
        // Loads the list from the empty database so it can be filled to the limit of 20 before the
        // activity opens.
        SelectionState.loadFavorites(app);
        for (int i = 0; i < 20; i++) {
            SelectionState.favoriteImages.add(new Image("/old/" + i + ".jpg", i, null, 0L));
        }
        ImageProductionActivity activity = open(null, 2).get();
        item(activity.photoRecycler, 1).performLongClick();
        // The 21st mark is refused: the list stays at 20, no row is checked and a toast explains
        // the limit.
        mark(activity, 1);
        assertEquals(20, SelectionState.favoriteImages.size());
        assertTrue(activity.imageAdapter.checkedItems.isEmpty());
        assertEquals("At most 20 favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unmarkingRemovesTheFavorite() throws Exception {
        image("Camera", "a.jpg", 100);
        ImageProductionActivity activity = open(null, 2).get();
        item(activity.photoRecycler, 1).performLongClick();
        mark(activity, 1);
        // A second tap on the same icon undoes the first, leaving no favorite.
        mark(activity, 1);
        assertTrue(SelectionState.favoriteImages.isEmpty());
        assertEquals("(0/20)", activity.selectCountText.getText().toString());
    }

    @Test
    public void tapInSelectModeOnlyLeavesIt() throws Exception {
        image("Camera", "a.jpg", 100);
        ImageProductionActivity activity = open(null, 2).get();
        item(activity.photoRecycler, 1).performLongClick();
        // A row tap while in select mode only ends select mode; no preview is started.
        item(activity.photoRecycler, 1).performClick();
        assertFalse(activity.imageAdapter.isSelectMode);
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backButtonOutsideNotificationClosesTheGallery() throws Exception {
        image("Camera", "a.jpg", 100);
        ImageProductionActivity activity = open(null, 2).get();
        // Without the notification extra, the back button finishes the gallery and broadcasts
        // finish_production_activity.
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(sent("finish_production_activity"));
    }

    @Test
    public void emptyMediaStoreShowsNoFolder() throws Exception {
        // Not through open(), whose wait for alpha 1 would never succeed; this waits only for
        // folders to be set.
        ImageProductionActivity activity = Robolectric.buildActivity(ImageProductionActivity.class).setup().get();
        waitFor(() -> activity.folders != null);
        assertTrue(activity.folders.isEmpty());
        assertNull(activity.currentFolder);
        // With no images, no folder is current and the grid stays at alpha 0.
        assertEquals(0f, activity.photoRecycler.getAlpha(), 0f);
    }
}
