/*
 * Stand-in for the Google Play billing library (com.android.billingclient:billing), not used by
 * the RuStore build: only the types and members that IapBillingGoogle's listeners use.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
