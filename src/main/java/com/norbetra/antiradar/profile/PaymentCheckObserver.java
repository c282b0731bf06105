/*
 * Receives the result of a payments load. On success it scans the list that was handed to that
 * same load, and for each entry with the speed-camera product id it applies the purchased product,
 * passing false.
 */
package com.norbetra.antiradar.profile;

import com.norbetra.antiradar.util.SystemHelper;

import java.util.List;

import payments.Payment;

class PaymentCheckObserver extends AuthService.OnInvokeObserver {

    final AppProfileFragment fragment;
    final List payments;

    PaymentCheckObserver(AppProfileFragment fragment, List paymentsList) {
        this.fragment = fragment;
        payments = paymentsList;
    }

    @Override
    public void onInvokeSuccess() {
        for (Payment payment : (List<Payment>) payments) {
            if ("RussiaSpeedcamsProduct".equals(payment.getProductId())) {
                SystemHelper.applyPurchasedProduct(fragment.getActivity(), false);
            }
        }

    }
}
