/*
 * Tests the chain of prompts MainActivity runs when it is built and resumed: notifications,
 * background location, overlay, Bluetooth, location services and a premium offer. Each prompt is
 * an AppCompat AlertDialog read through ShadowDialog. Tests press its buttons, feed permission and
 * activity results by hand, and check the requests, the started intents and the declines that
 * AppUtils and Setting store. A stored decline skips its prompt on later screens; a cancel or the
 * 15 s timeout skips it only on the current screen.
 */
package com.norbetra.antiradar.util;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.core.HazardProfile;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.preference.PrefSettingsFragmentTest;
import com.norbetra.antiradar.profile.AccountServer;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.AppProfileFragmentTest;
import com.norbetra.antiradar.profile.AuthService;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The first hazard profile's flag decides whether the overlay prompt appears, so it goes
        // back to false, as does the premium flag a granted offer sets.
        RadarDetectorEngine.hazardProfiles = new HazardProfile[]{new HazardProfile(false)};
        NavigationEngine.premium = false;
        // Only signedInAtStart starts the server, and it changes requiredPoints. The server is
        // stopped only when the value differs from 5, so that helper must be given another value.
        if (AccountServer.requiredPoints != 5) {
            AccountServer.stop();
            AccountServer.requiredPoints = 5;
        }
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Returns null when no dialog was ever shown or the latest one is no longer showing, so tests
     * can assert that nothing is asked. Any dialog it returns must be an AlertDialog.
     */
    private static AlertDialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private void assertShows(int messageRes) {
        // Fails with a null pointer when no dialog is showing.
        assertEquals(app.getString(messageRes), ((TextView) shown().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Idles after the click so the follow-up happens before the next assertion, such as a
     * permission request, the next prompt or a started intent.
     */
    private static void press(int which) {
        shown().getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pausing and resuming makes MainActivity run its checks again, as after a return from another
     * screen.
     */
    private static void resume(ActivityController<MainActivity> controller) {
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void asksNotificationsFirstThenBackgroundLocation() {
        // Notifications are asked first. Declining stores the choice and leaves no dialog. The
        // next resume asks for background location, and its OK requests ACCESS_BACKGROUND_LOCATION
        // with request code 1.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertShows(R.string.android_post_notifications_alert_message);

        press(BUTTON_NEGATIVE);
        assertTrue(AppUtils.isPostNotificationsDeclined());
        assertNull(shown());

        resume(controller);
        assertShows(R.string.android_background_location_alert_message);
        press(BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, request.requestedPermissions);

        // The decline lasts: a new start goes straight past notifications.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertShows(R.string.android_background_location_alert_message);
    }

    @Test
    public void acceptingNotificationsAsksTheSystem() {
        // OK on the notifications prompt requests POST_NOTIFICATIONS from the system with request
        // code 5413.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(5413, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
    }

    @Test
    public void cancelAndTimeoutSkipForThisScreenOnly() {
        // Cancelling the notifications prompt moves on to background location at the next resume.
        // Left alone for 15 s, that prompt closes, the next resume asks nothing more on this
        // screen, and neither choice is stored.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown().cancel();
        shadowOf(getMainLooper()).idle();
        resume(controller);
        assertShows(R.string.android_background_location_alert_message);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(shown());
        resume(controller);
        assertNull(shown());
        assertFalse(AppUtils.isPostNotificationsDeclined() || AppUtils.isBackgroundLocationDeclined());

        // Nothing was declined, so a new screen asks again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertShows(R.string.android_post_notifications_alert_message);
    }

    @Test
    public void overlayOnlyWhenTheAlertModeOrTheProfileAsks() {
        // With both earlier permissions granted, no prompt shows at first. A hazard profile
        // flagged true brings the overlay prompt on resume, and so does alert mode option 1 on a
        // new screen with the flag off. A negative press stores the decline, and the next screen
        // asks nothing.
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shown());

        RadarDetectorEngine.hazardProfiles = new HazardProfile[]{new HazardProfile(true)};
        resume(controller);
        assertShows(R.string.android_overlap_permission_alert_message);
        shown().cancel();

        RadarDetectorEngine.hazardProfiles = new HazardProfile[]{new HazardProfile(false)};
        PrefSettingsFragmentTest.choose(PrefSettingsFragmentTest.openSettings(), R.id.settings_alert_mode, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertShows(R.string.android_overlap_permission_alert_message);
        press(BUTTON_NEGATIVE);
        assertTrue(AppUtils.isOverlayDeclined());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shown());
    }

    /** Alert mode "over other apps", the overlay dialog accepted: the overlay settings open, the request pending. */
    private MainActivity acceptOverlayDialog() {
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PrefSettingsFragmentTest.choose(PrefSettingsFragmentTest.openSettings(), R.id.settings_alert_mode, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(BUTTON_POSITIVE);
        // OK opens the system overlay settings for this package with request code 3453 and marks
        // the request pending in Setting, which the returns below read.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3453, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
        assertEquals("package:" + main.getPackageName(), started.intent.getDataString());
        assertTrue(Setting.isOverlayRequestPending());
        return main;
    }

    /** The overlay dialog accepted, then two returns from the overlay settings without the permission. */
    private MainActivity toRestrictedDialog() {
        MainActivity main = acceptOverlayDialog();
        backFromOverlaySettings(main, Activity.RESULT_CANCELED);
        // The first cancelled return reopens the overlay settings with the same code and shows no
        // dialog. The second opens nothing and shows the restricted-setting dialog instead.
        assertEquals(3453, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertNull(shown());
        backFromOverlaySettings(main, Activity.RESULT_CANCELED);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertShows(R.string.android_restricted_setting_alert_message);
        return main;
    }

    /**
     * Delivers a result as if the overlay settings screen had finished. The tests grant the
     * permission separately, through ShadowSettings.setCanDrawOverlays.
     */
    private static void backFromOverlaySettings(MainActivity main, int result) {
        shadowOf(main).receiveResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + main.getPackageName())), result, null);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void overlaySettingsReopenOnceThenTheRestrictedDialogOnceThenTheGrant() {
        // OK on the restricted dialog opens this app's details settings. A cancelled return from
        // there shows nothing, and a return with overlays allowed stores
        // overlay_permission_granted.
        MainActivity main = toRestrictedDialog();
        press(BUTTON_POSITIVE);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + main.getPackageName(), details.getDataString());

        backFromOverlaySettings(main, Activity.RESULT_CANCELED);
        assertNull(shown());
        ShadowSettings.setCanDrawOverlays(true);
        backFromOverlaySettings(main, Activity.RESULT_OK);
        assertTrue(Setting.prefs().getBoolean("overlay_permission_granted", false));

        // Allowed on the first return: nothing stays pending, so once withdrawn the dialog is offered again.
        ShadowSettings.setCanDrawOverlays(false);
        main = acceptOverlayDialog();
        ShadowSettings.setCanDrawOverlays(true);
        backFromOverlaySettings(main, Activity.RESULT_OK);
        assertTrue(Setting.prefs().getBoolean("overlay_permission_granted", false));
        assertFalse(Setting.isOverlayRequestPending());
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertShows(R.string.android_overlap_permission_alert_message);
    }

    @Test
    public void restrictedDialogTimesOutOrItsOkDeclinesTheOverlay() {
        // A restricted dialog left for 15 s closes, and a later cancelled return shows nothing and
        // stores no decline. Pressing its negative button instead stores the overlay decline.
        MainActivity main = toRestrictedDialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(shown());
        backFromOverlaySettings(main, Activity.RESULT_CANCELED);
        assertNull(shown());
        assertFalse(AppUtils.isOverlayDeclined());

        toRestrictedDialog();
        press(BUTTON_NEGATIVE);
        assertTrue(AppUtils.isOverlayDeclined());
    }

    @Test
    public void asksForLocationAndStartsTheFeedOnlyWhenGranted() {
        // Without the permission the screen requests fine location with code 2. Started services
        // are cleared first, so the checks see only what each result starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // The result is fed in by hand, since the shadow only records the request. A denial starts
        // no service and leaves the screen open.
        main.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(main.isFinishing());

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is made in the shadow before the result arrives, so the service started here
        // sees the permission; MainService must be the next started service.
        main.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bluetoothInUseWithoutPermission() {
        // With a Bluetooth device chosen and Bluetooth on but no BLUETOOTH_CONNECT, the prompt's
        // OK turns the setting off and requests the permission with code 14.
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PrefSettingsFragmentTest.openSettings().findViewById(R.id.settings_bluetooth_device).performClick();
        Setting.setBluetoothEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShows(R.string.android_bluetooth_permission_alert_message);

        press(BUTTON_POSITIVE);
        assertFalse(Setting.isBluetoothEnabled());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(14, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);

        // Granted, the setting is on again, and nothing is asked.
        grant(Manifest.permission.BLUETOOTH_CONNECT);
        main.onRequestPermissionsResult(14, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Setting.isBluetoothEnabled());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shown());
    }

    @Test
    public void locationOffOffersItsSettings() {
        // With location services off, OK opens the location source settings. On the next screen a
        // negative press stores the decline, and a third screen asks nothing.
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShows(R.string.location_service_is_disabled);
        press(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        Robolectric.buildActivity(MainActivity.class).setup();
        press(BUTTON_NEGATIVE);
        assertTrue(AppUtils.isLocationServiceDeclined());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shown());
    }

    /** Signed in at start (profile loaded from the account server stand-in) with one accepted review. */
    private void signedInAtStart(int requiredPoints) throws Exception {
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The server must be running and its address stored before the sign-in below reaches it.
        Setting.setServerAddress(AccountServer.start());
        AccountServer.requiredPoints = requiredPoints;
        AppProfileFragmentTest.signedIn("driver@mail.org");
        MapObject camera = new MapObject();
        camera.externalId = "cam-7";
        // Only the success callback is overridden; the outcome is not checked here.
        AppProfile.INSTANCE.sendForReview(camera, new AuthService.OnInvokeObserver() {
            @Override public void onInvokeSuccess() { }
        });
        AppProfileFragmentTest.settle();
        // Accepting the review gives the account the point the premium tests count.
        AccountServer.acceptContributions("driver@mail.org");
        // AppState.initialize runs the start-up load, so the next MainActivity sees the account
        // with its accepted review, and settling lets that load finish.
        AppState.INSTANCE.initialize(app);
        AppProfileFragmentTest.settle();
    }

    @Test
    public void premiumOfferedOnResumeAtTheRequiredPointsThenShared() throws Exception {
        // With one point required and one accepted review, each resume offers premium until it is
        // taken. A cancel grants nothing. OK sets premium in both AppUtils and NavigationEngine,
        // then shows a share prompt whose OK opens a chooser around a send intent starting with
        // the share text.
        signedInAtStart(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertShows(R.string.android_grant_premium_message);
        shown().cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(AppUtils.isPremium());

        resume(controller);
        assertShows(R.string.android_grant_premium_message);
        press(BUTTON_POSITIVE);
        assertTrue(AppUtils.isPremium());
        assertTrue(NavigationEngine.premium);
        assertShows(R.string.android_grant_premium_share_message);

        press(BUTTON_POSITIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.android_grant_premium_share_to_friends)));
    }

    @Test
    public void noPremiumOfferOnePointShortOrSignedOut() throws Exception {
        // One accepted review against two required points gives no offer. After the requirement
        // drops to one and the profile reloads, an ended session still gives none.
        signedInAtStart(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shown());

        AccountServer.requiredPoints = 1;
        AppState.INSTANCE.initialize(app);
        AppProfileFragmentTest.settle();
        AppUtils.endSession();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shown());
    }

    @Test
    public void leavingTheScreenClosesItsDialog() {
        // Destroying the activity dismisses its open prompt, so no dialog outlives the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = shown();
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
