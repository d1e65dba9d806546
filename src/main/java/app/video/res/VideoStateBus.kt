/*
 * Publishes (video id, state) pairs through LiveData, accepting posts from any thread and exposing
 * only a read-only view.
 */
package app.video.res

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object VideoStateBus {
    private val mutableStateLiveData = MutableLiveData<Pair<String, Boolean>>()

    fun postVideoState(vid: String, state: Boolean) {
        // postValue from a background thread may merge quick updates, so observers can see only
        // the latest pair.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            // 如果当前线程是主线程，使用 setValue 方法
            mutableStateLiveData.value = Pair(vid, state)
        } else {
            // 如果当前线程不是主线程，使用 postValue 方法
            mutableStateLiveData.postValue(Pair(vid, state))
        }
    }

    val stateLiveData: LiveData<Pair<String, Boolean>>
        get() = mutableStateLiveData
}
