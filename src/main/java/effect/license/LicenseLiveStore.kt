/*
 * Holds three process-wide Boolean LiveData flags for license state: valid, pending and trial. It
 * reaches them through a singleton created on first getInstance call. Each getter creates its
 * LiveData lazily. The setters go through postValue, which skips a LiveData not yet created, so
 * observers must fetch it before values are set. isLicensed reads EffectLicenseManager directly
 * rather than these flags.
 */
package effect.license

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.camera.recorder.effect.EffectLicenseManager

/**
 * 授权状态可观察方法类
 */
class LicenseLiveStore {
    private var validLiveData: MutableLiveData<Boolean>? = null
    private var pendingLiveData: MutableLiveData<Boolean>? = null
    private var trialLiveData: MutableLiveData<Boolean>? = null
    companion object {
        private object SingletonHolder {
            val store = LicenseLiveStore()
        }
        fun getInstance() = SingletonHolder.store
    }
    //在主线程直接设置值，否则post值
    private fun <T> postValue(value: T, liveData: MutableLiveData<T>?) {
        if (value == null) return
        // setValue only works on the main thread. From other threads postValue delivers later, and
        // several posts before delivery keep just the last one.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            liveData?.value = value
        } else {
            liveData?.postValue(value)
        }
    }

    fun setValid(isValid: Boolean) {
        postValue(isValid, validLiveData)
    }

    /**
     * Trial can only be set to true; only clearAll resets it.
     */
    fun setTrial() {
        postValue(true, trialLiveData)
    }

    fun setPending(isPending: Boolean) {
        postValue(isPending, pendingLiveData)
    }

    fun getValidLiveData(): LiveData<Boolean> {
        if (validLiveData == null) {
            validLiveData = MutableLiveData()
        }
        return validLiveData!!
    }


    fun getTrialLiveData(): LiveData<Boolean> {
        if (trialLiveData == null) {
            trialLiveData = MutableLiveData()
        }
        return trialLiveData!!

    }

    /**
     * Writes value directly, so this must run on the main thread. Observers receive null, not
     * false.
     */
    fun clearAll() {
        validLiveData?.value = null
        trialLiveData?.value = null
        pendingLiveData?.value = null
    }

    fun getPendingLiveData(): LiveData<Boolean> {
        if (pendingLiveData == null) {
            pendingLiveData = MutableLiveData()
        }
        return pendingLiveData!!
    }

    fun isLicensed(): Boolean = EffectLicenseManager.instance.isEnabled
}
