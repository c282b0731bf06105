package com.norbetra.antiradar.util.billing.internal.google;

import com.android.billingclient.api.Purchase;

import java.util.List;

class PurchaseFinder {

    /**
     * The first purchase that holds the product, or null.
     */
    static Purchase find(List<Purchase> purchases, String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(sku))
                return purchase;
        }
        return null;
    }
}
