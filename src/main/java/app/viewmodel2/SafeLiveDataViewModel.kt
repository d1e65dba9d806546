/*
 * Base ViewModel with a helper that writes LiveData from any thread, directly on the main thread
 * and by posting otherwise; null values are ignored.
 */
package app.viewmodel2

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class SafeLiveDataViewModel : ViewModel() {
	protected fun <T> setValueSafely(value: T?, liveData: MutableLiveData<T>) {
		if (value == null) return
		if (Looper.getMainLooper().thread == Thread.currentThread()) {
			liveData.value = value
		} else {
			liveData.postValue(value)
		}
	}
}
