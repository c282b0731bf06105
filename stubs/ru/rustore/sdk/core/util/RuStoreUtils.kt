/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * opens the RuStore app's screens (or the page that tells how to install it).
 */
package ru.rustore.sdk.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri

public object RuStoreUtils {
    public fun openRuStoreDownloadInstruction(context: Context): Unit = open(context, "https://www.rustore.ru/instruction.html")

    public fun openRuStore(context: Context): Unit = open(context, "rustore://apps.rustore.ru")

    public fun openRuStoreAuthorization(context: Context): Unit = open(context, "rustore://auth")

    private fun open(context: Context, uri: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
