/*
 * Shows the permission, restricted-setting and premium dialogs for one activity. Each dialog lives
 * in its own field, and a show method returns early while that same dialog is still up.
 * requestPendingPermissions checks notifications, background location, overlay and Bluetooth in
 * that order, and opens a dialog only for a permission that is missing and neither declined nor
 * handled. A dialog becomes handled when a button is pressed, when it is cancelled, or when its
 * 15-second timeout dismisses it. These flags live only in this object, while declines are
 * recorded through AppUtils, and checkOverlayPermission completes the overlay path with a pending
 * flag kept in Setting.
 */
package com.norbetra.antiradar.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.rustore.R;

public class RequestHelper {

    /**
     * Package-private so RestrictedPositiveListener can open the app's details page from it.
     */
    Activity activity;

    private Dialog locationDialog;

    private Dialog backgroundLocationDialog;

    private Dialog notificationDialog;

    private Dialog overlayDialog;

    private Dialog bluetoothDialog;

    /**
     * Package-private, like premiumGrantDialog and restrictedHandled, so the separate listener
     * classes can dismiss it and update its state.
     */
    Dialog restrictedDialog;

    Dialog premiumGrantDialog;
    private Dialog premiumShareDialog;

    /**
     * Once a handled flag is set it stays set, since only locationDialogHandled has a setter, and
     * requestPendingPermissions never reopens that dialog for this RequestHelper.
     */
    private boolean locationDialogHandled;
    private boolean backgroundLocationHandled;
    private boolean notificationHandled;
    private boolean overlayHandled;
    boolean restrictedHandled;
    private boolean bluetoothHandled;

    public RequestHelper(Activity activity) {
        locationDialogHandled = false;
        this.activity = activity;
    }

