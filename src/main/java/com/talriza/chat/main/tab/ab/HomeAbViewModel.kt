/*
 * Supplies HomeAbFragment with a home type read from local storage through HttpTimeOutConfig. The
 * type is mapped to 1, 2 or 3 and passed to postResult for popularAbLiveData, and clearPopularAb
 * resets it to null once the fragment has applied it.
 */
package com.talriza.chat.main.tab.ab

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.DelayedStartup
import com.talriza.chat.main.tab.ab.bean.HomePopularAb
import com.talriza.chat.net.HttpTimeOutConfig
import app.retry.LoopViewModel

class HomeAbViewModel : LoopViewModel() {
    private val loadingLiveData = MutableLiveData<Boolean>()
    private val popularAbLiveData = MutableLiveData<HomePopularAb>()

    @SuppressLint("CheckResult")
    fun requestPopularAb() {
        DelayedStartup.startDelayed(appContext)
    }

    fun clearPopularAb() {
        // setValue must run on the main thread; the fragment's observer skips the null.
        popularAbLiveData.setValue(null)
    }

    @SuppressLint("CheckResult")
    fun loadPopularAb() {
        loadLocalPopularAb()
    }

    fun getLoadingLiveData(): LiveData<Boolean> {
        return loadingLiveData
    }

    fun getPopularAbLiveData(): LiveData<HomePopularAb> {
        return popularAbLiveData
    }

    // maps the locally stored popular type to the display type
    private fun loadLocalPopularAb() {
        // For example, a stored 5 gives type 1 (video list), 2 gives the popular feed, and 3 or
        // any unlisted value gives type 3.
        when (HttpTimeOutConfig.getInstance().localPopularType) {
            1, 5, 6 -> postPopularAb(HomePopularAb(null, null, 1))
            2 -> postPopularAb(HomePopularAb(null, null, 2))
            else -> postPopularAb(HomePopularAb(null, null, 3))
        }
    }

    private fun postPopularAb(it: HomePopularAb) {
        postResult(it, popularAbLiveData)
    }

    interface Callback2
}
