/*
 * Receives the hash produced by checkFile, asks the server whether that file may be published, and
 * turns each outcome into a CheckResult posted to the LiveData. Only error code 110003 gives an
 * invalid result, and that result carries the server's message. A successful response, any other
 * error code and a failure in the hashing stream all post a valid, non-reset result.
 */
package com.talriza.chat.camera.repository

import logging.Logger2
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.camera.repository.PublishRepository.CheckResult
import com.talriza.chat.net.response.FileUploadStatus
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import im.callback.ErrorCallback

internal class UploadObserver(private val liveData: MutableLiveData<CheckResult>): Observer<String> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(result: String) {
        // The callbacks may arrive on any thread, and postValue chooses between setting the value
        // directly and posting it according to the current thread.
        PublishRepository.okHttp.checkFileUpload(result,
            { handleUploadStatus(liveData, it) },
            object : ErrorCallback {
                override fun onError(code: Int, errMsg: String?) {
                    handleUploadError(liveData, code, errMsg)
                }
            })
    }

    override fun onComplete() {
    }

    /**
     * An exception while hashing, such as a failed file read, is logged, and a valid result is
     * posted so the caller still gets an answer.
     */
    override fun onError(e: Throwable) {
        Logger2.logger.log("PublishRepository", "checkFile failed: ${e.message}")
        PublishRepository.postValue(CheckResult(true, "", false), liveData)
    }

    private fun handleUploadStatus(liveData: MutableLiveData<CheckResult>, fileUploadStatus: FileUploadStatus?) {
        Logger2.logger.log(
            "PublishRepository",
            "checkFile success: file upload status $fileUploadStatus"
        )
        if (fileUploadStatus?.isUploaded == true && !TextUtils.isEmpty(fileUploadStatus.firstUrl)) {
            PublishRepository.postValue(CheckResult(true, "", false), liveData)
        } else {
            PublishRepository.postValue(CheckResult(true, "", false), liveData)
        }
    }

    private fun handleUploadError(liveData: MutableLiveData<CheckResult>, code: Int, msg: String?) {
        Logger2.logger.log("PublishRepository", "checkFile failed:code = $code msg = $msg")
        if (code == 110003) {
            // A null server message becomes an empty string, because CheckResult.msg is non-null.
            PublishRepository.postValue(CheckResult(false, msg ?: "", false), liveData)
        } else {
            PublishRepository.postValue(CheckResult(true, "", false), liveData)
        }
    }
}
