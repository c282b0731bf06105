/*
 * Checks the three billing listeners nested in IapBillingGoogle by feeding them Purchase objects
 * directly, with no billing connection. Each listener must report a bought product through an
 * IapPurchaseQueryListener. The anonymous subclass only supplies an instance whose
 * purchaseListener and purchase fields the listeners read, and its overrides do nothing. Each
 * report is logged in found as "orderId@time" or "not found".
 */
package com.norbetra.antiradar.util.billing.internal.google;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norbetra.antiradar.util.billing.IapPurchase;
import com.norbetra.antiradar.util.billing.IapPurchaseListener;
import com.norbetra.antiradar.util.billing.IapPurchaseType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import billingapi.IapConnectionCallback;
import billingapi.IapProductListener;
import billingapi.IapPurchaseQueryListener;

public class IapBillingGoogleTest {

    static final String SKU = "com.norbetra.antiradar.russiaspeedcams";

    final List<String> found = new ArrayList<>();

    final IapPurchaseQueryListener query = new IapPurchaseQueryListener() {
        @Override public void onFound(IapPurchase purchase) { found.add(purchase.purchaseId + "@" + purchase.time); }
        @Override public void onNotFound() { found.add("not found"); }
    };

    final IapBillingGoogle google = new IapBillingGoogle() {
        @Override public void queryProductInfo(IapPurchaseType type, String sku, IapProductListener callback) { }
        @Override public void handleActivityResult(Intent data) { }
        @Override public void connect(IapConnectionCallback callback) { }
        @Override public void clear() { }
        @Override public void findPurchase(IapPurchaseType type, String sku, IapPurchaseQueryListener callback) { }
        @Override public void purchase(IapPurchaseListener listener) { }
        @Override public int getResultCode(Intent data) { return 0; }
    };

    @Test
    public void listenersHandAFoundPurchaseToTheirCallbacks() {
        // SKU is second in this purchase's products and the purchase is still found, so matching
        // looks beyond the first product.
        Purchase bought = new Purchase("GPA.1", Arrays.asList("other", SKU), 1, 5000L);
        // GPA.0 lists only "other" and must be skipped, and GPA.1 comes last in the list.
        List<Purchase> purchases = Arrays.asList(new Purchase("GPA.0", Collections.singletonList("other"), 1, 1L), bought);
        // PurchaseUpdateListener reports through this field, so the field is set before the update
        // listener is called.
        google.purchaseListener = new IapPurchaseListener() {
            @Override public void onPurchaseSuccess(IapPurchase purchase) { query.onFound(purchase); }
            @Override public void onPurchaseFail() { }
            @Override public void onPurchaseCancel() { }
        };
        new IapBillingGoogle.PurchaseQueryListener(SKU, query).onQueryPurchasesResponse(new BillingResult(0), purchases);
        new IapBillingGoogle.PurchaseUpdateListener(google).onPurchasesUpdated(new BillingResult(0), purchases);
        // AcknowledgeListener reports the purchase held in this field, so the field is set before
        // the call.
        google.purchase = bought;
        new IapBillingGoogle.AcknowledgeListener(google).onAcknowledgePurchaseResponse(new BillingResult(0));
        // The three entries are equal because every listener maps orderId to purchaseId and passes
        // the purchase time 5000 through unchanged as time.
        assertEquals(Arrays.asList("GPA.1@5000", "GPA.1@5000", "GPA.1@5000"), found);
    }

    @Test
    public void aPendingOrMissingPurchaseIsNotFound() {
        // A purchase that matches SKU but has purchase state 2 is reported as not found, and so is
        // an empty list.
        new IapBillingGoogle.PurchaseQueryListener(SKU, query).onQueryPurchasesResponse(new BillingResult(0),
                Collections.singletonList(new Purchase("GPA.2", Collections.singletonList(SKU), 2, 1L)));
        new IapBillingGoogle.PurchaseQueryListener(SKU, query).onQueryPurchasesResponse(new BillingResult(0), Collections.emptyList());
        assertEquals(Arrays.asList("not found", "not found"), found);
    }
}
