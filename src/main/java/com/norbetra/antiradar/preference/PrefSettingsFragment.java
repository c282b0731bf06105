/*
 * Binds each switch and spinner of the settings screen to its stored value and writes every change
 * straight back. Each switch gets its own lambda, while all spinners share this fragment as their
 * one listener, which tells them apart by view id in onItemSelected. The theme spinner is the one
 * control whose position differs from the stored number, so it is translated both ways.
 */
package com.norbetra.antiradar.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.norbetra.antiradar.common.BaseFragment;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.service.MainService;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.Setting;

/**
 * The settings the overlay, the lock screen and the permission dialogs read; each change is stored
 * at once, and the overlay takes it when it is next built.
 */
public class PrefSettingsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    /** The theme spinner's choices as Setting.getNightMode numbers them: day, night, the engine's day and night. */
    static final int[] NIGHT_MODES = {0, 2, 3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each switch is set to its stored state before its listener is attached, so filling in
        // the screen writes nothing back.
        bind(view, R.id.settings_overlay, Setting.isNotificationsEnabled(), (b, on) -> {
            Setting.setNotificationsEnabled(on);
            // Updates are dropped while the setting is off, so an overlay already up is hidden here.
            if (!on) MainService.hideOverlay();
        });
        bind(view, R.id.settings_transparent_background, Setting.isTransparentBackground(), (b, on) -> Setting.setTransparentBackground(on));
        bind(view, R.id.settings_schemes, Setting.isSchemesEnabled(), (b, on) -> Setting.setSchemesEnabled(on));
        bind(view, R.id.settings_lock_screen, Setting.isShowOnLockScreen(), (b, on) -> Setting.setShowOnLockScreen(on));
        bind(view, R.id.settings_bluetooth_device, AppUtils.usesBluetoothDevice(), (b, on) -> AppUtils.setUsesBluetoothDevice(on));
        bind(view, R.id.settings_bluetooth_connection, AppUtils.usesBluetoothConnection(), (b, on) -> AppUtils.setUsesBluetoothConnection(on));
        bind(view, R.id.settings_alert_mode, Setting.getAlertMode());
        bind(view, R.id.settings_size, Setting.getNotificationSize());
        bind(view, R.id.settings_position, Setting.getNotificationPosition());
        // Turns the stored night mode into a spinner position, the reverse of NIGHT_MODES: 2 shows
        // position 1, 3 shows position 2, and any other value shows position 0 (day).
        int nightMode = Setting.getNightMode();
        bind(view, R.id.settings_theme, nightMode == 2 ? 1 : nightMode == 3 ? 2 : 0);
    }

    private static void bind(View view, int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = view.findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    /**
     * Spinners all report to this fragment's onItemSelected rather than to a lambda of their own.
     */
    private void bind(View view, int id, int selection) {
        Spinner spinner = view.findViewById(id);
        spinner.setSelection(selection);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves all four spinners: the spinner's view id picks the setting, and the
        // position is stored as it is, except for the theme.
        switch (parent.getId()) {
            case R.id.settings_alert_mode:
                Setting.setAlertMode(position);
                break;
            case R.id.settings_size:
                Setting.setNotificationSize(position);
                break;
            case R.id.settings_position:
                Setting.setNotificationPosition(position);
                break;
            case R.id.settings_theme:
                // Maps the position to the stored value; for example, position 2 stores 3.
                Setting.setNightMode(NIGHT_MODES[position]);
                break;
            default:
        }
    }

    /**
     * Nothing is stored when the selection is cleared, so the saved value stays as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
