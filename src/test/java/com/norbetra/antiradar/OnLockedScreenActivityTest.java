/*
 * These Robolectric tests cover the lock-screen hazard screen. setUp grants fine location,
 * switches the lock-screen option on the settings screen and makes the keyguard report restricted
 * input. openWhenLocked then drives the real path from MainActivity through MainService to the
 * activity the service starts. The tests check both slots, that a touch or back finishes the
 * screen and sets MainService.overlayPaused, and that a fix without hazards finishes it without
 * pausing.
 */
package com.norbetra.antiradar;

import static android.os.Looper.getMainLooper;
import static com.norbetra.antiradar.service.MainServiceTest.fix;
import static com.norbetra.antiradar.service.MainServiceTest.hazard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.norbetra.antiradar.preference.PrefSettingsFragmentTest;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.service.MainService;
import com.norbetra.antiradar.service.MainServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tasks.TaskRunner;

// Instrumented, the app reads Robolectric's clock, as MainServiceTest does.
@Config(instrumentedPackages = "com.norbetra.antiradar")
@RunWith(RobolectricTestRunner.class)
public class OnLockedScreenActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrefSettingsFragmentTest.openSettings().findViewById(R.id.settings_lock_screen).performClick();
        // inKeyguardRestrictedInputMode() now returns true, so the device counts as locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
    }

    @After
    public void tearDown() throws Exception {
        // Static state lasts between tests in one run, so the service helpers' state and the
        // activity's isShowing flag are cleared after each test.
        MainServiceTest.reset();
        OnLockedScreenActivity.isShowing = false;
    }

    /** The service runs, a fix comes with two hazards on a locked device, and the activity it opens starts. */
    private OnLockedScreenActivity openWhenLocked() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // This runs what MainActivity posted during setup, so its service start is recorded before
        // it is read.
        shadowOf(getMainLooper()).idle();
        // Robolectric only records started services. The service is built from the intent
        // MainActivity sent and then created, so the following fix reaches it.
        Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create();
        fix(hazard(60, 350, 75), hazard(90, 1200, 75));
        // The fix must make the service start OnLockedScreenActivity. The activity is then built
        // from that same intent, so it keeps the intent's extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OnLockedScreenActivity.class.getName(), started.getComponent().getClassName());
        OnLockedScreenActivity activity = Robolectric.buildActivity(OnLockedScreenActivity.class, started).setup().get();
        // TaskRunner runs its tasks one after another on a single thread, so once this task counts
        // down, every task queued before it has finished. Idling the main looper afterwards
        // delivers what those tasks posted back. The await stops waiting after five seconds
        // without failing the test.
        CountDownLatch observerAdded = new CountDownLatch(1);
        TaskRunner.run(observerAdded::countDown);
        observerAdded.await(5, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheSlotsAndATouchPausesIt() throws Exception {
        OnLockedScreenActivity activity = openWhenLocked();
        // The texts follow UnitFormatter.formatDistance: 350 is under 1000 and stays in metres,
        // while 1200 becomes 1.2 km with one decimal.
        assertEquals("350 m", ((TextView) activity.findViewById(R.id.notification_distance_one)).getText().toString());
        assertEquals("1.2 km", ((TextView) activity.findViewById(R.id.notification_distance_two)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slot_two).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_progress).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(activity.isFinishing());
        assertTrue(MainService.overlayPaused);
    }

    @Test
    public void backPausesIt() throws Exception {
        OnLockedScreenActivity activity = openWhenLocked();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(MainService.overlayPaused);
    }

    @Test
    public void noHazardsCloseIt() throws Exception {
        OnLockedScreenActivity activity = openWhenLocked();
        // Unlike a touch or back, a fix with no hazards closes the screen by itself and leaves
        // overlayPaused false.
        fix();
        assertTrue(activity.isFinishing());
        assertFalse(MainService.overlayPaused);
    }
}
