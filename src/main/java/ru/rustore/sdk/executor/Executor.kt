package ru.rustore.sdk.executor

import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor
import ru.rustore.sdk.core.tasks.OnCompleteListener
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskResultProvider

/**
 * Internal object that provides API for running any block in a single thread.
 *
 * Lazily creates a [ScheduledThreadPoolExecutor] with a single thread.
 *
 */
internal object Executor {
    /**
     * With one thread, submitted blocks run one at a time in submission order.
     */
    private val threadPool: ScheduledThreadPoolExecutor by lazy { ScheduledThreadPoolExecutor(1) }

    /**
     * Runs passed block in ScheduledThreadPoolExecutor with a single thread there.
     *
     * @param command body of the task.
     * @return [Future] of the task execution.
     */
    public fun <R : Any?> execute(command: () -> R): Future<R> {
        return threadPool.submit(command)
    }

    /**
     * Runs passed block in ScheduledThreadPoolExecutor with a single thread there.
     *
     * @param onFinishBlock callback that will be called when the block execution ends. You can handle succeeded
     * or failed execution of your body in the block using the parameter.
     * @param block body of the task.
     * @return [Task].
     */
    public fun <R : Any?> executeTask(onFinishBlock: ((Throwable?) -> Unit)? = null, block: () -> R): Task<R> {
        val provider: TaskResultProvider<R> = TaskResultProvider()
        // The future is held in a variable because the cancel callback is built before execute
        // returns it. A cancel before submission finds null and does nothing.
        var future: Future<Unit>? = null

        val newTask: Task<R> = Task(
            resultProvider = provider,
            // cancels the running future when the task is cancelled
            cancelCallback = { future?.cancel(true) }
        )
        // The listener is registered before the block is submitted, so completion cannot come
        // before registration.
        onFinishBlock?.also { finishBlock -> addOnFinishListener(finishBlock, newTask) }
        future = execute(command = {
            try {
                // An exception from the block, or one thrown by the success callback, is caught
                // and delivered as the error. The Future itself then completes normally.
                provider.setTaskResult(block())
            } catch (throwable: Throwable) {
                provider.setTaskResult(throwable)
            }
        })

        return newTask
    }

    /**
     * Runs passed block in ScheduledThreadPoolExecutor with a single thread there.
     *
     * @param onFinishBlock callback that will be called when the block execution ends. You can handle succeeded
     * or failed execution of your body in the block using the parameter.
     * @param block body of the task.
     * @return [Task].
     */
    public fun <R : Any?> executeCallbackTask(
        onFinishBlock: ((Throwable?) -> Unit)? = null,
        block: (TaskResultProvider<R>) -> Unit
    ): Task<R> {
        val provider: TaskResultProvider<R> = TaskResultProvider()
        var future: Future<Unit>? = null

        val newTask: Task<R> = Task(
            resultProvider = provider,
            // cancels the running future when the task is cancelled
            cancelCallback = { future?.cancel(true) }
        )
        onFinishBlock?.also { finishBlock -> addOnFinishListener(finishBlock, newTask) }
        // The block reports through provider itself. If it throws, the exception is passed to
        // provider as the error.
        future = execute(command = {
            try {
                block(provider)
            } catch (throwable: Throwable) {
                provider.setTaskResult(throwable)
            }
        })

        return newTask
    }

    /**
     * onFinishBlock receives null only on success, and the throwable on failure.
     */
    private fun <R : Any?> addOnFinishListener(onFinishBlock: (Throwable?) -> Unit, task: Task<R>): Unit {
        task.addOnCompleteListener(object : OnCompleteListener<R> {
            override fun onSuccess(result: R): Unit {
                onFinishBlock(null)
            }

            override fun onFailure(throwable: Throwable): Unit {
                onFinishBlock(throwable)
            }
        })
    }
}
