/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * a product of the store.
 */
package ru.rustore.sdk.billingclient.model.product

public class Product(
    public val productId: String,
    public val productType: String,
    public val priceLabel: String,
    public val currency: String,
    public val title: String,
    public val description: String
)
