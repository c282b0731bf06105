/*
 * Adapters that turn Google Play Billing library callbacks into the app's billingapi callbacks and
 * IapPurchase values. The abstract class holds the state its listeners share: the purchase read by
 * AcknowledgeListener, and the purchaseListener that both PurchaseUpdateListener and
 * AcknowledgeListener notify. ConnectionListener maps setup and disconnect events onto an
 * IapConnectionCallback. PurchaseQueryListener picks one SKU out of a purchase query result. The
 * two listeners that hold the outer instance report a completed purchase of the speed camera
 * product.
 */
package com.norbetra.antiradar.util.billing.internal.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norbetra.antiradar.util.billing.IapPurchase;
import com.norbetra.antiradar.util.billing.IapPurchaseListener;
import com.norbetra.antiradar.util.billing.IapPurchaseState;

import billingapi.IapConnectionCallback;
import billingapi.IapPurchaseQueryListener;

import java.util.List;

public abstract class IapBillingGoogle implements billingapi.IapBillingApi {

    /**
     * Read only by AcknowledgeListener; if it is still null when an acknowledgement answer
     * arrives, that answer notifies nobody.
     */
    protected Purchase purchase;
    /**
     * Must be set before purchase updates or acknowledgements arrive, because both listeners call
     * it directly.
     */
    protected IapPurchaseListener purchaseListener;

    static class ConnectionListener implements BillingClientStateListener {
        final IapConnectionCallback callback;

        ConnectionListener(IapConnectionCallback connectionCallback) {
            callback = connectionCallback;
        }

        @Override
        public void onBillingServiceDisconnected() {
            callback.onDisconnected();
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Only a zero response code reaches the callback; any other setup result calls neither
            // onSuccess nor onFail.
            if (billingResult.getResponseCode() == 0) {
                callback.onSuccess();
            }
        }
    }

    static class PurchaseQueryListener implements PurchasesResponseListener {
        final IapPurchaseQueryListener callback;

        final String sku;

        PurchaseQueryListener(String sku, IapPurchaseQueryListener callback) {
            this.sku = sku;
            this.callback = callback;
        }

        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
            // PurchaseFinder picks the entry for this SKU. It counts only when its purchase state
            // equals 1; a missing entry or any other state gives not found.
            Purchase purchase = PurchaseFinder.find(purchases, sku);
            if (purchase != null && purchase.getPurchaseState() == 1) {
                // The order id fills the id slot and the purchase time is passed on unchanged.
                callback.onFound(new IapPurchase(sku, IapPurchaseState.PURCHASED, purchase.getOrderId(), purchase.getPurchaseTime()));
                return;
            }
            callback.onNotFound();
        }
    }

    static class PurchaseUpdateListener implements PurchasesUpdatedListener {
        private final IapBillingGoogle outer;

        PurchaseUpdateListener(IapBillingGoogle outer) {
            this.outer = outer;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                // Looks only for the speed camera SKU in the update, so a successful update
                // without it notifies nobody.
                Purchase purchase = PurchaseFinder.find(purchases, "com.norbetra.antiradar.russiaspeedcams");
                if (purchase != null) {
                    outer.purchaseListener.onPurchaseSuccess(new IapPurchase("com.norbetra.antiradar.russiaspeedcams", IapPurchaseState.PURCHASED, purchase.getOrderId(), purchase.getPurchaseTime()));
                    return;
                }
            } else if (billingResult.getResponseCode() != 7) {
                // other response codes are read but not handled
                billingResult.getResponseCode();
            }
        }
    }

    static class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
        private final IapBillingGoogle outer;

        AcknowledgeListener(IapBillingGoogle outer) { this.outer = outer; }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // Builds the success result from the stored purchase field, so the listener gets the
            // order id and time of whichever purchase was last assigned there.
            if (billingResult.getResponseCode() == 0 && outer.purchase != null)
                outer.purchaseListener.onPurchaseSuccess(new IapPurchase("com.norbetra.antiradar.russiaspeedcams", IapPurchaseState.PURCHASED, outer.purchase.getOrderId(), outer.purchase.getPurchaseTime()));
        }
    }
}
