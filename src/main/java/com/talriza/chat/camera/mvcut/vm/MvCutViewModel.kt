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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every fetch runs in viewModelScope, so requests still pending are cancelled when this ViewModel
 * is cleared.
 */
class MvCutViewModel: ViewModel() {

    val mvListLiveData = MutableLiveData<MvCutResult<MvListBean>>()
    /**
     * Both fetchMvDetail and fetchMvCutDetail write here, so whichever request finishes last sets
     * the value observers see.
     */
    val mvDetailLiveData = MutableLiveData<MvCutResult<MvDetailBean>>()

    fun fetchMvCutList(page: Int) {
        viewModelScope.launch {
            try {
                val result = NetworkApi.fetch<MvListBean>(
                        HostUrls.getTestApiHostLegacy() + "lannetro/video/video-mv/list?page_id=$page",
                        Priority.MEDIUM
                )
                // viewModelScope runs on the main dispatcher, so setting value directly is allowed
                // here.
                mvListLiveData.value = result
            } catch (e: Exception) {
                // On an exception only the trace is printed, and mvListLiveData keeps its previous
                // value.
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
            when (result) {
                is Failure -> mvDetailLiveData.value = result
                is MvCutSuccess -> mvDetailLiveData.value = result
            }
        }
    }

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
     * Polls every 50 ms on the IO dispatcher until the cache has data, with no timeout.
     */
    private suspend fun loadLocalMvCutList(): List<MvDetailInfo> {
        return withContext(Dispatchers.IO) {
            val cache = MvDetailCache()
            // 1.数据没有加载完成时，循环等待，够间50ms去重新获取
            while (!cache.hasCache()) {
                // delay is cancellable, so clearing the ViewModel ends this loop.
                delay(50)
            }
            // 2.数据加载完成，直接获取接口填充的数据
            cache.cutInfos
        }
    }

}
