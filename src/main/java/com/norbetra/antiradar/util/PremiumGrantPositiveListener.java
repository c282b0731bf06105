/*
 * Accepting the premium-grant dialog dismisses it and clears the owner's reference, activates
 * premium and refreshes its status, and only then opens the owner's share dialog.
 */
package com.norbetra.antiradar.util;

import android.content.DialogInterface;

class PremiumGrantPositiveListener implements DialogInterface.OnClickListener {
    final RequestHelper owner;
    PremiumGrantPositiveListener(RequestHelper o) { owner = o; }

    @Override public void onClick(DialogInterface dialog, int which) {
        if (owner.premiumGrantDialog != null) owner.premiumGrantDialog.dismiss();
        owner.premiumGrantDialog = null;
        AppUtils.activatePremium();
        SystemHelper.updatePremiumStatus();
        owner.showPremiumShareDialog();
    }
}
