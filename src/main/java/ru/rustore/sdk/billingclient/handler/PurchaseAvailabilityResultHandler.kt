/*
 * Closes the billing activity on any error dialog state without looking at it, handing back the
 * stored availability result under RESULT_OK.
 */
package ru.rustore.sdk.billingclient.handler

import android.app.Activity
import android.content.Intent
import ru.rustore.sdk.billingclient.availability.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.dialog.ErrorDialogState
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity

internal class PurchaseAvailabilityResultHandler(
    private val activity: RuStoreBillingClientActivity,
    private val purchaseAvailabilityResult: PurchaseAvailabilityResult
) : (@ParameterName(name = "state") ErrorDialogState) -> Unit {
    override fun invoke(errorDialogState: ErrorDialogState): Unit {
        // setResult has to run before finish, or the starting activity does not receive this
        // result.
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("PURCHASE_AVAILABILITY_RESULT_KEY", purchaseAvailabilityResult)
        )
        activity.finish()
    }
}
