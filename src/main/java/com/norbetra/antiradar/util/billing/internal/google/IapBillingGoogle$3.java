package com.norbetra.antiradar.util.billing.internal.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norbetra.antiradar.util.billing.IapPurchase;
import com.norbetra.antiradar.util.billing.IapPurchaseState;

import java.util.List;

class IapBillingGoogle$3 implements PurchasesUpdatedListener {
  private final IapBillingGoogle outer;

  IapBillingGoogle$3(IapBillingGoogle outer) {
    this.outer = outer;
  }
  
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    if (billingResult.getResponseCode() == 0 && purchases != null) {
      Purchase purchase = PurchaseFinder.find(purchases, "com.norbetra.antiradar.russiaspeedcams");
      if (purchase != null)
        {
          outer.purchaseListener.onPurchaseSuccess(new IapPurchase("com.norbetra.antiradar.russiaspeedcams", IapPurchaseState.PURCHASED, purchase.getOrderId(), purchase.getPurchaseTime()));
        return;
      }
    } else if (billingResult.getResponseCode() != 7) {
      // other response codes are read but not handled
      billingResult.getResponseCode();
    }
  }
}
