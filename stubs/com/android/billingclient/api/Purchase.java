/*
 * Stand-in for the Google Play billing library (com.android.billingclient:billing), not used by
 * the RuStore build: only the types and members that IapBillingGoogle's listeners use.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String orderId;
    private final List<String> products;
    private final int purchaseState;
    private final long purchaseTime;

    public Purchase(String orderId, List<String> products, int purchaseState, long purchaseTime) {
        this.orderId = orderId;
        this.products = products;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    // 1: purchased
    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
