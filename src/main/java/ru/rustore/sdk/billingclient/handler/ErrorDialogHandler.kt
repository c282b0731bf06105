/*
 * Reacts to the user's choice in an error dialog. Depending on the dialog's button, it opens a
 * RuStore screen from the activity. It then hands the stored availability result back to the
 * caller as RESULT_OK and closes the activity.
 */
package ru.rustore.sdk.billingclient.handler

import android.app.Activity
import android.content.Intent
import ru.rustore.sdk.billingclient.availability.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.dialog.ErrorDialogButton.AuthorizeButton
import ru.rustore.sdk.billingclient.dialog.ErrorDialogButton.DownloadRuStoreInstructionButton
import ru.rustore.sdk.billingclient.dialog.ErrorDialogButton.UpdateRuStoreButton
import ru.rustore.sdk.billingclient.dialog.ErrorDialogState
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity
import ru.rustore.sdk.core.util.RuStoreUtils

internal class ErrorDialogHandler(
    private val activity: RuStoreBillingClientActivity,
    private val purchaseAvailabilityResult: PurchaseAvailabilityResult
) : (@ParameterName(name = "state") ErrorDialogState) -> Unit {
    override fun invoke(errorDialogState: ErrorDialogState): Unit {
        // Each branch only opens a store screen and nothing is returned from it; the result is set
        // below whichever button was pressed.
        when (errorDialogState.button) {
            DownloadRuStoreInstructionButton -> RuStoreUtils.openRuStoreDownloadInstruction(
                activity
            )
            UpdateRuStoreButton -> RuStoreUtils.openRuStore(activity)
            AuthorizeButton -> RuStoreUtils.openRuStoreAuthorization(activity)
        }
        // The result goes under the same extra key in every case, so the caller reads one outcome
        // regardless of the button.
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("PURCHASE_AVAILABILITY_RESULT_KEY", purchaseAvailabilityResult)
        )
        activity.finish()
    }
}
