/*
 * Hands runnables to the shared pool and logs the message of any exception thrown during
 * submission instead of rethrowing it.
 */
package taskpool

import com.tn.lib.afedit.utils.LogUtils2

object EventExecutor2 {
    fun execute(runnable: Runnable) {
        try {
            EventThreadPool2.instance.execute(runnable)
        } catch (e: Exception) {
            e.message?.let { LogUtils2.logError(it) }
        }
    }


}
