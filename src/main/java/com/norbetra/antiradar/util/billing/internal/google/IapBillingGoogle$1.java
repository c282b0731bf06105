package com.norbetra.antiradar.util.billing.internal.google;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import billingapi.IapConnectionCallback;

class IapBillingGoogle$1 implements BillingClientStateListener {
  final IapConnectionCallback callback;
  
  IapBillingGoogle$1(IapBillingGoogle outer, IapConnectionCallback connectionCallback) {
    callback = connectionCallback;
  }
  
  @Override
  public void onBillingServiceDisconnected() {
    callback.onDisconnected();
  }
  
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    if (billingResult.getResponseCode() == 0) {
      callback.onSuccess();
    }
  }
}
