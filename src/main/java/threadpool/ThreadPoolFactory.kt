/*
 * newBuilder gives a Builder whose setters chain; build() copies the current name and priority, so
 * later setter calls do not change pools already built.
 */
package threadpool

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Builds fixed-size pools whose threads carry a name and a priority (RetrofitServiceGenerator's scheduler).
 */
object ThreadPoolFactory {

    @JvmStatic
    fun newBuilder(threads: Int): Builder = Builder(threads)

    class Builder(private val threads: Int) {
        private var threadName = "threadpool"
        private var priority = Thread.NORM_PRIORITY

        fun setThreadName(name: String): Builder {
            threadName = name
            return this
        }

        fun setPriority(priority: Int): Builder {
            // Clamps out-of-range values, e.g. 12 becomes 10 and 0 becomes 1, since Thread rejects
            // priorities outside that range.
            this.priority = priority.coerceIn(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY)
            return this
        }

        fun build(): ExecutorService {
            val name = threadName
            val threadPriority = priority
            val count = AtomicInteger(1)
            val factory = ThreadFactory { runnable ->
                Thread(runnable, name + "-" + count.getAndIncrement()).apply { priority = threadPriority }
            }
            // Core and maximum size are both threads and the queue is unbounded, so extra tasks
            // wait rather than add threads; threads must be at least 1.
            return ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), factory)
        }
    }
}
