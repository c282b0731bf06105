package ru.rustore.sdk.core.tasks

/**
 * Intermediary through which a [Task] receives its result or its error.
 *
 * Should be used with [Task].
 *
 * @param [T] result value of [Task].
 *
 */
public class TaskResultProvider<T : Any?> {
    public var onDataTaskResult: ((@ParameterName(name = "data") T) -> Unit)? = null

    public var onErrorTaskResult: ((@ParameterName(name = "throwable") Throwable) -> Unit)? =
        null

    /**
     * If the callback is still null, the value is dropped, so a result set before the callbacks
     * are assigned is lost.
     */
    public fun setTaskResult(data: T): Unit {
        onDataTaskResult?.invoke(data)
    }

    public fun setTaskResult(error: Throwable): Unit {
        onErrorTaskResult?.invoke(error)
    }
}
