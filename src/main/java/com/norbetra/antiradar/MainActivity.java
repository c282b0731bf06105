package com.norbetra.antiradar;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.location.LocationManagerCompat;

import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.util.billing.IapBilling;
import com.norbetra.antiradar.util.AppUtils;
import com.norbetra.antiradar.util.RequestHelper;

/**
 * The launcher: the map (drawn by the native renderer, a placeholder here) and a button to each screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        NavApplication.get().initPlatformAndCore();
        findViewById(R.id.btn_road_objects).setOnClickListener(v -> startActivity(new Intent(this, RoadObjectsActivity.class)));
        IapBilling.checkRussiaSpeedcamsPurchase(this);
    }

    private final RequestHelper requestHelper = new RequestHelper(this);

    /**
     * Asks the pending permissions, one dialog at a time, and offers the location settings when
     * location is off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestHelper.requestPendingPermissions();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!LocationManagerCompat.isLocationEnabled(locationManager) && !requestHelper.isAnyDialogShowing()
                && !requestHelper.getLocationDialogHandled() && !AppUtils.isLocationServiceDeclined()) {
            requestHelper.showLocationServiceDialog(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3453) {
            requestHelper.checkOverlayPermission();
        }
    }

    @Override
    protected void onDestroy() {
        requestHelper.cancelPendingTimeouts();
        requestHelper.dismissAllDialogs();
        super.onDestroy();
    }
}
