/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the error dialog's state: the button it offers.
 */
package ru.rustore.sdk.billingclient.dialog

public class ErrorDialogState(public val button: ErrorDialogButton)

public enum class ErrorDialogButton {
    DownloadRuStoreInstructionButton, UpdateRuStoreButton, AuthorizeButton
}
