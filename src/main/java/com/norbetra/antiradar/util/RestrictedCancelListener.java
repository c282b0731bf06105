/*
 * Cancelling the restricted-setting dialog marks it handled, so showRestrictedDialog will not show
 * it again for that RequestHelper.
 */
package com.norbetra.antiradar.util;

import android.content.DialogInterface;

class RestrictedCancelListener implements DialogInterface.OnCancelListener {
    final RequestHelper owner;
    RestrictedCancelListener(RequestHelper o) { owner = o; }

    @Override public void onCancel(DialogInterface dialog) { owner.restrictedHandled = true; }
}
