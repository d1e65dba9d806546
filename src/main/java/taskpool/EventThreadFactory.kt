/*
 * Builds non-daemon, normal-priority threads for the event pool. Each name comes from a
 * per-factory prefix and a per-thread counter. Any exception a task lets escape is only logged,
 * through the handler set on each thread.
 */
package taskpool

import com.tn.lib.afedit.utils.LogUtils2
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class EventThreadFactory2 : ThreadFactory {
    companion object {
        /**
         * Shared by all factories, so each new factory gets the next pool number in its name.
         */
        private val poolNumber = AtomicInteger(1)

        /**
         * 打印未捕获异常的信息
         */
        private fun logUncaught(t: Thread, e: Throwable) {
            LogUtils2.logError("Running task appeared exception! Thread [${t.name}], because [${e.message}]")
        }
    }

    private val group: ThreadGroup

    private val threadNumber = AtomicInteger(1)

    private val namePrefix: String

    init {
        System.getSecurityManager()
        group = Thread.currentThread().threadGroup

        namePrefix = "Event task pool No." + poolNumber.getAndIncrement() + ", thread No."
    }

    override fun newThread(runnable: Runnable): Thread {
        val threadName = namePrefix + threadNumber.getAndIncrement()
        // Stack size 0 lets the JVM pick its default. The first factory names its threads "Event
        // task pool No.1, thread No.1", then "thread No.2".
        val thread = Thread(group, runnable, threadName, 0)

        if (thread.isDaemon) {
            thread.isDaemon = false
        }

        if (thread.priority != Thread.NORM_PRIORITY) {
            thread.priority = Thread.NORM_PRIORITY
        }

        /**
         * 线程中未捕获的异常只记录日志
         */
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
            logUncaught(t, e)
        }

        return thread
    }
}
