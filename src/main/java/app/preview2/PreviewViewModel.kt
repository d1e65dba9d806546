package app.preview2

import android.view.View
import androidx.lifecycle.MutableLiveData as w_2
import com.talriza.chat.im.media.preview.PreviewInfo
import app.viewmodel2.SafeLiveDataViewModel

class PreviewViewModel : SafeLiveDataViewModel() {
    private val positionLiveData = w_2<Int>()
    private val previewClickLiveData = w_2<Pair<View, PreviewInfo?>>()

    fun getPositionData(): w_2<Int> {
        return positionLiveData
    }

    fun getPreviewClickData(): w_2<Pair<View, PreviewInfo?>> {
        return previewClickLiveData
    }

    fun onPreviewClick(view: View, position: Int, info: PreviewInfo?) {
        setValueSafely(Pair(view, info), previewClickLiveData)
    }

    fun onPositionChanged(position: Int) {
        setValueSafely(position, positionLiveData)
    }
}
