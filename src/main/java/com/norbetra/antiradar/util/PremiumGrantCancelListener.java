/*
 * Cancelling the premium-grant dialog changes nothing: premium is not granted and the owning
 * RequestHelper's fields stay as they were.
 */
package com.norbetra.antiradar.util;

import android.content.DialogInterface;

class PremiumGrantCancelListener implements DialogInterface.OnCancelListener {
    final RequestHelper owner;
    PremiumGrantCancelListener(RequestHelper o) { owner = o; }

    @Override public void onCancel(DialogInterface dialog) {}
}
