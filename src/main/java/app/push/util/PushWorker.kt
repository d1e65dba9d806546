/*
 * Keeps a lazily created shared worker that starts one background HandlerThread and also holds a
 * main-thread Handler. postDelayed creates the instance on first use, using double-checked locking
 * over a volatile field. It then queues the runnable on the background looper. setInstance can
 * replace or clear the shared instance at any time.
 */
package app.push.util

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

@SuppressLint("StaticFieldLeak")
class PushWorker {
    private val workerHandler: Handler
    private val mainHandler: Handler

    init {
        // 初始化工作线程
        val workerThread = HandlerThread("tn-push-thread")
        workerThread.start()
        workerHandler = Handler(workerThread.getLooper())

        // 初始化主线程
        mainHandler = Handler(Looper.getMainLooper())
    }

    fun getWorkerHandler(): Handler {
        return workerHandler
    }

    companion object {

        @Volatile
        private var instance: PushWorker? = null

        fun getInstance(): PushWorker? {
            return instance
        }

        fun setInstance(instance: PushWorker?) {
            PushWorker.instance = instance
        }

        fun getOrCreateInstance(): PushWorker? {
            if (getInstance() == null) {
                synchronized(PushWorker::class.java) {
                    if (getInstance() == null) {
                        setInstance(PushWorker())
                    }
                }
            }
            return getInstance()
        }

        fun postDelayed(runnable: Runnable?, delayMillis: Long): Boolean {
            getOrCreateInstance()?.apply {
                // runnable is force-unwrapped, so null throws; false is returned when the looper
                // refuses the post.
                if (getWorkerHandler().postDelayed(runnable!!, delayMillis)) {
                    return true
                }
            }
            return false
        }
    }
}
