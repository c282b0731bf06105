package com.norbetra.antiradar.util.billing.internal.google;

import com.android.billingclient.api.Purchase;
import com.norbetra.antiradar.util.billing.IapPurchaseListener;

public abstract class IapBillingGoogle implements billingapi.IapBillingApi {

    protected Purchase purchase;
    protected IapPurchaseListener purchaseListener;

}
