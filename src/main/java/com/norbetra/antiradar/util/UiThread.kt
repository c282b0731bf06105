package com.norbetra.antiradar.util

import android.os.Handler
import android.os.Looper

/**
 * Delayed work on the main thread. A task is cancelled by passing the same Runnable again.
 */
class UiThread {
    companion object {
        private val handler = Handler(Looper.getMainLooper())

        fun runLater(task: Runnable, delayMillis: Long) {
            handler.postDelayed(task, delayMillis)
        }

        fun cancelTask(task: Runnable) {
            handler.removeCallbacks(task)
        }
    }
}
