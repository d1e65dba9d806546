/*
 * Sets a LiveData value directly on the main thread and posts it from any other thread; null
 * values are dropped.
 */
package com.talriza.chat.camera.repository

import android.os.Looper
import androidx.lifecycle.MutableLiveData

interface ValueDispatcher {

    fun <T> postValue(value: T?, liveData: MutableLiveData<T>) {
        value?.let {
            if (Looper.getMainLooper().thread === Thread.currentThread()) {
                liveData.value = it
            } else {
                liveData.postValue(it)
            }
        }
    }
}
