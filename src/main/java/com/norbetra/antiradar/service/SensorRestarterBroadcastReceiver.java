package com.norbetra.antiradar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the broadcast MainService.onDestroy sends when the service was destroyed while started,
 * and starts it again.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainService.startMainService(false);
    }
}
