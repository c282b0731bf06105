/*
 * An immutable record that ties a product's sku to its state, the store's purchase id and a time,
 * all fixed at construction.
 */
package com.norbetra.antiradar.util.billing;

/**
 * A purchase of a product.
 */
public class IapPurchase {
    public final String sku;
    public final IapPurchaseState state;
    public final String purchaseId;
    public final long time;

    public IapPurchase(String sku, IapPurchaseState state, String purchaseId, long time) {
        this.sku = sku;
        this.state = state;
        this.purchaseId = purchaseId;
        this.time = time;
    }
}
