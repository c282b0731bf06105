/*
 * Tests MainService, the foreground service MainActivity starts, and the overlay window it adds.
 * Each test sets hazards in RadarDetectorEngine's static fields, then simulates a GPS fix, and
 * reads the overlay found among the window manager's views by its tag. Time moves only when the
 * main looper is idled; fix() idles one second before and one second after each fix, so each call
 * advances two seconds. Static state in MainService, the engines, the tone generator and
 * LocationAnalyzer outlives a test, so reset() clears it after each one.
 */
package com.norbetra.antiradar.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.norbetra.antiradar.ExitActivity;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.SeqScheme;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.preference.PrefSettingsFragmentTest;
import com.norbetra.antiradar.rustore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

// Instrumented, the app reads Robolectric's clock, so the 6 s and 15 s windows pass as the looper idles.
@Config(instrumentedPackages = "com.norbetra.antiradar")
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private Application app;
    private MainService service;
    /**
     * Kept so a test can destroy the service and see it restarted.
     */
    private ServiceController<MainService> controller;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Granted up front, because the tests need MainActivity to start the service and need the
        // service to receive simulated fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /** Stops the service and resets the static state the overlay and the stand-ins keep. */
    public static void reset() throws Exception {
        MainService.stopMainService();
        // A pause left on by a slot tap would keep the next test's overlay down.
        MainService.overlayPaused = false;
        // A call start within the last few seconds keeps the overlay down, as the call-window test
        // shows, so it goes back to 0.
        MainService.setCallStartTime(0);
        // Empty arrays, not null, so the next test's service reads no hazards or schemes.
        RadarDetectorEngine.hazards = new HazardState[0];
        RadarDetectorEngine.schemes = new SeqScheme[0];
        NavigationEngine.hasFix = false;
        NavigationEngine.objects.clear();
        // Otherwise tones played in one test would count in the next test's getPlayedTones().
        ShadowToneGenerator.reset();
        // LocationAnalyzer asks each test's new LocationManager for fixes again, for new observers
        for (String name : new String[]{"initialized", "lastLocation", "observers"}) {
            // The fields are private, so they are reached by reflection: initialized becomes
            // false, lastLocation null, and the observer list is emptied in place.
            Field field = LocationAnalyzer.class.getDeclaredField(name);
            field.setAccessible(true);
            if (name.equals("observers")) {
                ((List<?>) field.get(LocationAnalyzer.INSTANCE)).clear();
            } else {
                field.set(LocationAnalyzer.INSTANCE, name.equals("initialized") ? false : null);
            }
        }
    }

    /**
     * Builds a hazard the overlay shows: localNotification is on, and lon takes the distance, so
     * hazards at different distances get different longitudes.
     */
    public static HazardState hazard(int limit, int dist, int speed) {
        HazardState h = new HazardState();
        h.limit = limit;
        h.dist = dist;
        h.speed = speed;
        h.localNotification = true;
        h.lon = dist;
        return h;
    }

    /**
     * The engine reports these hazards and, a second after the last, a GPS fix comes; the
     * overlay's 500 ms fades end within the next second.
     */
    public static void fix(HazardState... hazards) {
        // Lets the fades and timers started by the previous step finish before the hazards change.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The hazards are set before the fix, because the fix is what the tests rely on to refresh
        // the overlay.
        RadarDetectorEngine.hazards = hazards;
        Context app = ApplicationProvider.getApplicationContext();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(37.6);
        location.setLatitude(55.7);
        location.setBearing(90);
        // Both timestamps come from the clocks the looper advances, so they match the time the
        // service reads.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The service is built from the intent MainActivity recorded, not created directly, so the
     * start path is tested too. Only create() runs, and the tests expect the foreground
     * notification to be posted by then.
     */
    private void startFromMain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(MainService.class, started).create();
        service = controller.get();
    }

    /** The overlay window, or null when none is up. */
    private View overlay() {
        // Views are matched on the MainService tag, so other windows such as toasts are skipped.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if ("MainService".equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Throws when no overlay is up, so callers check overlay() first wherever it may be gone.
     */
    private String text(int id) {
        return ((TextView) overlay().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return overlay().findViewById(id).getVisibility();
    }

    @Test
    public void startsWithNotificationAndShowsTwoSlots() {
        // The notification's expanded layout is inflated to check its four buttons. Two local
        // hazards fill both slots: the first shows its three confirmations, and the second, with
        // none, hides its votes line. Distances under 1000 m show in metres, 1200 m as 1.2 km, and
        // the sign shows the first hazard's limit.
        startFromMain();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View content = notification.bigContentView.apply(app, new FrameLayout(app));
        for (int id : new int[]{R.id.notification_close, R.id.notification_add_stationary_camera,
                R.id.notification_add_mobile_camera, R.id.notification_add_mobile_post}) {
            assertEquals(View.VISIBLE, content.findViewById(id).getVisibility());
        }
        HazardState confirmed = hazard(60, 350, 75);
        confirmed.confirmations = 3;
        fix(confirmed, hazard(90, 1200, 75));
        assertNotNull(overlay());
        assertEquals("3 confirmed", text(R.id.notification_votes_one));
        assertEquals(View.GONE, visibility(R.id.notification_votes_two));
        assertEquals(View.VISIBLE, visibility(R.id.slot_one));
        assertEquals(View.VISIBLE, visibility(R.id.slot_two));
        assertEquals("350 m", text(R.id.notification_distance_one));
        assertEquals("1.2 km", text(R.id.notification_distance_two));
        assertEquals("75", text(R.id.notification_speed));
        assertEquals("60", text(R.id.notification_sign_one));
    }

    private int background() {
        // Returns the resource id the slots' background was created from; this is how the colour
        // states are told apart.
        return shadowOf(overlay().findViewById(R.id.slots).getBackground()).getCreatedFromResId();
    }

    @Test
    public void slotCountRules() {
        // A hazard without localNotification takes no slot, so only slot one shows. At speed 4 the
        // overlay goes away with the hazard still near, returns at 75, and goes again on a fix
        // with no hazards.
        startFromMain();
        HazardState notLocal = hazard(90, 1200, 75);
        notLocal.localNotification = false;
        fix(hazard(60, 350, 75), notLocal);
        assertEquals(View.VISIBLE, visibility(R.id.slot_one));
        assertEquals(View.GONE, visibility(R.id.slot_two));
        fix(hazard(60, 350, 4));
        assertNull(overlay());
        fix(hazard(60, 350, 75));
        assertNotNull(overlay());
        fix();
        assertNull(overlay());
    }

    @Test
    public void speedColouring() {
        // Against a limit of 60, a speed of 65 keeps the plain day background, 75 turns it yellow
        // and 85 red, and the speed text is white.
        startFromMain();
        fix(hazard(60, 350, 65));
        assertEquals(R.drawable.bg_notification_item_day, background());
        fix(hazard(60, 350, 75));
        assertEquals(R.drawable.bg_notification_item_yellow_day, background());
        fix(hazard(60, 350, 85));
        assertEquals(R.drawable.bg_notification_item_red_day, background());
        TextView speed = overlay().findViewById(R.id.notification_speed);
        assertEquals(app.getColor(R.color.white), speed.getCurrentTextColor());
    }

    @Test
    public void tapPausesAndLongPressBlocks() {
        // A long press blocks the first hazard: a toast appears, and the engine keeps only the
        // 1200 m one.
        startFromMain();
        fix(hazard(60, 350, 75), hazard(90, 1200, 75));
        overlay().findViewById(R.id.slot_one).performLongClick();
        assertEquals(app.getString(R.string.op_hazard_has_blocked), ShadowToast.getTextOfLatestToast());
        assertEquals(1, RadarDetectorEngine.nativeGetHazardsState().length);
        assertEquals(1200, RadarDetectorEngine.nativeGetHazardsState()[0].dist);

        // A tap on a slot opens MainActivity and pauses the overlay. It is still down at the fix
        // three seconds after the tap. After a further 13 s idle and two more fixes it shows
        // again.
        overlay().findViewById(R.id.slot_two).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(overlay());
        fix(hazard(60, 350, 75));
        assertNull(overlay());
        ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
        fix(hazard(60, 350, 75));
        fix(hazard(60, 350, 75));
        assertNotNull(overlay());
    }

    /**
     * The RemoteViews are inflated into a throwaway frame and a button there is clicked. The tests
     * rely on that click reaching the service under Robolectric, and the idle lets its work run.
     */
    private void clickInNotification(int id) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void notificationButtons() {
        // Without a fix, adding a camera in motion only shows a toast and adds nothing. After an
        // empty fix, a stationary camera is added at the fix's latitude with one tone, the mobile
        // post gets record type 233, and close stops the service and starts ExitActivity.
        startFromMain();
        clickInNotification(R.id.notification_add_mobile_camera);
        assertEquals(app.getString(R.string.add_camera_in_motion), ShadowToast.getTextOfLatestToast());
        assertTrue(NavigationEngine.objects.isEmpty());

        fix();
        clickInNotification(R.id.notification_add_stationary_camera);
        assertEquals(app.getString(R.string.global_object_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, NavigationEngine.objects.size());
        assertEquals(55.7, NavigationEngine.objects.get(0).getCoords()[0].getLat(), 1e-9);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        clickInNotification(R.id.notification_add_mobile_post);
        assertEquals(233, NavigationEngine.objects.get(1).getRecordType());

        clickInNotification(R.id.notification_close);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(ExitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartCallWindowAndNotificationUpdate() {
        startFromMain();
        // The start notification has a content intent. After updateNotification(true),
        // notification 101 in the NotificationManager has none.
        assertNotNull(shadowOf(service).getLastForegroundNotification().contentIntent);
        MainService.updateNotification(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(101).contentIntent);

        // The call starts now. The first fix comes 2 s later and shows nothing. The 4 s idle puts
        // the next fix 7 s after the call start, and the overlay shows.
        MainService.setCallStartTime(ShadowSystem.currentTimeMillis());
        fix(hazard(60, 350, 75));
        assertNull(overlay());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        fix(hazard(60, 350, 75));
        assertNotNull(overlay());

        // Started services are cleared first, so the one seen after destroy is a restart, not the
        // original start.
        shadowOf(app).clearStartedServices();
        controller.destroy();
        shadowOf(getMainLooper()).idle();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), restarted.getComponent().getClassName());
    }

    @Test
    public void settingsScreenShapesTheNextOverlay() {
        // Choices made on the settings screen shape the next overlay. Size option 1 adds a second
        // speed view and gives the sign the large width, and theme option 1 gives the night
        // background; position option 4 is set but not checked.
        PrefActivity settings = PrefSettingsFragmentTest.openSettings();
        PrefSettingsFragmentTest.choose(settings, R.id.settings_size, 1);
        PrefSettingsFragmentTest.choose(settings, R.id.settings_position, 4);
        PrefSettingsFragmentTest.choose(settings, R.id.settings_theme, 1);
        startFromMain();
        fix(hazard(60, 350, 65));
        assertNotNull(overlay().findViewById(R.id.notification_speed_one));
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.overlay_sign_large), overlay().findViewById(R.id.notification_sign_one).getLayoutParams().width);
        assertEquals(R.drawable.bg_notification_item_night, background());

        // switched off while up: it goes and stays gone; switched on: it shows at the next hazards
        settings.findViewById(R.id.settings_overlay).performClick();
        fix(hazard(60, 350, 75));
        assertNull(overlay());
        fix();
        assertNull(overlay());
        settings.findViewById(R.id.settings_overlay).performClick();
        fix(hazard(60, 350, 75));
        assertNotNull(overlay());
    }

    @Test
    public void averageSpeedSlotWithoutLocalHazards() {
        // Scheme notifications are switched on in settings, and the engine holds one scheme: 87
        // against a limit of 80, 1200 m ahead. While a local hazard fills slot one the scheme slot
        // stays hidden, and it takes over once only a non-local hazard remains.
        PrefSettingsFragmentTest.openSettings().findViewById(R.id.settings_schemes).performClick();
        SeqScheme scheme = new SeqScheme();
        scheme.speed = 87;
        scheme.limit = 80;
        scheme.dist = 1200;
        scheme.localNotifications = true;
        RadarDetectorEngine.schemes = new SeqScheme[]{scheme};
        startFromMain();
        fix(hazard(60, 350, 75));
        assertEquals(View.GONE, visibility(R.id.slot_scheme));
        assertEquals(View.VISIBLE, visibility(R.id.slot_one));
        // schemes alone keep the overlay the hazards brought up
        HazardState notLocal = hazard(90, 1200, 75);
        notLocal.localNotification = false;
        fix(notLocal);
        assertEquals(View.VISIBLE, visibility(R.id.slot_scheme));
        assertEquals(View.GONE, visibility(R.id.slot_one));
        assertEquals("87 / 80", text(R.id.notification_scheme_speed));
        assertEquals("1.2 km", text(R.id.notification_scheme_distance));
    }
}
