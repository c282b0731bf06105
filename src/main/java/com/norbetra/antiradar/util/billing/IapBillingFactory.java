/*
 * Chooses the billing backend: each call returns a new RuStore-based implementation bound to the
 * given activity.
 */
package com.norbetra.antiradar.util.billing;

import android.app.Activity;

import com.norbetra.antiradar.util.billing.internal.rustore.IapBillingRuStore;

public abstract class IapBillingFactory {
    public static billingapi.IapBillingApi create (Activity activity) {

        return  new IapBillingRuStore(activity);
    }
}
