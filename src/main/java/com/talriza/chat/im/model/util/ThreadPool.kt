/*
 * Holds one process-wide cached thread pool, created on first use and shared by every caller of
 * getPool.
 */
package com.talriza.chat.im.model.util

import java.util.concurrent.Executors

object ThreadPool {

    /**
     * 获取缓存的线程池
     * 总的来说，是一个可以根据实际的任务数量自动调整创建的线程数量的过程。
     */
    private val executorService by lazy {
        Executors.newCachedThreadPool()
    }

    fun getPool() = executorService
}
