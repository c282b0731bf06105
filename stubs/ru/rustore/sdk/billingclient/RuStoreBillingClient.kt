/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the billing client and its factory. The store's state is held in the companion's static fields,
 * which a run or a test sets: by default the app's product is listed, there is no purchase, and
 * the pay token provider refuses a payment.
 */
package ru.rustore.sdk.billingclient

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase
import ru.rustore.sdk.core.exception.RuStoreException

public class RuStoreBillingClient internal constructor() {
    public val products: ProductsUseCase = ProductsUseCase()
    public val purchases: PurchasesUseCase = PurchasesUseCase()

    public companion object {
        @JvmField
        public val storeProducts: MutableList<Product> = CopyOnWriteArrayList(listOf(
            Product("com.norbetra.antiradar.rustore.russiaspeedcams", "NON_CONSUMABLE", "299 RUB", "RUB",
                "Russia speed cams", "Speed cameras of Russia on the map and in alerts")))

        @JvmField
        public val storePurchases: MutableList<Purchase> = CopyOnWriteArrayList()

        /** Why purchases are not available (RuStore missing or outdated, user signed out, ...), or null. */
        @JvmField
        @Volatile
        public var unavailableCause: RuStoreException? = null

        /** The token the pay token provider gives, or null when it refuses the payment. */
        @JvmField
        @Volatile
        public var payToken: String? = null

        /** The user closes the pay sheet. */
        @JvmField
        @Volatile
        public var paymentCancelled: Boolean = false
    }
}

public object RuStoreBillingClientFactory {
    public fun create(context: Context, consoleApplicationId: String, deeplinkScheme: String): RuStoreBillingClient =
        RuStoreBillingClient()
}