    /**
     * Unlike the other permission dialogs, this one is public, has no timeout and is not opened by
     * requestPendingPermissions. OK and cancel set locationDialogHandled, but the settings button
     * leaves it false.
     */
    public void showLocationServiceDialog(final Intent intent) {
        if (locationDialog != null && locationDialog.isShowing()) return;

        locationDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.enable_location_service_short)
                .setMessage(R.string.location_service_is_disabled)
                .setNegativeButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // AlertDialog buttons dismiss the dialog themselves, so OK only records
                        // state. The field keeps the dismissed dialog, whose isShowing is then
                        // false, so the next show call is not blocked.
                        locationDialogHandled = true;
                        AppUtils.declineLocationService();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    locationDialogHandled = true;
                    }
                })
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The dialog is dismissed and the reference dropped before the settings
                        // intent starts.
                        if (null != locationDialog)
                        locationDialog.dismiss();
                        locationDialog = null;
                        activity.startActivity(intent);
                    }
                }).show();
    }

    private void showBackgroundLocationDialog(){
        if (backgroundLocationDialog != null && backgroundLocationDialog.isShowing()) return;

        backgroundLocationDialog = new AlertDialog.Builder(activity).
                setTitle(R.string.android_background_location_alert_title).
                setMessage(R.string.android_background_location_alert_message)
        .setNegativeButton(R.string.global_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The decline is later read back through AppUtils.isBackgroundLocationDeclined,
                // which stops requestPendingPermissions from asking again.
                AppUtils.declineBackgroundLocation();
                backgroundLocationHandled = true;
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backgroundLocationHandled = true;
            }
        })
        .setPositiveButton(R.string.android_background_location_alert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (backgroundLocationDialog != null) {
                    backgroundLocationDialog.dismiss();
                }
                backgroundLocationDialog = null;
                // The dialog is marked handled before the system request, so whatever the user
                // answers there, this explanation is not offered again.
                backgroundLocationHandled = true;
                PermissionHelper.Companion.requestBackgroundLocation(activity, 1);
            }
        }).show();

        // The timeout Runnable fields are declared below, but instance initializers run before the
        // constructor body, so they are already set here. After 15000 ms (15 s), a dialog that is
        // still showing is dismissed and marked handled.
        UiThread.Companion.runLater(backgroundLocationTimeout, 15000L);
    }

    private void showNotificationPermissionDialog() {
        if (notificationDialog != null && notificationDialog.isShowing()) return;

        notificationDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.android_post_notifications_alert_title)
            .setMessage(R.string.android_post_notifications_alert_message)
            .setNegativeButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.declinePostNotifications();
                    notificationHandled = true;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notificationHandled = true;
                }
            })
            .setPositiveButton(R.string.android_post_notifications_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (notificationDialog != null) notificationDialog.dismiss();
                    notificationDialog = null;
                    notificationHandled = true;
                    PermissionHelper.Companion.requestPostNotifications(activity, 5413);
                }
            })
            .show();

        // Same 15-second limit as the other permission dialogs.
        UiThread.Companion.runLater(notificationTimeout, 15000L);
    }

    private void showOverlayPermissionDialog() {
        if (overlayDialog != null && overlayDialog.isShowing()) return;

        overlayDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.android_overlap_permission_alert_title)
            .setMessage(R.string.android_overlap_permission_alert_message)
            .setNegativeButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The restricted-setting dialog's OK button calls this same decline, so either
                    // dialog stops later overlay offers.
                    AppUtils.declineOverlay();
                    overlayHandled = true;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    overlayHandled = true;
                }
            })
            .setPositiveButton(R.string.android_grant_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (overlayDialog != null) overlayDialog.dismiss();
                    overlayDialog = null;
                    overlayHandled = true;
                    // Marked handled before leaving, so a return to the activity does not offer
                    // this dialog again; pending, so the first return without the permission
                    // reopens the settings.
                    Setting.setOverlayRequestPending(true);
                    openOverlaySettings();
                }
            }).show();

        UiThread.Companion.runLater(overlayTimeout, 15000L);
    }

    /**
     * Has no negative button and no timeout; accepting grants premium and then offers to share.
     */
    public void showPremiumGrantDialog() {
        // Cancelling reaches PremiumGrantCancelListener, which sets nothing, so a later call can
        // show this dialog again.
        if (premiumGrantDialog != null && premiumGrantDialog.isShowing()) return;

        premiumGrantDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.android_grant_premium_title)
            .setMessage(R.string.android_grant_premium_message)
            .setOnCancelListener(new PremiumGrantCancelListener(this))
            .setPositiveButton(R.string.android_grant_premium, new PremiumGrantPositiveListener(this))
            .show();
    }

    /**
     * Package-private and final, and reached from PremiumGrantPositiveListener once premium is
     * active. Cancelling this dialog sets no state.
     */
    final void showPremiumShareDialog() {
        if (premiumShareDialog != null && premiumShareDialog.isShowing()) return;

        premiumShareDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.android_grant_premium_title)
            .setMessage(R.string.android_grant_premium_share_message)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            })
            .setPositiveButton(activity.getString(R.string.android_grant_premium_share), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissed and cleared before handing off to SystemHelper.shareText.
                    if (premiumShareDialog != null) premiumShareDialog.dismiss();
                    premiumShareDialog = null;

                    SystemHelper.shareText(activity, R.string.android_grant_premium_share_to_friends, true);
                }
            })
            .show();
    }

    /**
     * Clearing the pending flag before reopening settings means each pending request reopens the
     * screen at most once; a return without the permission and nothing pending offers the
     * restricted-setting dialog (Android 13 and later). Once overlays are allowed, the grant is
     * recorded and nothing stays pending.
     */
    public void checkOverlayPermission() {
        // Example: the overlay dialog's grant button sets pending and opens settings. A first call
        // here without the permission clears pending and reopens settings. A second call finds
        // nothing pending and, on API 33 or later, shows the restricted dialog.
        if (!Settings.canDrawOverlays(activity)) {
            if (Setting.isOverlayRequestPending()) {
                Setting.setOverlayRequestPending(false);
                openOverlaySettings();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                showRestrictedDialog();
            }
        } else {
            // Recording the grant and clearing pending together means a later loss of the
            // permission takes the restricted-dialog path rather than an automatic reopen.
            Setting.setOverlayPermissionGranted(true);
            Setting.setOverlayRequestPending(false);
        }
    }

    private void openOverlaySettings() {
        // Reset before leaving, so the grant becomes true again only when checkOverlayPermission
        // finds that overlays are allowed.
        Setting.setOverlayPermissionGranted(false);
        Intent intent = new Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.getPackageName())
        );
        activity.startActivityForResult(intent, 3453);
    }

    private void showBluetoothPermissionDialog() {
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) return;

        bluetoothDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.android_bluetooth_permission_alert_title)
            .setMessage(R.string.android_bluetooth_permission_alert_message)
            .setNegativeButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.declineBluetooth();
                    bluetoothHandled = true;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bluetoothHandled = true;
                }
            })
            .setPositiveButton(R.string.android_grant_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (bluetoothDialog != null) bluetoothDialog.dismiss();
                    bluetoothDialog = null;
                    bluetoothHandled = true;

                    // The Bluetooth setting is switched off before asking; MainActivity's permission
                    // result switches it back on when the permission is granted.
                    Setting.setBluetoothEnabled(false);

                    PermissionHelper.Companion.requestBluetooth(activity, 14);
                }
            }).show();

        UiThread.Companion.runLater(bluetoothTimeout, 15000L);
    }

    /**
     * Each of the first three checks calls isAnyDialogShowing again, so at most one of those
     * dialogs opens per call. For example, if notifications are missing, the notification dialog
     * opens and background location waits for a later call. canAskPermissions gates only the first
     * two.
     */
    public void requestPendingPermissions() {
        if (!notificationHandled && !isAnyDialogShowing() &&
            !AppUtils.isPostNotificationsDeclined() && AppUtils.canAskPermissions() && !PermissionHelper.Companion.hasPostNotificationsPermission()) {
            showNotificationPermissionDialog();
        }

        if (!backgroundLocationHandled && !isAnyDialogShowing() &&
            !AppUtils.isBackgroundLocationDeclined() && AppUtils.canAskPermissions()  && !PermissionHelper.Companion.hasBackgroundLocationPermission ()) {
            showBackgroundLocationDialog();
        }


        // Overlay is asked for only while no earlier grant attempt is pending, and only when the
        // alert mode is nonzero or hazard profile 0 uses local notifications.
        if (!overlayHandled && !isAnyDialogShowing() && !Settings.canDrawOverlays(activity) &&
            !Setting.isOverlayRequestPending() && !AppUtils.isOverlayDeclined() &&
            (Setting.getAlertMode() != 0 ||
                RadarDetectorEngine.nativeGetHazardProfile(0).isLocalNotifications())) {
            showOverlayPermissionDialog();
        }

        // Bluetooth runtime permissions exist from Android 12 (API 31), so older versions skip
        // this whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A Bluetooth setting left on without the permission is switched off, so the stored
            // setting matches what the app is allowed to do.
            if (Setting.isBluetoothEnabled() && !PermissionHelper.Companion.hasBluetoothPermission()) {
                Setting.setBluetoothEnabled(false);
            }
            // This check does not consult isAnyDialogShowing or canAskPermissions, so this dialog
            // can open alongside one opened just above.
            if ((AppUtils.usesBluetoothDevice() || AppUtils.usesBluetoothConnection()) &&
                !bluetoothHandled && !AppUtils.isBluetoothDeclined() && !PermissionHelper.Companion.hasBluetoothPermission()) {
                showBluetoothPermissionDialog();
            }
        }
    }

    /**
     * Explains that Android holds back a restricted setting (drawing over other apps) until it is
     * allowed on the app's details page.
     */
    public void showRestrictedDialog() {
        // restrictedHandled is checked here rather than by callers. Once this dialog is answered,
        // cancelled or timed out, it never reappears for this helper, even when
        // checkOverlayPermission asks for it.
        if (restrictedHandled || (restrictedDialog != null && restrictedDialog.isShowing())) return;

        restrictedDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.android_restricted_setting_alert_title)
            .setMessage(R.string.android_restricted_setting_alert_message)
            .setNegativeButton(R.string.global_ok, new RestrictedNegativeListener(this))
            .setOnCancelListener(new RestrictedCancelListener(this))
            .setPositiveButton(R.string.android_restricted_setting_open, new RestrictedPositiveListener(this))
            .show();

        UiThread.Companion.runLater(restrictedTimeout, 15000L);
    }

    /**
     * Opens the app's details page in Android's settings, where a restricted setting is allowed.
     */
    public static void handleRestrictedSkip(Context context) {
        // Being static and taking any Context, this can run without a RequestHelper;
        // RestrictedPositiveListener passes the owner's activity.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.getPackageName(), null)));
    }

    /**
     * Each timeout is one fixed Runnable, so UiThread.cancelTask can remove that exact instance.
     * It acts only while the dialog is still showing, so a dialog the user already answered is
     * left as it is.
     */
    private final Runnable overlayTimeout = new Runnable() {
        public void run() {
            if (overlayDialog != null && overlayDialog.isShowing()) {
                overlayDialog.dismiss();
                overlayHandled = true;
                overlayDialog = null;
            }
        }
    };

    private final Runnable bluetoothTimeout = new Runnable() {
        @Override public void run() {
            if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
                bluetoothDialog.dismiss();
                bluetoothHandled = true;
                bluetoothDialog = null;
            }
        }
    };

    /**
     * Timing out counts as handled, like cancelling, but records no decline.
     */
    private final Runnable restrictedTimeout = new Runnable() {
        @Override public void run() {
            if (restrictedDialog != null && restrictedDialog.isShowing()) {
                restrictedDialog.dismiss();
                restrictedHandled = true;
                restrictedDialog = null;
            }
        }
    };

    private final Runnable notificationTimeout = new Runnable() {
        public void run() {
            if (notificationDialog != null && notificationDialog.isShowing()) {
                notificationDialog.dismiss();
                notificationHandled = true;
                notificationDialog = null;
            }
        }
    };

    private final Runnable backgroundLocationTimeout = new Runnable() {
        public void run() {
            if (backgroundLocationDialog != null && backgroundLocationDialog.isShowing()) {
                backgroundLocationDialog.dismiss();
                backgroundLocationHandled = true;
                backgroundLocationDialog = null;
            }
        }
    };

    /**
     * Removes all five timeouts; the location and premium dialogs never post one. Open dialogs
     * stay open, and their handled flags are not set.
     */
    public void cancelPendingTimeouts() {
        UiThread.Companion.cancelTask(notificationTimeout);
        UiThread.Companion.cancelTask(backgroundLocationTimeout);
        UiThread.Companion.cancelTask(overlayTimeout);
        UiThread.Companion.cancelTask(restrictedTimeout);
        UiThread.Companion.cancelTask(bluetoothTimeout);
    }

    public boolean getLocationDialogHandled() {
        return locationDialogHandled;
    }

    /**
     * Asks for Bluetooth directly, with the same request code as the dialog's grant button, but
     * without switching the Bluetooth setting off first.
     */
    public void requestBluetoothPermission() {
        PermissionHelper.Companion.requestBluetooth(activity, 14);
    }

    /**
     * A dialog counts only while its activity is not finishing. Any exception thrown by the checks
     * is swallowed and reported as false.
     */
    public boolean isAnyDialogShowing() {
        try {
            if ((locationDialog != null && locationDialog.isShowing() && !activity.isFinishing()) ||
                (notificationDialog != null && notificationDialog.isShowing() && !activity.isFinishing()) ||
                (backgroundLocationDialog != null && backgroundLocationDialog.isShowing() && !activity.isFinishing()) ||
                (overlayDialog != null && overlayDialog.isShowing() && !activity.isFinishing()) ||
                (bluetoothDialog != null && bluetoothDialog.isShowing() && !activity.isFinishing()) ||
                (restrictedDialog != null && restrictedDialog.isShowing() && !activity.isFinishing()) ||
                (premiumGrantDialog != null && premiumGrantDialog.isShowing() && !activity.isFinishing()) ||
                (premiumShareDialog != null && premiumShareDialog.isShowing() && !activity.isFinishing())) {
                return true;
            }
        } catch (Exception e) {}

        return false;
    }

    /**
     * Dismisses without nulling fields or setting handled flags, so requestPendingPermissions may
     * offer the same dialogs again. Nothing is dismissed once the activity is finishing, and an
     * exception silently ends the remaining dismissals.
     */
    public void dismissAllDialogs() {
        try {
            if (locationDialog != null && locationDialog.isShowing() && !activity.isFinishing()) locationDialog.dismiss();
            if (notificationDialog != null && notificationDialog.isShowing() && !activity.isFinishing()) notificationDialog.dismiss();
            if (backgroundLocationDialog != null && backgroundLocationDialog.isShowing() && !activity.isFinishing()) backgroundLocationDialog.dismiss();
            if (overlayDialog != null && overlayDialog.isShowing() && !activity.isFinishing()) overlayDialog.dismiss();
            if (bluetoothDialog != null && bluetoothDialog.isShowing() && !activity.isFinishing()) bluetoothDialog.dismiss();
            if (restrictedDialog != null && restrictedDialog.isShowing() && !activity.isFinishing()) restrictedDialog.dismiss();
            if (premiumGrantDialog != null && premiumGrantDialog.isShowing() && !activity.isFinishing()) premiumGrantDialog.dismiss();
            if (premiumShareDialog != null && premiumShareDialog.isShowing() && !activity.isFinishing()) premiumShareDialog.dismiss();
        } catch (Exception e) {}
    }

    /**
     * Lets a caller reset locationDialogHandled, the only handled flag with a setter.
     */
    public void setLocationDialogHandled(boolean handled) {
        locationDialogHandled = handled;
    }
}
