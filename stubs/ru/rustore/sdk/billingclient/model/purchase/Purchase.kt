/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * a purchase, its state, and the result of a payment.
 */
package ru.rustore.sdk.billingclient.model.purchase

import java.util.Date

public class Purchase(
    public val purchaseId: String?,
    @Volatile public var purchaseState: PurchaseState?,
    public val purchaseTime: Date?
)

public enum class PurchaseState {
    CREATED, INVOICE_CREATED, PAID, CONFIRMED
}

public sealed class PaymentResult {
    public class Success(public val orderId: String?) : PaymentResult()

    public class Failure(public val purchaseId: String?) : PaymentResult()

    public class Cancelled(public val purchaseId: String?) : PaymentResult()

    public object InvalidPaymentState : PaymentResult()
}
