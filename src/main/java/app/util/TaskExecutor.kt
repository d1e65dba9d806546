/*
 * Wraps a cached thread pool that the constructor creates once; Holder offers one shared instance.
 */
package app.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class TaskExecutor {
    @JvmField
    var executor: ExecutorService? = null

    object Holder {
        @JvmField
        val defaultExecutor: TaskExecutor = TaskExecutor()
    }

    init {
        createExecutor()
    }

    fun createExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool()
        }
    }

    /**
     * Tasks are dropped when the pool is shut down, and a rejection goes to Logger2, which records
     * it only when enabled.
     */
    fun execute(r: Runnable?) {
        try {
            if (!executor!!.isShutdown) {
                executor?.execute(r)
            }
        } catch (e: RejectedExecutionException) {
            Logger2.logThrowable(e)
        }
    }

    companion object;
}
