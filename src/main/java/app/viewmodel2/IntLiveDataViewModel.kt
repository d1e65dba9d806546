/*
 * Exposes one Int LiveData whose setter works from any thread.
 */
package app.viewmodel2

import androidx.lifecycle.MutableLiveData

open class IntLiveDataViewModel : SafeLiveDataViewModel() {
	val intLiveData = MutableLiveData<Int>()

	fun setIntValue(value: Int) {
		setValueSafely(value, intLiveData)
	}
}
