/*
 * Tests for the settings screen opened from MainActivity's Settings button. Each switch and
 * spinner is expected to write through to Setting or AppUtils as soon as it changes, and a second,
 * freshly built screen must show those stored values again. openSettings and choose are public and
 * static so that other tests can open the screen and change spinners the same way. Both helpers
 * idle the main looper so that posted work has run before the caller reads views or settings.
 */
package com.norbetra.antiradar.preference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.Spinner;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefSettingsFragmentTest {

    /**
     * Order matters: index 0, the overlay switch, starts on and is turned off, while the others
     * start off and are turned on; the checks after reopening count on that.
     */
    private static final int[] SWITCHES = {R.id.settings_overlay, R.id.settings_transparent_background, R.id.settings_schemes,
            R.id.settings_lock_screen, R.id.settings_bluetooth_device, R.id.settings_bluetooth_connection};

    /** The screen MainActivity's Settings button opens. */
    public static PrefActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        // The screen is built from the intent the button click started, so the launch path is
        // exercised too.
        PrefActivity settings = Robolectric.buildActivity(PrefActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Empties the queue of started intents once the wanted one has been taken.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    public static void choose(PrefActivity settings, int spinnerId, int position) {
        ((Spinner) settings.findViewById(spinnerId)).setSelection(position);
        // Spinner selection listeners are delivered through the main looper, so without idling the
        // new value would not yet be stored.
        shadowOf(getMainLooper()).idle();
    }

    private static boolean checked(PrefActivity settings, int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    private static int selected(PrefActivity settings, int id) {
        return ((Spinner) settings.findViewById(id)).getSelectedItemPosition();
    }

    @Test
    public void switchesStoreAtOnceAndReopeningShowsThem() {
        PrefActivity settings = openSettings();
        assertEquals("Settings", settings.getToolbar().getTitle().toString());
        assertTrue(checked(settings, R.id.settings_overlay));
        for (int id : SWITCHES) {
            settings.findViewById(id).performClick();
        }
        // The overlay switch is backed by the notifications setting, so turning it off reads back
        // as notifications disabled.
        assertFalse(Setting.isNotificationsEnabled());
        assertTrue(Setting.isTransparentBackground() && Setting.isSchemesEnabled() && Setting.isShowOnLockScreen()
                && AppUtils.usesBluetoothDevice() && AppUtils.usesBluetoothConnection());

        settings = openSettings();
        assertFalse(checked(settings, R.id.settings_overlay));
        for (int i = 1; i < SWITCHES.length; i++) {
            assertTrue(checked(settings, SWITCHES[i]));
        }
    }

    @Test
    public void spinnersMapToTheStoredNumbers() {
        PrefActivity settings = openSettings();
        assertEquals(0, selected(settings, R.id.settings_theme));
        choose(settings, R.id.settings_alert_mode, 1);
        choose(settings, R.id.settings_size, 2);
        choose(settings, R.id.settings_position, 11);
        // Theme positions map to stored night modes 0, 2 and 3, so position 1 stores 2 and
        // position 2 stores 3.
        int[] nightModes = {0, 2, 3};
        for (int i = 0; i < nightModes.length; i++) {
            choose(settings, R.id.settings_theme, i);
            assertEquals(nightModes[i], Setting.getNightMode());
        }
        assertEquals(1, Setting.getAlertMode());
        assertEquals(2, Setting.getNotificationSize());
        assertEquals(11, Setting.getNotificationPosition());

        settings = openSettings();
        // The other three spinners store their position unchanged, so positions 1, 2 and 11 come
        // back as they were.
        assertEquals(1, selected(settings, R.id.settings_alert_mode));
        assertEquals(2, selected(settings, R.id.settings_size));
        assertEquals(11, selected(settings, R.id.settings_position));
        // The last theme pick stored 3, which the new screen maps back to position 2.
        assertEquals(2, selected(settings, R.id.settings_theme));
        choose(settings, R.id.settings_theme, 1);
        // Round trip through a third screen: position 1 stores 2, which reopens at position 1.
        assertEquals(1, selected(openSettings(), R.id.settings_theme));
    }
}
