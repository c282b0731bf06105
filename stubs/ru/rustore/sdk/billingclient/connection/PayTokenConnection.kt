/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the connection to the RuStore app's pay token provider. The provider is not here: this answers
 * for it from RuStoreBillingClient.payToken, through the callback binder, as the provider would.
 */
package ru.rustore.sdk.billingclient.connection

import android.os.Parcel
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.paytoken.PayTokenProviderCallbackStub
import ru.rustore.sdk.core.tasks.TaskResultProvider

internal class PayTokenConnection(private val result: TaskResultProvider<String>) {

    fun onSuccess(token: String) = result.setTaskResult(token)

    fun onFailure(throwable: Throwable) = result.setTaskResult(throwable)

    fun requestPayToken() {
        val callback = PayTokenCallbackAdapter()
        val data = Parcel.obtain()
        data.writeInterfaceToken(callback.interfaceDescriptor!!)
        val token = RuStoreBillingClient.payToken
        if (token != null) {
            data.writeString(token)
            callback.transact(PayTokenProviderCallbackStub.TRANSACTION_onSuccess, data, null, 0)
        } else {
            data.writeInt(1002)
            data.writeString("The payment is refused")
            callback.transact(PayTokenProviderCallbackStub.TRANSACTION_onFailure, data, null, 0)
        }
        data.recycle()
    }

    inner class PayTokenCallbackAdapter : PayTokenProviderCallbackStub() {
        val outer: PayTokenConnection get() = this@PayTokenConnection
    }
}
