/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the products and purchases use cases. They work on RuStoreBillingClient's state in the SDK's
 * Executor; a payment asks the pay token provider for a token.
 */
package ru.rustore.sdk.billingclient.usecase

import java.util.Date
import java.util.UUID
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.connection.PayTokenConnection
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskResultProvider
import ru.rustore.sdk.executor.Executor

public class ProductsUseCase internal constructor() {
    public fun getProducts(productIds: List<String>): Task<List<Product>> =
        Executor.executeTask { RuStoreBillingClient.storeProducts.filter { it.productId in productIds } }
}

public class PurchasesUseCase internal constructor() {
    public fun getPurchases(): Task<List<Purchase>> =
        Executor.executeTask { RuStoreBillingClient.storePurchases.toList() }

    /** Only a paid purchase can be confirmed. */
    public fun confirmPurchase(purchaseId: String): Task<Unit> = Executor.executeTask {
        RuStoreBillingClient.storePurchases
            .first { it.purchaseId == purchaseId && it.purchaseState == PurchaseState.PAID }
            .purchaseState = PurchaseState.CONFIRMED
    }

    /** Only an unfinished purchase can be deleted. */
    public fun deletePurchase(purchaseId: String): Task<Unit> = Executor.executeTask {
        RuStoreBillingClient.storePurchases.removeIf {
            it.purchaseId == purchaseId && (it.purchaseState == PurchaseState.CREATED || it.purchaseState == PurchaseState.INVOICE_CREATED)
        }
        Unit
    }

    /**
     * No payment sheet is shown here, unlike the RuStore SDK, where purchaseProduct lets the user
     * pay or close the store's own sheet; here the outcome comes from the paymentCancelled flag
     * and from the pay token that PayTokenConnection reads from RuStoreBillingClient.payToken.
     */
    public fun purchaseProduct(productId: String): Task<PaymentResult> = Executor.executeCallbackTask { result ->
        if (RuStoreBillingClient.storeProducts.none { it.productId == productId }) {
            result.setTaskResult(PaymentResult.InvalidPaymentState)
            return@executeCallbackTask
        }
        val purchase = Purchase(UUID.randomUUID().toString(), PurchaseState.INVOICE_CREATED, Date())
        RuStoreBillingClient.storePurchases.add(purchase)
        if (RuStoreBillingClient.paymentCancelled) {
            result.setTaskResult(PaymentResult.Cancelled(purchase.purchaseId))
            return@executeCallbackTask
        }
        val payToken = TaskResultProvider<String>()
        payToken.onDataTaskResult = {
            purchase.purchaseState = PurchaseState.PAID
            result.setTaskResult(PaymentResult.Success(purchase.purchaseId))
        }
        payToken.onErrorTaskResult = { result.setTaskResult(PaymentResult.Failure(purchase.purchaseId)) }
        PayTokenConnection(payToken).requestPayToken()
    }
}
