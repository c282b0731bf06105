/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * whether purchases are available.
 */
package ru.rustore.sdk.core.feature.model

import ru.rustore.sdk.core.exception.RuStoreException

public sealed class FeatureAvailabilityResult {
    public object Available : FeatureAvailabilityResult()

    public class Unavailable(public val cause: RuStoreException) : FeatureAvailabilityResult()
}
