/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the purchases availability check. When the cause can be mended in RuStore it opens the error
 * dialog (RuStoreBillingClientActivity) with the button that mends it.
 */
package ru.rustore.sdk.billingclient.utils.pub

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.availability.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.dialog.ErrorDialogButton
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.executor.Executor

public fun RuStoreBillingClient.Companion.checkPurchasesAvailability(context: Context): Task<FeatureAvailabilityResult> =
    Executor.executeTask<FeatureAvailabilityResult> {
        val cause = unavailableCause
        if (cause == null) FeatureAvailabilityResult.Available else FeatureAvailabilityResult.Unavailable(cause)
    }.addOnSuccessListener { result ->
        if (result is FeatureAvailabilityResult.Unavailable) {
            val button = when (result.cause) {
                is RuStoreNotInstalledException -> ErrorDialogButton.DownloadRuStoreInstructionButton
                is RuStoreOutdatedException -> ErrorDialogButton.UpdateRuStoreButton
                is RuStoreUserUnauthorizedException -> ErrorDialogButton.AuthorizeButton
                else -> null
            }
            if (button != null) context.startActivity(Intent(context, RuStoreBillingClientActivity::class.java)
                .putExtra("PURCHASE_AVAILABILITY_RESULT_KEY", PurchaseAvailabilityResult(result.cause))
                .putExtra("ERROR_DIALOG_BUTTON", button))
        }
    }
