/*
 * Robolectric tests for the "My data" browser in PrefActivity, which walks three levels over
 * NavigationEngine's static lists: folders, the objects of one folder, and one object's page.
 * setUp adds folder 7 "Trips" with three objects in it, so the bookmark, track and camera sit at
 * object positions 0, 1 and 2. tearDown clears both lists, and also the singleton AppProfile's
 * private pendingChanges queue, which it reaches by reflection. Helpers act as a user would: tap
 * adapter rows, type and press Enter, click a frame and return a picker activity's result, feed a
 * gallery image, confirm the latest dialog. Tests then check the edited object, the page texts and
 * the queued changes.
 */
package com.norbetra.antiradar.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.profile.AccountServer;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.AppProfileFragmentTest;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.SystemHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tasks.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefUserDataFragmentTest {

    private MapFolder trips;
    private MapObject bookmark, track, camera;
    /**
     * Set by openMyData, or directly in autoExpandArgumentsLandOnTheGivenObject, and read by every
     * view helper, so those helpers work only after one of these has run.
     */
    private PrefActivity activity;

    /**
     * Coordinates come as longitude, latitude pairs, and an odd trailing value is dropped by the
     * integer division. Folder 7 puts the object in Trips, and adding it to the engine list fixes
     * its position by call order.
     */
    private static MapObject object(int type, String name, double... lonLat) {
        MapObject o = new MapObject();
        o.type = type;
        o.name = name;
        o.folder = 7;
        o.coords = new MapObject.Coord[lonLat.length / 2];
        for (int i = 0; i < o.coords.length; i++) {
            o.coords[i] = new MapObject.Coord(lonLat[2 * i], lonLat[2 * i + 1]);
        }
        NavigationEngine.objects.add(o);
        return o;
    }

    @Before
    public void setUp() {
        trips = new MapFolder();
        trips.primaryKey = 7;
        trips.name = "Trips";
        NavigationEngine.folders.add(trips);
        bookmark = object(2, "Cafe", 37.6, 55.7);
        // Three points on latitude 55.70 spanning 0.03 degrees of longitude. At about 62.7 km per
        // degree there, that is roughly 1.88 km, shown later as "1.9 km".
        track = object(1, "Ride", 37.60, 55.70, 37.61, 55.70, 37.63, 55.70);
        camera = object(3, "Cam", 37.6173, 55.7558);
        // The page is expected to show the opposite bearing, so 30 reads as 210°.
        camera.dir = 30;
        camera.limit = 60;
    }

    @After
    public void tearDown() throws Exception {
        NavigationEngine.folders.clear();
        NavigationEngine.objects.clear();
        // AppProfile.INSTANCE outlives each test, so its queued changes must be emptied, or the
        // next test's index-based checks would see them.
        pending().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<AppProfile.PendingChange> pending() throws Exception {
        // Reads the private field by name, so renaming it in AppProfile breaks every test here.
        Field field = AppProfile.class.getDeclaredField("pendingChanges");
        field.setAccessible(true);
        return (List<AppProfile.PendingChange>) field.get(AppProfile.INSTANCE);
    }

    private static List<String> actions() throws Exception {
        List<String> actions = new ArrayList<>();
        for (AppProfile.PendingChange change : pending()) {
            // Entries read like "rename_folder:Holidays"; a null value prints as "null", as in
            // "save_camera:null".
            actions.add(change.action + ":" + change.value);
        }
        return actions;
    }

    private static void idle() {
        // Runs work posted to the main looper, including tasks delayed by up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private PrefActivity openMyData() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_my_data).performClick();
        activity = Robolectric.buildActivity(PrefActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private void tap(int position) {
        // Idling first lets the RecyclerView bind its rows; findViewHolderForAdapterPosition gives
        // null for a row that is not laid out.
        idle();
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private PrefActivity openObject(int position) {
        openMyData();
        // Row 0 of the folder level is Trips, the first folder added.
        tap(0);
        tap(position);
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void enter(int frameId, String value) {
        // Each editable frame holds its own R.id.input, so the lookup starts from the frame.
        EditText input = activity.findViewById(frameId).findViewById(R.id.input);
        input.setText(value);
        // Only the Enter key-down is sent, and that is what commits the typed value in these
        // tests.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Clicks view id, picks item position in the picker it starts and hands its result back. */
    private void pick(int id, int position) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is built from the started intent as a real activity, so its own list and
        // result code are used.
        Activity picker = Robolectric.buildActivity(classOf(started), started).setup().get();
        // Assumes the picker's content view holds the ListView as its first child.
        ListView items = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        items.performItemClick(items.getChildAt(position), position, position);
        // Delivers the picker's result code and data to the activity, as returning from the picker
        // would.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapped in an unchecked exception so pick need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** Taps the photo line and hands back a new image file from the gallery pick it starts. */
    private Intent pickImage(String name) throws Exception {
        // A real PNG in the cache directory, so the screen has an actual file to copy and to
        // shrink into a preview.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.camera_photo_text).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the pick with RESULT_OK and a file Uri; the caller idles or settles afterwards
        // so the resulting work runs.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return pick;
    }

    private AlertDialog confirm() {
        // Presses the positive button of the newest dialog, which must be an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void browsesFoldersObjectsAndOneObjectAndBackUpALevelEachTime() {
        openMyData();
        assertEquals("My data", activity.getToolbar().getTitle().toString());
        // One folder, so the empty placeholder stays hidden.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Trips", ((TextView) list().getChildAt(0).findViewById(R.id.user_data_name)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.placeholder));
        tap(0);
        // Inside Trips there are three objects, with the folder header frame shown above them.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(R.id.top_frame));
        tap(2);
        assertEquals(View.VISIBLE, visibility(R.id.camera_frame));
        assertEquals(View.GONE, visibility(R.id.recycler_view));
        assertEquals("Cam", activity.getToolbar().getTitle().toString());
        assertEquals("Speed limit: 60", text(R.id.camera_limit_text));
        assertEquals("Speed camera", text(R.id.camera_type_text));
        assertEquals("210\u00B0", text(R.id.camera_angle));
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.recycler_view));
        assertEquals(View.GONE, visibility(R.id.camera_frame));
        assertEquals("My data", activity.getToolbar().getTitle().toString());
        // Each back press climbs one level, and the screen finishes only on the press made at the
        // folder level.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.top_frame));
        assertEquals(1, list().getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renamesReachTheEngineAndThePendingChangesButAnEmptyNameChangesNothing() throws Exception {
        openMyData();
        tap(0);
        // An empty folder name is ignored: the name stays and no change is queued.
        enter(R.id.top_frame, "");
        assertEquals("Trips", trips.name);
        assertTrue(pending().isEmpty());
        enter(R.id.top_frame, "Holidays");
        assertEquals("Holidays", trips.name);
        assertEquals("rename_folder:Holidays", actions().get(0));
        // A rename queues the new name as the value and the old name as the target.
        assertEquals("Trips", pending().get(0).target);
        tap(2);
        enter(R.id.camera_frame, "");
        enter(R.id.camera_desc_frame, "On the bridge");
        enter(R.id.camera_frame, "Bridge cam");
        assertEquals("Bridge cam", camera.name);
        assertEquals("On the bridge", camera.desc);
        // The empty camera name queues nothing, while the description and the name queue one
        // save_camera each, making three changes in all.
        assertEquals(3, pending().size());
        assertEquals("save_camera:null", actions().get(2));
    }

    @Test
    public void cameraPickersChangeTheObjectAndThePageShowsIt() throws Exception {
        MapFolder other = new MapFolder();
        other.primaryKey = 9;
        other.name = "Work";
        // Key 9 "Work" is added after Trips, so it is position 1 in the folder picker.
        NavigationEngine.folders.add(other);
        openObject(2);
        pick(R.id.camera_type_frame, 1);
        assertEquals(1, camera.recordType);
        assertEquals("Red light camera", text(R.id.camera_type_text));
        pick(R.id.camera_limit_frame, 5);
        assertEquals("Speed limit: 70", text(R.id.camera_limit_text));
        pick(R.id.camera_flags_frame, 0);
        assertEquals(1, camera.flags);
        assertEquals("Watches the bus lane", text(R.id.camera_flags_text));
        pick(R.id.camera_folder_frame, 1);
        assertEquals(9, camera.folder);
        assertEquals("Work", text(R.id.camera_folder_name));
        // One change is queued per picker choice: type, limit, flags and folder.
        assertEquals(4, pending().size());
        activity.onBackPressed();
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void headOnAndBackshotSwitchTheTypeByTheOffsetAndBack() {
        camera.recordType = 2;
        openObject(2);
        int active = activity.getColor(R.color.menu_text_active);
        // The backshot button adds 41 to the type, so 2 becomes 43. A second press leaves it, and
        // picking type 0 keeps the offset, giving 41, until head-on removes it and leaves 0.
        activity.findViewById(R.id.camera_backshot).performClick();
        assertEquals(43, camera.recordType);
        assertEquals(active, ((TextView) activity.findViewById(R.id.camera_backshot)).getCurrentTextColor());
        assertEquals("Average speed camera", text(R.id.camera_type_text));
        activity.findViewById(R.id.camera_backshot).performClick();
        assertEquals(43, camera.recordType);
        pick(R.id.camera_type_frame, 0);
        assertEquals(41, camera.recordType);
        activity.findViewById(R.id.camera_head_on).performClick();
        assertEquals(0, camera.recordType);
        assertEquals(active, ((TextView) activity.findViewById(R.id.camera_head_on)).getCurrentTextColor());
    }

    @Test
    public void typesThreeAndFourAndTheirBackshotsOpenAndArePicked() {
        // 45 is type 4 with the backshot offset. Picking position 3 keeps the offset, giving 44,
        // and head-on then leaves 3.
        camera.recordType = 45;
        openObject(2);
        assertEquals("Camera type 4", text(R.id.camera_type_text));
        pick(R.id.camera_type_frame, 3);
        assertEquals(44, camera.recordType);
        activity.findViewById(R.id.camera_head_on).performClick();
        assertEquals("Camera type 3", text(R.id.camera_type_text));
        pick(R.id.camera_type_frame, 4);
        assertEquals(4, camera.recordType);
        assertEquals("Camera type 4", text(R.id.camera_type_text));
    }

    @Test
    public void colourPickerSetsATracksColourAndABookmarksType() {
        openObject(1);
        // On a track the colour picker sets color. On the bookmark, reached by going back and
        // tapping row 0, the same picker sets recordType.
        pick(R.id.color_frame, 2);
        assertEquals(2, track.color);
        assertEquals("Blue", text(R.id.object_color));
        activity.onBackPressed();
        tap(0);
        pick(R.id.color_frame, 1);
        assertEquals(1, bookmark.recordType);
        assertEquals("Home", text(R.id.object_color));
    }

    @Test
    public void coordinatesSwitchFormatOnATapAndCopyOnALongPressAndVisibilityToggles() throws Exception {
        openObject(2);
        // A tap switches between two formats, one of them latitude then longitude to five
        // decimals, and a long press copies whichever is shown.
        String first = text(R.id.camera_coords);
        activity.findViewById(R.id.camera_coords).performClick();
        String second = text(R.id.camera_coords);
        assertNotEquals(first, second);
        assertTrue(first.equals("55.75580, 37.61730") || second.equals("55.75580, 37.61730"));
        activity.findViewById(R.id.camera_coords).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(second, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Coordinates copied", ShadowToast.getTextOfLatestToast());
        // Camera visibility is queued as a save_camera change. Folder visibility, toggled after
        // going back, is queued as folder_visibility with its new value.
        activity.findViewById(R.id.camera_sw_visibility).performClick();
        assertFalse(camera.visibility);
        assertEquals("save_camera:null", actions().get(0));
        activity.onBackPressed();
        activity.findViewById(R.id.sw_visibility).performClick();
        assertFalse(trips.visibility);
        assertEquals("folder_visibility:false", actions().get(1));
    }

    @Test
    public void aPickedImageBecomesThePhotoWithItsPreviewAndCanBeDeleted() throws Exception {
        openObject(2);
        // The photo line starts an ACTION_PICK, and the idle after it lets the copy and the
        // preview run.
        assertEquals(Intent.ACTION_PICK, pickImage("picked.png").getAction());
        idle();
        assertTrue(camera.photo.endsWith("picked.png"));
        assertEquals(camera.photo, text(R.id.camera_photo_text));
        // The photo and a preview named with the "Preview" prefix both land in the photo
        // directory.
        File photo = new File(SystemHelper.getPhotoDir() + camera.photo);
        File preview = new File(SystemHelper.getPhotoDir() + "Preview" + camera.photo);
        assertTrue(photo.exists() && preview.exists());
        assertEquals("save_camera:null", actions().get(0));
        // With a photo set, tapping its line opens the viewer instead of the gallery.
        activity.findViewById(R.id.camera_photo_text).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.camera_photo_view_frame));
        activity.findViewById(R.id.camera_delete_image).performClick();
        confirm();
        // Deleting needs the confirmation. After it, the name is empty, both files are gone and
        // the line offers a new photo.
        assertEquals("", camera.photo);
        assertFalse(photo.exists() || preview.exists());
        assertEquals("Add a photo", text(R.id.camera_photo_text));
        assertTrue(actions().contains("remove_photo:null"));
    }

    @Test
    public void trackShowsStatisticsAndADisplayTypeReopensTheMapAtTheTrack() throws Exception {
        openObject(1);
        assertEquals(View.VISIBLE, visibility(R.id.track_frame));
        // 1.88 km over 20 s is about 339 km/h, shown as "340 km/h".
        assertEquals("1.9 km", text(R.id.track_distance));
        assertEquals("0:00:20", text(R.id.track_time));
        assertEquals("340 km/h", text(R.id.track_average_speed));
        activity.findViewById(R.id.type_speed).performClick();
        // Choosing a display type stores it, closes this screen and starts MainActivity, which is
        // expected to centre the map on the track's first point.
        assertEquals(1, track.recordType);
        assertTrue(activity.isFinishing());
        Intent map = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, map).setup();
        assertEquals(37.60, NavigationEngine.mapLon, 1e-9);
        assertEquals(55.70, NavigationEngine.mapLat, 1e-9);
        assertEquals("save_object:null", actions().get(0));
    }

    @Test
    public void editOnMapOpensTheMapAtTheCamera() {
        // 41 is type 0 with the backshot offset.
        camera.recordType = 41;
        openObject(2);
        activity.findViewById(R.id.camera_edit_on_map).performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Editing on the map opens MainActivity at the camera's longitude, with its folder key,
        // its index in the engine list and the 210° bearing the page shows.
        assertEquals(37.6173, NavigationEngine.mapLon, 1e-9);
        assertEquals(7, NavigationEngine.editFolderKey);
        assertEquals(2, NavigationEngine.editObjectIndex);
        assertEquals(210, NavigationEngine.editDir, 1e-9);
    }

    @Test
    public void deleteRemovesTheObjectAfterTheConfirmation() throws Exception {
        openObject(0);
        activity.findViewById(R.id.delete_object).performClick();
        // The tap only asks; nothing is removed until the dialog is confirmed.
        assertEquals(3, NavigationEngine.objects.size());
        confirm();
        assertFalse(NavigationEngine.objects.contains(bookmark));
        // After removal the folder's list shows the two remaining objects and stays at the list
        // level.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(R.id.recycler_view));
        assertEquals("remove_object:null", actions().get(1));
    }

    @Test
    public void autoExpandArgumentsLandOnTheGivenObject() {
        // These extras alone open the page of the object at index 2, the camera, without any taps.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefActivity.class)
                .putExtra(PrefActivity.EXTRA_FRAGMENT, PrefUserDataFragment.class.getName())
                .putExtra("userDataMode", 0).putExtra("userDataModeAutoExpand", true)
                .putExtra("userDataModeFolderId", 0).putExtra("userDataModeObjectIndex", 2);
        activity = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.camera_frame));
        assertEquals("Cam", activity.getToolbar().getTitle().toString());
    }

    @Test
    public void cancelledPickersAndTheTopLevelChangeNothing() throws Exception {
        openObject(2);
        activity.findViewById(R.id.camera_limit_frame).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result carries no data and must leave the camera and the change queue
        // untouched.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(pending().isEmpty());
        assertEquals("Speed limit: 60", text(R.id.camera_limit_text));
        PrefUserDataAdapter adapter = (PrefUserDataAdapter) list().getAdapter();
        // The adapter is already at the object page, and goDown keeps it in object mode. goUp then
        // climbs two levels and returns false at the folders.
        adapter.goDown();
        assertEquals(PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_OBJECT, adapter.getMode());
        assertTrue(adapter.goUp());
        assertTrue(adapter.goUp());
        assertFalse(adapter.goUp());
        assertEquals(PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_FOLDERS, adapter.getMode());
    }

    /** Awaits the background calls to the account server and the answers they post. */
    private static void settle() throws InterruptedException {
        // Each round queues a marker on TaskRunner, waits up to 10 s for it to run and then idles
        // the main looper so answers posted back are handled. assertTrue fails the test on a
        // timeout.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskRunner.run(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            idle();
        }
    }

    @Test
    public void photoIsUploadedAndSendForReviewAnswersOnceThenAlreadyInReviewThenNotRegistered() throws Exception {
        // Points the app at a local AccountServer, and the finally block stops it even when an
        // assertion fails.
        Setting.setServerAddress(AccountServer.start());
        try {
            AppProfileFragmentTest.signedIn("me@mail.org");
            camera.externalId = "cam-1";
            openObject(2);
            pickImage("shot.png");
            settle();
            // The upload follows the image pick, and no dialog shown may carry the upload-failure
            // message.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                assertFalse(message != null && message.getText().toString().equals("Unable to upload the image"));
            }
            assertEquals("Send for review", text(R.id.camera_send_for_review));
            // The first request is accepted, and the repeat is refused as already in review.
            for (String expected : new String[]{"The camera has been sent for review", "This camera is already in review"}) {
                activity.findViewById(R.id.camera_send_for_review).performClick();
                settle();
                assertEquals(expected, ShadowToast.getTextOfLatestToast());
            }
            // After the session is reset, the button answers at once with the not-registered
            // toast, with no server round trip awaited.
            AppProfile.resetSession();
            activity.findViewById(R.id.camera_send_for_review).performClick();
            assertEquals("You are not registered: sign in first", ShadowToast.getTextOfLatestToast());
        } finally {
            AccountServer.stop();
        }
    }
}
