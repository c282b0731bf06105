/*
 * Launch screen that starts the native core, wires each button to a screen and then runs the
 * permission and dialog flow. onCreate initialises the engine before it runs any map task carried
 * by the launching intent. The settings-style buttons all open PrefActivity and choose the screen
 * by passing a fragment class name and a title as extras. Each resume hands permissions and
 * dialogs to the shared RequestHelper, and onDestroy clears that helper's dialogs and timeouts.
 */
package com.norbetra.antiradar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.preference.PrefSettingsFragment;
import com.norbetra.antiradar.preference.PrefUserDataFragment;
import com.norbetra.antiradar.profile.AppProfileFragment;
import com.norbetra.antiradar.profile.ProfileSettings;
import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.RequestHelper;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.billing.IapBilling;

import java.io.Serializable;

/**
 * The launcher: the map (drawn by the native renderer, a placeholder here) and a button to each screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Lives as long as this activity and owns the dialogs and pending timeouts it shows, which is
     * why onDestroy clears both.
     */
    private final RequestHelper requestHelper = new RequestHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        NavApplication.get().initPlatformAndCore();
        findViewById(R.id.btn_road_objects).setOnClickListener(v -> startActivity(new Intent(this, RoadObjectsActivity.class)));
        IapBilling.checkRussiaSpeedcamsPurchase(this);
        // PrefActivity builds the screen from the class name in EXTRA_FRAGMENT; userDataMode 0
        // goes along as a plain extra for that screen.
        findViewById(R.id.btn_my_data).setOnClickListener(v -> startActivity(new Intent(this, PrefActivity.class)
                .putExtra(PrefActivity.EXTRA_FRAGMENT, PrefUserDataFragment.class.getName()).putExtra("userDataMode", 0)
                .putExtra(PrefActivity.EXTRA_TITLE, getString(R.string.my_data))));
        // Placed after the core initialisation above, because both task types call
        // NavigationEngine natives when they run.
        runMapTasks(getIntent());
        findViewById(R.id.btn_profile).setOnClickListener(v -> startActivity(new Intent(this, PrefActivity.class)
                .putExtra(PrefActivity.EXTRA_FRAGMENT, AppProfileFragment.class.getName()).putExtra(PrefActivity.EXTRA_TITLE, getString(R.string.profile))));
        findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(this, PrefActivity.class)
                .putExtra(PrefActivity.EXTRA_FRAGMENT, PrefSettingsFragment.class.getName()).putExtra(PrefActivity.EXTRA_TITLE, getString(R.string.settings))));
        MainServiceTrigger.initialize();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks only when not yet granted; the answer arrives in onRequestPermissionsResult
            // with request code 2.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
    }

    /**
     * Asks the pending permissions, one dialog at a time, offers the location settings when
     * location is off, and premium once the signed-in account's reputation reaches its required points.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs first, so a permission dialog it opens makes isAnyDialogShowing true and holds back
        // the location and premium dialogs below until a later resume.
        requestHelper.requestPendingPermissions();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // All four must hold: location is off, nothing is on screen, the helper has not yet dealt
        // with the location prompt, and the user has not declined it.
        if (!LocationManagerCompat.isLocationEnabled(locationManager) && !requestHelper.isAnyDialogShowing()
                && !requestHelper.getLocationDialogHandled() && !AppUtils.isLocationServiceDeclined()) {
            requestHelper.showLocationServiceDialog(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        ProfileSettings profile = AppState.INSTANCE.getProfile();
        // The requiredPoints > 0 check keeps a zero threshold from counting as reached: with 100
        // required and 120 reputation the dialog shows, with 0 required it never does.
        if (!requestHelper.isAnyDialogShowing() && AppUtils.isSignedIn() && !AppUtils.isPremium()
                && profile.getRequiredPoints() > 0 && profile.getReputation() >= profile.getRequiredPoints()) {
            requestHelper.showPremiumGrantDialog();
        }
    }

    /**
     * The system's answers: location (2) starts the GPS feed, Bluetooth (14) switches its setting back on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays, hence the length check; only the first
        // result is read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 2) {
                MainServiceTrigger.initialize();
            } else if (requestCode == 14) {
                Setting.setBluetoothEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to super; for 3453 the helper checks the overlay
        // permission again.
        if (requestCode == 3453) {
            requestHelper.checkOverlayPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so no timeout fires and no dialog stays attached once
        // the window is gone.
        requestHelper.cancelPendingTimeouts();
        requestHelper.dismissAllDialogs();
        super.onDestroy();
    }

    /**
     * Runs the map tasks another screen sent with the intent (extras move_to_editing, show_on_map).
     */
    private void runMapTasks(Intent intent) {
        // Keys run in this fixed order, editing first; a missing key yields null and is skipped,
        // and a value under either key must be a Runnable or the cast throws ClassCastException.
        for (String extra : new String[]{"move_to_editing", "show_on_map"}) {
            Runnable task = (Runnable) intent.getSerializableExtra(extra);
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * Opens the map at an object for editing: centred on it, the object selected with its direction.
     */
    public static class MoveToEditingTask implements Runnable, Serializable {
        /**
         * Final fields plus Serializable let the task travel inside an Intent extra and run
         * unchanged when MainActivity reads it.
         */
        private final double lon, lat, dir;
        private final int folderKey, objectIndex;

        public MoveToEditingTask(double lon, double lat, double dir, int folderKey, int objectIndex) {
            this.lon = lon;
            this.lat = lat;
            this.dir = dir;
            this.folderKey = folderKey;
            this.objectIndex = objectIndex;
        }

        @Override
        public void run() {
            // Centres first, then selects the object by folder key and index, passing dir along.
            NavigationEngine.nativeCenterMap(lon, lat);
            NavigationEngine.nativeSelectMapObject(folderKey, objectIndex, dir);
        }
    }

    /**
     * Shows the tracks again (after a change of their display) with the map centred on a point.
     */
    public static class ReloadTracksTask implements Runnable, Serializable {
        private final double lon, lat;

        public ReloadTracksTask(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }

        @Override
        public void run() {
            NavigationEngine.nativeCenterMap(lon, lat);
        }
    }
}
