/*
 * startPublish hands the path and a private MutableLiveData to PublishRepository.checkFile, which
 * delivers the check result there; observers read it through getPublishResult as read-only
 * LiveData.
 */
package app.clip2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.retry.LoopViewModel
import com.talriza.chat.camera.repository.PublishRepository

class PublishViewModel : LoopViewModel() {

    private val resultLiveData = MutableLiveData<PublishRepository.CheckResult>()

    fun startPublish(path: String) {
        PublishRepository.checkFile(path, resultLiveData)
    }

    fun getPublishResult(): LiveData<PublishRepository.CheckResult> {
        return resultLiveData
    }
}
