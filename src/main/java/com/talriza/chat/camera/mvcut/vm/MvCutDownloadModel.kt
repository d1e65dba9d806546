/*
 * Starts template resource downloads on the view model's coroutine scope and hands each final
 * result back to one of two LiveData fields. The download itself runs on the IO dispatcher. Both
 * download methods first call isResourceReady and return without launching when it is true. Only
 * the material path streams progress and notifies the auto-clean manager.
 */
package com.talriza.chat.camera.mvcut.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talriza.chat.camera.mvcut.download.DownloadLoading
import com.talriza.chat.camera.mvcut.download.DownloadProgress
import com.talriza.chat.camera.mvcut.download.DownloadRequest
import com.talriza.chat.camera.mvcut.download.DownloadResult
import com.talriza.chat.camera.mvcut.download.LannetroDownloadManager
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Downloads the UI and material resources of an MV cut template
 * and publishes the results through LiveData.
 */
class MvCutDownloadModel : ViewModel() {

    /**
     * Receives only the final result of UI downloads; no progress values are posted to it.
     */
    val uiResultLiveData = MutableLiveData<DownloadResult>()
    val materialResultLiveData = MutableLiveData<DownloadResult>()

    fun downloadMaterialResource(requestParam: DownloadRequest) {
        if (isResourceReady(requestParam)) {
            return
        }

        viewModelScope.launch {
            val downloadResult = withContext(Dispatchers.IO) {
                // The progress lambda runs on the download thread, so it uses postValue and wraps
                // each value with its request in a DownloadProgress.
                LannetroDownloadManager.download(requestParam) { progress ->
                    materialResultLiveData.postValue(DownloadProgress(requestParam, progress))
                }.also {
                    // Only a DownloadLoading result registers the request's unzip directory with
                    // the auto-clean manager.
                    if (it is DownloadLoading) {
                        VsAutoCleanManager.getInstance().getResource()
                                .onMvPathChanged(true, requestParam.unzipDirPath)
                    }
                }
            }

            // A direct assignment works here because withContext has returned to viewModelScope's
            // main dispatcher.
            materialResultLiveData.value = downloadResult
        }
    }

    fun downloadUIResource(requestParam: DownloadRequest) {
        if (isResourceReady(requestParam)) {
            return
        }

        viewModelScope.launch {
            val downloadResult = withContext(Dispatchers.IO) {
                LannetroDownloadManager.download(requestParam)
            }

            uiResultLiveData.value = downloadResult
        }
    }

    /**
     * Delegates to LannetroDownloadManager.isReady; neither download method in this class calls
     * it.
     */
    fun isDownloaded(requestParam: DownloadRequest): Boolean {
        return LannetroDownloadManager.isReady(requestParam)
    }

    /**
     * Delegates to the manager's isRunning; a true result makes both download methods skip
     * launching another download for the request.
     */
    fun isResourceReady(requestParam: DownloadRequest): Boolean {
        return LannetroDownloadManager.isRunning(requestParam)
    }
}
