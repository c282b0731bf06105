/*
 * The restricted-setting dialog's OK button records an overlay decline through AppUtils, which
 * stops later overlay offers, and marks the restricted dialog handled.
 */
package com.norbetra.antiradar.util;

import android.content.DialogInterface;

class RestrictedNegativeListener implements DialogInterface.OnClickListener {
    final RequestHelper owner;
    RestrictedNegativeListener(RequestHelper o) { owner = o; }

    @Override public void onClick(DialogInterface dialog, int which) {
        AppUtils.declineOverlay();
        owner.restrictedHandled = true;
    }
}
