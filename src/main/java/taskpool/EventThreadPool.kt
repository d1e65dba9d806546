/*
 * Runs event tasks on one process-wide ThreadPoolExecutor that drops rejected work silently.
 */
package taskpool

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EventThreadPool2 private constructor(
    corePoolSize: Int,
    maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    workQueue: BlockingQueue<Runnable>,
    threadFactory: ThreadFactory
) : ThreadPoolExecutor(
    corePoolSize,
    maximumPoolSize,
    keepAliveTime,
    unit,
    workQueue,
    threadFactory,
    RejectedExecutionHandler { runnable, threadPoolExecutor ->
        // 直接丢弃被拒绝的任务
        rejectExecution(runnable, threadPoolExecutor)
    }
) {
    companion object {
        /**
         * Built when the companion is first initialised, through getOrCreate below.
         */
        var instance: EventThreadPool2 = getOrCreate()
        fun getOrCreate(): EventThreadPool2 {
            if (instance == null) {
                synchronized(EventThreadPool2::class.java) {
                    if (instance == null) {
                        // The LinkedBlockingQueue has no bound, so it never fills and the pool
                        // runs at most the 2 core threads; maximumPoolSize 3 is not reached. With
                        // allowCoreThreadTimeOut, even those threads exit after 30 idle seconds
                        // and are recreated on demand.
                        instance = EventThreadPool2(
                            corePoolSize = 2,
                            maximumPoolSize = 3,
                            keepAliveTime = 30L,
                            unit = TimeUnit.SECONDS,
                            workQueue = LinkedBlockingQueue<Runnable>(),
                            threadFactory = EventThreadFactory2()
                        ).also {
                            // 核心线程空闲超过 keepAliveTime 后也会被回收
                            it.allowCoreThreadTimeOut(true)
                        }
                    }
                }
            }
            return instance
        }

        /**
         * Rejected tasks, for example after shutdown, are dropped with no log and no exception, so
         * the catch in EventExecutor2 never sees a rejection.
         */
        private fun rejectExecution(runnable: Runnable, executor: ThreadPoolExecutor) {
            // 丢弃任务，无额外操作
        }
    }
}
