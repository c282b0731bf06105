/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the activity that shows the store's error dialog. Its button goes to ErrorDialogHandler (opens
 * the store screen, then finishes with the result), a cancel to PurchaseAvailabilityResultHandler.
 */
package ru.rustore.sdk.billingclient.presentation

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.norbetra.antiradar.rustore.R
import ru.rustore.sdk.billingclient.availability.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.dialog.ErrorDialogButton
import ru.rustore.sdk.billingclient.dialog.ErrorDialogState
import ru.rustore.sdk.billingclient.handler.ErrorDialogHandler
import ru.rustore.sdk.billingclient.handler.PurchaseAvailabilityResultHandler

public class RuStoreBillingClientActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = intent.getSerializableExtra("PURCHASE_AVAILABILITY_RESULT_KEY") as PurchaseAvailabilityResult
        val state = ErrorDialogState(intent.getSerializableExtra("ERROR_DIALOG_BUTTON") as ErrorDialogButton)
        val label = when (state.button) {
            ErrorDialogButton.DownloadRuStoreInstructionButton -> R.string.rustore_download
            ErrorDialogButton.UpdateRuStoreButton -> R.string.rustore_update
            ErrorDialogButton.AuthorizeButton -> R.string.rustore_authorize
        }
        AlertDialog.Builder(this)
            .setMessage(result.cause.message)
            .setPositiveButton(label) { _, _ -> ErrorDialogHandler(this, result)(state) }
            .setOnCancelListener { PurchaseAvailabilityResultHandler(this, result)(state) }
            .show()
    }
}
