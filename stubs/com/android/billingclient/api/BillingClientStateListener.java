/*
 * Stand-in for the Google Play billing library (com.android.billingclient:billing), not used by
 * the RuStore build: only the types and members that IapBillingGoogle's listeners use.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();
    void onBillingSetupFinished(BillingResult billingResult);
}
