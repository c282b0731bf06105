package com.norbetra.antiradar.util.billing;

/**
 * Result of a product information query.
 */
public interface IapPurchaseStatusListener {
    void onSuccess(IapProductInfo product);
    void onNotFound();
    void onFail(Exception e);
}
