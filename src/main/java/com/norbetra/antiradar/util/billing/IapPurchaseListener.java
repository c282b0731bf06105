/*
 * Callback contract reporting how a purchase flow ended: success, failure or cancel.
 */
package com.norbetra.antiradar.util.billing;

/**
 * Слушатель покупок
 */
public interface IapPurchaseListener {
    void onPurchaseSuccess(IapPurchase purchase);
    void onPurchaseFail();
    void onPurchaseCancel();
}
