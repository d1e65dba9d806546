/*
 * Counts retries per LoopRetryBean type and schedules work on the main looper after a 10 second
 * delay, allowing at most three posts per type. The handler and the count map are created lazily
 * on the first tryPost or tryPostLiveData call and shared by both paths, so both methods use the
 * same counter for a given type. clear() drops the counts and pending callbacks and sets a flag
 * that stops later LiveData deliveries. Nothing else resets the counts.
 */
package app.retry

import logging.Logger2
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.base.viewmodel.LoopRetryBean
import java.util.concurrent.ConcurrentHashMap

class LoopRetryManager {

    private var handler: Handler? = null
    private var retryCounts: ConcurrentHashMap<Int, Int>? = null
    /**
     * Once clear() sets this, it is never reset. LiveData posts check it; plain runnables do not.
     */
    private var cleared:Boolean = false

    private fun ensureInit() {
        retryCounts = retryCounts ?: ConcurrentHashMap<Int, Int>()
        handler = handler ?: Handler(Looper.getMainLooper())
    }

    fun clear() {
        cleared = true
        retryCounts?.clear()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * 最多重试3次，每次延时10秒
     */
    fun tryPost(value: LoopRetryBean, runnable: Runnable): Boolean{
        ensureInit()
        val key = value.type
        // Example for one type: calls 1, 2 and 3 store counts 1, 2 and 3, and each posts the
        // runnable. Call 4 reads 3, only logs and posts nothing. The method returns true in every
        // case.
        if (containsType(key)) {
            val valueNum: Int = retryCounts?.get(key)!!
            if (valueNum >= 3) {
                log("key:$key,valueNum:$valueNum")
            }else{
                retryCounts!![key] = valueNum + 1
                postDelayed(runnable)
            }
        } else {
            retryCounts?.put(key, 1)
            postDelayed(runnable)
        }
        return true
    }

    /**
     * 最多重试3次，每次延时10秒
     */
    fun <T> tryPostLiveData(value: T, liveData: MutableLiveData<T>): Boolean{
        if (value is LoopRetryBean) {
            ensureInit()
            val key = value.type
            var valueNum = 0
            // compute updates the count in one step, and valueNum captures the count before the
            // update so the check below matches it. For example, old 2 becomes 3 and the value is
            // posted; old 3 stays 3 and is only logged.
            retryCounts!!.compute(key) { _, old ->
                valueNum = old ?: 0
                if (valueNum >= 3) old else valueNum + 1
            }
            if (valueNum >= 3) {
                log("key:$key,valueNum:$valueNum")
            }else{
                postLiveDataDelayed(value, liveData)
            }
            return true
        } else {
            // Values that are not a LoopRetryBean are neither counted nor posted.
            return false
        }
    }

    /**
     * Never returns null. It gives false when nothing is counted or the type is unseen, and true
     * once the type has reached 3.
     */
    fun isMaxRetried(type:Int):Boolean?{
        if (retryCounts.isNullOrEmpty()){
            return false
        }
        if (retryCounts!!.containsKey(type).not()){
            return false
        }
        return (retryCounts!![type] ?: 0) >= 3
    }
    private fun containsType(key: Int): Boolean {
        return retryCounts?.containsKey(key) ?: false
    }

    private fun <T> postLiveDataDelayed(value: T, liveData: MutableLiveData<T>) {
        handler?.postDelayed({
            if (cleared) {
                log("isCleared return")
                return@postDelayed
            }
            log("postLoopRetryTask")
            // Sets the value directly on the main thread and uses postValue otherwise; since the
            // handler runs on the main looper, the direct branch is the one taken.
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                liveData.value = value
            } else {
                liveData.postValue(value)
            }
        }, DELAY)
    }


    private fun postDelayed(runnable: Runnable) {
        handler?.postDelayed(runnable, DELAY)
    }

    companion object {
        const val DELAY = 10000L // 10秒延迟
    }

    fun log(msg: String) {
        Logger2.log("LoopRetryTAG", msg)
    }
}
