/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the availability result that RuStoreBillingClientActivity hands back.
 */
package ru.rustore.sdk.billingclient.availability

import java.io.Serializable
import ru.rustore.sdk.core.exception.RuStoreException

public class PurchaseAvailabilityResult(public val cause: RuStoreException) : Serializable
