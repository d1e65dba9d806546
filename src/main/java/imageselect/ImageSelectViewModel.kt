/*
 * Gates image selection against a maximum count and reports through LiveData: previews, accepted
 * selections, and a toast code when the limit blocks a pick. Both counts start at zero and
 * selectItem never changes them, so the caller must keep them current.
 */
package imageselect

import androidx.lifecycle.MutableLiveData
import app.viewmodel2.IntLiveDataViewModel
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo
import java.util.ArrayList

class ImageSelectViewModel: IntLiveDataViewModel() {
    val previewLiveData = MutableLiveData<ImageSelectInfo>()
    val toastLiveData = MutableLiveData<Int>()
    val selectedLiveData = MutableLiveData<ImageSelectInfo>()
    private var maxCount = 0
    private var selectedCount = 0

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }

    fun setSelectedCount(selectedCount: Int) {
        this.selectedCount = selectedCount
    }

    fun selectItem(info: ImageSelectInfo) {
        // Deselecting an already selected image is always allowed, while a new pick needs room
        // below maxCount.
        if (info.haveselected || selectedCount < maxCount) {
            setValueSafely(info, selectedLiveData)
        } else {
            // 1 signals that the selection limit has been reached
            setValueSafely(1, toastLiveData)
        }
    }

    fun canSelect(info: ImageSelectInfo): Boolean {
        return info.haveselected || selectedCount < maxCount
    }

    fun showPreview(info: ImageSelectInfo) {
        setValueSafely(info, previewLiveData)
    }

    fun onSelectionConfirmed(selectedImages: ArrayList<ImageSelectInfo>) {

    }
}
