/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the SDK's task, which Executor and TaskResultProvider complete. Its listeners
 * run on the main thread.
 */
package ru.rustore.sdk.core.tasks

import android.os.Handler
import android.os.Looper

public class Task<T : Any?>(resultProvider: TaskResultProvider<T>, cancelCallback: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<OnCompleteListener<T>>()
    private var outcome: ((OnCompleteListener<T>) -> Unit)? = null

    init {
        resultProvider.onDataTaskResult = { data -> finish { it.onSuccess(data) } }
        resultProvider.onErrorTaskResult = { error -> finish { it.onFailure(error) } }
    }

    @Synchronized
    private fun finish(deliver: (OnCompleteListener<T>) -> Unit) {
        outcome = deliver
        for (listener in listeners) handler.post { deliver(listener) }
    }

    @Synchronized
    public fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        val deliver = outcome
        if (deliver == null) listeners.add(listener) else handler.post { deliver(listener) }
        return this
    }

    public fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> =
        addOnCompleteListener(object : OnCompleteListener<T> {
            override fun onSuccess(result: T) = listener.onSuccess(result)
            override fun onFailure(throwable: Throwable) {}
        })

    public fun addOnFailureListener(listener: OnFailureListener): Task<T> =
        addOnCompleteListener(object : OnCompleteListener<T> {
            override fun onSuccess(result: T) {}
            override fun onFailure(throwable: Throwable) = listener.onFailure(throwable)
        })
}

public interface OnCompleteListener<T : Any?> {
    public fun onSuccess(result: T)
    public fun onFailure(throwable: Throwable)
}

public fun interface OnSuccessListener<T : Any?> {
    public fun onSuccess(result: T)
}

public fun interface OnFailureListener {
    public fun onFailure(throwable: Throwable)
}
