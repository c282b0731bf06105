/*
 * The restricted-setting dialog's open button dismisses it and clears the owner's reference. It
 * then marks the dialog handled so it is not shown again, and opens the app's details page in
 * Android settings.
 */
package com.norbetra.antiradar.util;

import android.content.DialogInterface;

class RestrictedPositiveListener implements DialogInterface.OnClickListener {
    final RequestHelper owner;
    RestrictedPositiveListener(RequestHelper o) { owner = o; }

    @Override public void onClick(DialogInterface dialog, int which) {
        if (owner.restrictedDialog != null) owner.restrictedDialog.dismiss();
        owner.restrictedDialog = null;
        owner.restrictedHandled = true;
        RequestHelper.handleRestrictedSkip(owner.activity);
    }
}
