/*
 * Stand-in for the Google Play billing library (com.android.billingclient:billing), not used by
 * the RuStore build: only the types and members that IapBillingGoogle's listeners use.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
