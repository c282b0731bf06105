/*
 * Each request function passes one permission to ActivityCompat.requestPermissions with the
 * caller's request code, so the answer comes back to that activity's permission result callback
 * under the same code. The has functions read the current grant state through
 * NavApplication.get(), so they need no activity and can be called from anywhere. The API levels
 * are Q for background location, TIRAMISU for notifications and S for Bluetooth connect.
 */
package com.norbetra.antiradar.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norbetra.antiradar.NavApplication

/**
 * Runtime permissions the app asks for. Below the API level that introduced a permission it
 * counts as granted and is not asked.
 */
class PermissionHelper {
    companion object {
        /**
         * Below Q this returns without asking, so no result with requestCode ever arrives;
         * hasBackgroundLocationPermission already reports true there.
         */
        fun requestBackgroundLocation(activity: Activity, requestCode: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), requestCode)
            }
        }

        fun requestPostNotifications(activity: Activity, requestCode: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode)
            }
        }

        fun requestBluetooth(activity: Activity, requestCode: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.BLUETOOTH_CONNECT), requestCode)
            }
        }

        fun hasPostNotificationsPermission(): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isGranted(Manifest.permission.POST_NOTIFICATIONS)

        fun hasBackgroundLocationPermission(): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        fun hasBluetoothPermission(): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isGranted(Manifest.permission.BLUETOOTH_CONNECT)

        /**
         * Each call asks the system again and nothing is cached; any answer other than
         * PERMISSION_GRANTED counts as not granted.
         */
        private fun isGranted(permission: String): Boolean =
            ContextCompat.checkSelfPermission(NavApplication.get(), permission) == PackageManager.PERMISSION_GRANTED
    }
}
