package com.norbetra.antiradar.util.billing.internal.google;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.norbetra.antiradar.util.billing.IapPurchase;
import com.norbetra.antiradar.util.billing.IapPurchaseState;

class IapBillingGoogle$4 implements AcknowledgePurchaseResponseListener {
  private final IapBillingGoogle outer;

  IapBillingGoogle$4(IapBillingGoogle outer) { this.outer = outer; }
  
  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    if (billingResult.getResponseCode() == 0 && outer.purchase != null)
      outer.purchaseListener.onPurchaseSuccess(new IapPurchase("com.norbetra.antiradar.russiaspeedcams", IapPurchaseState.PURCHASED, outer.purchase.getOrderId(), outer.purchase.getPurchaseTime()));
  }
}
