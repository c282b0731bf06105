/*
 * Receives Binder callbacks from the pay token provider and forwards them to the adapter's outer
 * callback. For user call codes it first checks the interface token, and it answers interface
 * queries with the descriptor. onSuccess reads a token; onFailure turns an error code plus message
 * into an exception. Each handled call writes a no-exception reply and returns true, while other
 * codes fall back to Binder's default handling.
 */
package ru.rustore.sdk.billingclient.paytoken

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import ru.rustore.sdk.billingclient.connection.PayTokenConnection.PayTokenCallbackAdapter
import ru.rustore.sdk.core.exception.RuStoreApplicationBannedException
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.exception.RuStoreUserBannedException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException

internal abstract class PayTokenProviderCallbackStub : Binder, IInterface {
    public constructor() : super() {
        // Registers this object under DESCRIPTOR, so an in-process queryLocalInterface lookup with
        // that descriptor returns it directly.
        attachInterface(this, DESCRIPTOR)
    }

    final override public fun asBinder(): IBinder = this

    @Throws(RemoteException::class)
    final override public fun onTransact(
        code: Int,
        data: Parcel,
        reply: Parcel?,
        flags: Int
    ): Boolean {
        // Only codes in the user call range carry an interface token, so only those are checked;
        // INTERFACE_TRANSACTION is left out.
        if (code in IBinder.FIRST_CALL_TRANSACTION..IBinder.LAST_CALL_TRANSACTION) data.enforceInterface(DESCRIPTOR)
        when (code) {
            IBinder.INTERFACE_TRANSACTION -> {
                reply?.writeString(DESCRIPTOR)
                return true
            }
            TRANSACTION_onSuccess -> {
                val token: String = data.readString()!!
                (this as PayTokenCallbackAdapter).outer.onSuccess(token)
                reply?.writeNoException()
                return true
            }
            TRANSACTION_onFailure -> {
                val errorCode: Int = data.readInt()
                val message: String = data.readString()!!
                // Known codes map to typed exceptions that drop the message; any other code, for
                // example 1002, becomes a RuStoreException carrying the message that was sent.
                val throwable: Throwable = when (errorCode) {
                    CODE_USER_UNAUTHORIZED -> RuStoreUserUnauthorizedException()
                    CODE_USER_BANNED -> RuStoreUserBannedException()
                    CODE_APPLICATION_BANNED -> RuStoreApplicationBannedException()
                    else -> RuStoreException(message)
                }
                (this as PayTokenCallbackAdapter).outer.onFailure(throwable)
                reply?.writeNoException()
                return true
            }
            else -> return super.onTransact(code, data, reply, flags)
        }
    }

    public companion object {
        private const val DESCRIPTOR: String = "ru.vk.store.provider.paytoken.PayTokenProviderCallback"

        // Error codes sent by the pay token provider
        private const val CODE_USER_UNAUTHORIZED: Int = 1001

        private const val CODE_USER_BANNED: Int = 1004

        private const val CODE_APPLICATION_BANNED: Int = 1005

        /**
         * These codes have to match the sender's numbering: onSuccess is the first call code and
         * onFailure is the next one.
         */
        public const val TRANSACTION_onSuccess: Int = IBinder.FIRST_CALL_TRANSACTION

        public const val TRANSACTION_onFailure: Int = IBinder.FIRST_CALL_TRANSACTION + 1
    }
}
