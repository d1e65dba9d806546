/*
 * Loads cut lists and details from the network and downloaded cuts from a local cache, publishing
 * each result through LiveData. Every fetch runs in viewModelScope, so it is cancelled when the
 * ViewModel is cleared.
 */
package com.talriza.chat.camera.mvcut.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.androidnetworking.common.Priority
import com.talriza.chat.camera.mvcut.Failure
import com.talriza.chat.camera.mvcut.MvCutResult
import com.talriza.chat.camera.mvcut.MvCutSuccess
import com.talriza.chat.camera.mvcut.NetworkApi
import com.talriza.chat.data.bean.MvDetailBean
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.data.bean.MvListBean
import mv.creation.MvDetailCache
import app.hosts.HostUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MvCutViewModel: ViewModel() {

    val mvListLiveData = MutableLiveData<MvCutResult<MvListBean>>()
    val mvDetailLiveData = MutableLiveData<MvCutResult<MvDetailBean>>()

    /**
     * page goes straight into the page_id query, and each result replaces the previous one in
     * mvListLiveData, so observers must keep earlier pages themselves.
     */
    fun fetchMvCutList(page: Int) {
        viewModelScope.launch {
            try {
                val result = NetworkApi.fetch<MvListBean>(
                        HostUrls.getTestApiHostLegacy() + "lannetro/video/video-mv/list?page_id=$page",
                        Priority.MEDIUM
                )
                // Setting value directly works because viewModelScope resumes on the main thread
                // after the fetch suspends.
                mvListLiveData.value = result
            } catch (e: Exception) {
                // On an exception only the stack trace is printed, and mvListLiveData keeps its
                // last value.
                e.printStackTrace()
            }
        }
    }

    fun fetchMvDetail(mvId: String) {
        viewModelScope.launch {
            val result = NetworkApi.fetch<MvDetailBean>(
                    HostUrls.getTestApiHostLegacy() + "lannetro/video/mv/detail?mv_id=$mvId",
                    Priority.MEDIUM
            )
            // Only Failure and MvCutSuccess results are posted; a result of any other type leaves
            // mvDetailLiveData unchanged.
            when (result) {
                is Failure -> mvDetailLiveData.value = result
                is MvCutSuccess -> mvDetailLiveData.value = result
            }
        }
    }

    /**
     * Differs from fetchMvDetail only in the video-mv path, and both post to mvDetailLiveData, so
     * observers cannot tell which call a result came from.
     */
    fun fetchMvCutDetail(mvId: String) {
        viewModelScope.launch {
            val result = NetworkApi.fetch<MvDetailBean>(
                    HostUrls.getTestApiHostLegacy() + "lannetro/video/video-mv/detail?mv_id=$mvId",
                    Priority.MEDIUM
            )
            when (result) {
                is Failure -> mvDetailLiveData.value = result
                is MvCutSuccess -> mvDetailLiveData.value = result
            }
        }
    }

    val localMvCutList = MutableLiveData<List<MvDetailInfo>>()

    fun fetchLocalMvCutList() {
        viewModelScope.launch {
            localMvCutList.value = loadLocalMvCutList()
        }
    }

    /**
     * Reads the downloaded cuts on the IO dispatcher. The cache reads its files at once, so an empty
     * cache gives an empty list, and the page shows its empty state instead of waiting for ever.
     */
    private suspend fun loadLocalMvCutList(): List<MvDetailInfo> {
        return withContext(Dispatchers.IO) {
            MvDetailCache().cutInfos
        }
    }

}
