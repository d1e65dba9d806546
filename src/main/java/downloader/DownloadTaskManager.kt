/*
 * Starts one DownloadTask per url on a fixed pool of three threads, so at most three downloads run
 * at once and the rest queue. tasks lists the queued or running ones; cancelAll cancels them
 * before shutting the pool down, and a later start makes a new pool.
 */
package downloader

import app.download4.DownloadListener
import app.download4.DownloadTask
import download.info.DownloadUrlInfo
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs one DownloadTask per url on a small pool; every task reports to the same listener.
 */
class DownloadTaskManager(private val listener: DownloadListener) {

    private var executor: ExecutorService = Executors.newFixedThreadPool(3)

    private val tasks = CopyOnWriteArrayList<DownloadTask>()

    fun start(urls: List<DownloadUrlInfo>) {
        if (executor.isShutdown) {
            executor = Executors.newFixedThreadPool(3)
        }
        for (info in urls) {
            val task = DownloadTask(listener, info)
            tasks.add(task)
            executor.execute {
                try {
                    // A task cancelled while still queued is skipped, and finally drops it from
                    // the list whether download ends normally or throws.
                    if (!task.isCancelled()) {
                        task.download()
                    }
                } finally {
                    tasks.remove(task)
                }
            }
        }
    }

    fun cancelAll() {
        for (task in tasks) {
            task.cancel()
        }
        tasks.clear()
        executor.shutdown()
    }
}
