/*
 * Holds LiveData for the preview list's current position and its last clicked item.
 * PreviewListController feeds both through onPositionChanged and onPreviewClick.
 */
package app.preview2

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.im.media.preview.PreviewInfo
import app.viewmodel2.SafeLiveDataViewModel

class PreviewViewModel : SafeLiveDataViewModel() {
    private val positionLiveData = MutableLiveData<Int>()
    private val previewClickLiveData = MutableLiveData<Pair<View, PreviewInfo?>>()

    fun getPositionData(): MutableLiveData<Int> {
        return positionLiveData
    }

    fun getPreviewClickData(): MutableLiveData<Pair<View, PreviewInfo?>> {
        return previewClickLiveData
    }

    /**
     * Publishes the clicked view and its info as one pair; the position argument is not included.
     */
    fun onPreviewClick(view: View, position: Int, info: PreviewInfo?) {
        setValueSafely(Pair(view, info), previewClickLiveData)
    }

    fun onPositionChanged(position: Int) {
        setValueSafely(position, positionLiveData)
    }
}
