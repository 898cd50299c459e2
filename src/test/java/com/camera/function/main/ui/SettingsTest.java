/*
 * Drives SettingsActivity and its CameraSettingsFragment under Robolectric by tapping rows in the
 * fragment's list and answering the dialogs they open, then checks summaries, stored preferences,
 * started and stopped services, broadcasts and intents. Several tests also prove a setting by its
 * effect: shoot() installs the hosts and takes one photo through CameraScreenTest's open and
 * click, and the saved file's size, folder or location text is checked. open() must run before
 * pref, click or choose, since it sets the activity and fragment fields. There is no @Before, so a
 * test that needs the camera host before open installs it itself.
 */
package com.camera.function.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.camera.function.main.service.NotificationService;
import com.camera.function.main.util.LocationTracker;
import com.donkingliang.imagesingleselector.ImageProductionActivity;
import com.s10.camera.R;
import com.s10.camera.host.CameraHost;
import com.s10.camera.host.CameraShadow;
import com.s10.camera.host.MediaStoreHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShadow.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Both are set by open() and replaced when a test opens the screen again; they are null before
     * the first open.
     */
    private SettingsActivity activity;
    private CameraSettingsFragment fragment;

    private void open() {
        this.activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is looked up in android.R.id.content and cast, so the cast fails if the
        // activity puts anything else there.
        this.fragment = (CameraSettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(String key) {
        // findPreference returns null for a key the screen does not hold, which is how a removed
        // option is detected.
        return fragment.findPreference(key);
    }

    // taps the row of the preference in the settings list
    private void click(String key) {
        // Only rows the list adapter holds can be tapped, so a hidden preference fails the test
        // rather than being skipped.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The position is passed as both position and id, and the idle lets the dialog or
                // action the tap starts appear.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no row " + key);
    }

    // opens a list preference and picks the entry with that text
    private void choose(String key, String entry) {
        click(key);
        ListPreference list = (ListPreference) pref(key);
        for (int i = 0; i < list.getEntries().length; i++) {
            if (list.getEntries()[i].toString().equals(entry)) {
                // The latest alert dialog must be the list dialog opened by the click just before.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no entry " + entry);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int button) {
        // Clicks the dialog's button of that type and idles, so the button's listener and the
        // dismissal have run.
        dialog.getButton(button).performClick();
        idle();
    }

    // one photo taken on the camera screen with the current settings
    private static File shoot() {
        // The hosts are installed here because the camera screen needs them and this class has no
        // setup method.
        MediaStoreHost.install();
        CameraHost.install();
        CameraPreviewActivity camera = CameraScreenTest.open();
        CameraScreenTest.click(camera, R.id.tpb);
        File[] photos = CameraScreenTest.photos(camera);
        // Exactly one photo is expected, so the save folder must be empty before the shot.
        assertEquals(1, photos.length);
        return photos[0];
    }

    private static void assertStorePage(Intent intent) {
        // Every store route must be a view intent for this package's store page, whether it comes
        // from rate or from version.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.s10.camera", intent.getDataString());
    }

    @Test
    public void listsShowStoredValueAndUpdateOnChange() {
        // A stored date format shows its readable summary at open, the grid starts at None, and a
        // pick updates the summary, the stored value and the analytics log.
        prefs.edit().putString("preference_stamp_dateformat", "preference_stamp_dateformat_ddmmyyyy").commit();
        open();
        assertEquals("dd/mm/yyyy", pref("preference_stamp_dateformat").getSummary());
        assertEquals("None", pref("preference_grid").getSummary());

        choose("preference_grid", "3x3");

        assertEquals("3x3", pref("preference_grid").getSummary());
        assertEquals("preference_grid_3x3", prefs.getString("preference_grid", null));
        // Index 0 means this must be the first message logged under the AnalyticsUtil tag in the
        // test.
        assertEquals("set_click_grid_para=3x3", ShadowLog.getLogsForTag("AnalyticsUtil").get(0).msg);
    }

    /**
     * Each camera's sizes fill its resolution list, the default pick is stored at open, and a new
     * pick changes the summary and the size of the next photo.
     */
    @Test
    public void resolutionListsComeFromEachCamera() {
        CameraHost.install();
        open();
        // both stand-in cameras find faces, so the option stays
        assertNotNull(pref("preference_face_detection"));
        ListPreference rear = (ListPreference) pref("rear_camera_resolution");
        assertTrue(rear.getEntryValues().length > 0);
        // the default pick is stored, so the camera opens at it
        assertEquals(rear.getValue(), prefs.getString("rear_camera_resolution", null));
        assertNotNull(prefs.getString("front_camera_resolution", null));

        String before = rear.getValue();
        String last = rear.getEntries()[rear.getEntries().length - 1].toString();
        // The last entry is picked so the value differs from the stored default.
        choose("rear_camera_resolution", last);
        assertNotEquals(before, rear.getValue());

        String[] size = prefs.getString("rear_camera_resolution", null).split(" ");
        // The summary must equal describeResolution for the stored width and height.
        assertEquals(CameraSettingsFragment.describeResolution(Integer.parseInt(size[0]), Integer.parseInt(size[1])),
                rear.getSummary());
        Bitmap photo = BitmapFactory.decodeFile(shoot().getPath());
        assertEquals(size[0] + " " + size[1], photo.getWidth() + " " + photo.getHeight());
    }

    @Test
    public void defaultResolutionTestsEverySizeOfTheCamera() {
        CameraHost.install();
        // the front camera's only 16:9 size stands first
        Camera front = Camera.open(1);
        Camera.Parameters parameters = front.getParameters();
        // The front camera's picture sizes are set before the settings open, so the default chosen
        // at open comes from this list and must be the 16:9 size "1920 1080".
        parameters.set("picture-size-values", "1920x1080,1600x1200,1280x960,640x480");
        front.setParameters(parameters);
        front.release();
        open();
        assertEquals("1920 1080", prefs.getString("front_camera_resolution", null));
    }

    @Test
    public void videoSizeChoiceIsKept() {
        open();
        // The expected default summary depends on CameraApplication.getFreeSpace: at or below 2048
        // it is VGA, otherwise FHD.
        assertEquals(CameraApplication.getFreeSpace() <= 2048L ? "VGA 640x480" : "FHD 1920x1080",
                pref("rear_camera_video_size").getSummary());

        choose("rear_camera_video_size", "HD 1280x720");

        assertEquals("HD 1280x720", pref("rear_camera_video_size").getSummary());
        // change_rear_video_size marks that the user picked a size, and a reopen shows the same
        // summary and the stored value video_size_hd.
        assertTrue(prefs.getBoolean("change_rear_video_size", false));
        // the low-storage warning only shows when little space is left
        assertEquals(CameraApplication.getFreeSpace() <= 2048L, ShadowToast.getLatestToast() != null);
        open();
        assertEquals("HD 1280x720", pref("rear_camera_video_size").getSummary());
        assertEquals("video_size_hd", prefs.getString("rear_camera_video_size", null));
    }

    // the folder picker on screen, its list and its new-folder prompt
    private AlertDialog picker() {
        click("preference_save_location");
        // The latest alert dialog is taken as the picker, so nothing else may open a dialog
        // between the click and this call.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enterFolder(AlertDialog picker, String name) {
        // Items are matched by their toString, and the click does not idle, unlike click().
        ListView list = (ListView) shadowOf(picker).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no folder " + name);
    }

    private static void newFolder(AlertDialog picker, String name) {
        // The neutral button opens the new-folder prompt, whose view is the text field; the
        // positive button confirms the name.
        press(picker, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(name);
        press(prompt, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The picker opens on DCIM/Selfie Camera, goes up to DCIM through the parent entry, creates
     * and enters Trips, and OK stores just the folder name, so the next photo lands in DCIM/Trips.
     */
    @Test
    public void saveLocationPicksNewDcimFolder() {
        open();
        AlertDialog picker = picker();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(new File(dcim, "Selfie Camera").getAbsolutePath(), shadowOf(picker).getTitle());

        enterFolder(picker, app.getString(R.string.parent_folder));
        newFolder(picker, "Trips");
        assertTrue(new File(dcim, "Trips").isDirectory());
        enterFolder(picker, "Trips");
        press(picker, DialogInterface.BUTTON_POSITIVE);

        assertFalse(picker.isShowing());
        assertEquals("Trips", prefs.getString("preference_save_location", null));
        assertEquals(new File(dcim, "Trips"), shoot().getParentFile());
    }

    @Test
    public void newFolderIgnoresEmptyAndReportsExistingName() {
        open();
        AlertDialog picker = picker();
        // The picker's title holds the current folder's path, so the new folders are made there.
        File current = new File(shadowOf(picker).getTitle().toString());
        assertTrue(new File(current, "Old").mkdir());

        newFolder(picker, "");
        // The one entry is the Old folder made above, so the empty name created nothing and showed
        // no toast.
        assertEquals(1, current.list().length);
        assertNull(ShadowToast.getLatestToast());

        newFolder(picker, "Old");
        // A name that already exists shows the folder_exists toast and leaves the picker open.
        assertEquals(app.getString(R.string.folder_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
    }

    /**
     * Confirming reset clears the stored grid, stops the notification service since push was on,
     * broadcasts restart_main_activity and finishes the settings screen.
     */
    @Test
    public void resetClearsStopsNotificationAndRestartsCamera() {
        prefs.edit().putString("preference_grid", "preference_grid_3x3").putBoolean("preference_notification_push", true).commit();
        open();
        click("preference_reset");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(prefs.contains("preference_grid"));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("restart_main_activity", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }

    /**
     * Later closes the rate dialog with no intent; rate and version both open the store page,
     * share wraps the share text in a chooser, and privacy shows its message.
     */
    @Test
    public void rateSharePrivacyAndVersion() {
        open();
        click("preference_rate");
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.later).performClick();
        assertFalse(rate.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        click("preference_rate");
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertStorePage(shadowOf(app).getNextStartedActivity());

        click("preference_share");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.preference_share_message),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        click("preference_privacy_policy");
        assertEquals(app.getString(R.string.privacy_policy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        click("preference_version");
        assertStorePage(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storePageFallsBackToBrowserThenMessage() {
        open();
        // With activity checks on, starting an intent nothing resolves fails, so the store intent
        // with no handler ends in the no_google_play_toast message.
        shadowOf(app).checkActivities(true);
        click("preference_version");
        assertEquals(app.getString(R.string.no_google_play_toast), ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.s10.camera"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Once a browser resolves the web store page, the version row starts that web intent as a
        // fallback.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        click("preference_version");
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void notificationSwitchRunsGalleryNotification() {
        open();
        // Turning the switch on starts NotificationService; the service is then built from that
        // same intent and its start command run.
        click("preference_notification_push");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's content intent opens ImageProductionActivity with the
        // notification extra.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ImageProductionActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("notification", opens.getStringExtra("notification"));

        // A second click turns the switch off, stops the service and stores false.
        click("preference_notification_push");
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("preference_notification_push", true));
    }

    @Test
    public void locationTagsFollowLocation() {
        // The location permission is granted before open, and the first click turns location tags
        // on so the tracker listens for updates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        open();
        click("preference_location_tags");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        here.setTime(System.currentTimeMillis());
        // A simulated GPS fix is delivered, and the idle runs its listeners so LocationTracker's
        // singleton holds it.
        shadowOf(manager).simulateLocation(here);
        idle();

        LocationTracker tracker = LocationTracker.getInstance(app);
        assertEquals(48.8584, tracker.location.getLatitude(), 1e-6);
        // the address is stored under the saved photo's path
        assertEquals("48.858400, 2.294500", prefs.getString(shoot().getAbsolutePath(), null));

        click("preference_location_tags");
        // Turning the tags off removes every location listener from the manager.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
