package com.norbetra.antiradar.util.billing.internal.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.norbetra.antiradar.util.billing.IapPurchase;
import com.norbetra.antiradar.util.billing.IapPurchaseState;

import billingapi.IapPurchaseQueryListener;

import java.util.List;

class IapBillingGoogle$2 implements PurchasesResponseListener {
  final IapPurchaseQueryListener callback;
  
  final String sku;
  
  IapBillingGoogle$2(IapBillingGoogle outer, String sku, IapPurchaseQueryListener callback) {
    this.sku = sku;
    this.callback = callback;
  }
  
  @Override
  public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
    Purchase purchase = PurchaseFinder.find(purchases, sku);
    if (purchase != null && purchase.getPurchaseState() == 1) {
      callback.onFound(new IapPurchase(sku, IapPurchaseState.PURCHASED, purchase.getOrderId(), purchase.getPurchaseTime()));
      return;
    }
    callback.onNotFound();
  }
}
