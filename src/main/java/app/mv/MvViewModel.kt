/*
 * Fetches the latest MV detail on vsExecutor and publishes it to mvDetailLive, but only when that
 * MV has not been marked as clicked. Click marks are stored as one preference entry per mv_id in
 * the "sp_insp_mv_new" group. The last detail returned by a successful fetch is also cached as
 * JSON in that group, and when a request fails the cached detail is posted instead. Preference
 * reads and writes run on executors, and results come back through postResult.
 */
package app.mv

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.hosts.HostUrls
import app.retry.LoopViewModel
import com.talriza.chat.data.bean.MvDetailBean
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.MvResourceDownloader
import executor.AppExecutors
import json.JsonUtils
import login3.OneTimeEvent

class MvViewModel : LoopViewModel() {

    /**
     * Receives a wrapped true each time notifySubmitted is called.
     */
    private val submitStateLive = MutableLiveData<OneTimeEvent<Boolean>>()
    /**
     * Holds only details that have no click mark, whether they come from the network or from the
     * cache.
     */
    private val mvDetailLive = MutableLiveData<MvDetailInfo>()

    private val guard = MvResourceDownloader()

    /**
     * 新 mv 入口点 -> 点击后, 不在显示新
     * @param detailInfo mv详情；传 null 表示使用 mvDetailLive 当前值
     */
    fun markMvAsNew(detailInfo: MvDetailInfo?) {
        // An explicit detail takes priority over the current live value. If both are null, no mark
        // is written.
        if (detailInfo != null) {
            AppExecutors.getInstance().defaultExecutor.submit {
                persistNewMark(this@MvViewModel, detailInfo)
            }
            return
        }
        val value = getMvDetailLive().value
        if (value != null) {
            AppExecutors.getInstance().defaultExecutor.submit {
                persistNewMark(this, value)
            }
        }
    }

    /**
     * mv 是否已被点击过
     */
    private fun isMarkedNew(detail: MvDetailInfo?): Boolean {
        if (detail == null) {
            return false
        }
        // Any non-empty stored value counts as marked. persistNewMark stores "1".
        val state = AppPreferences.getInstance().getStringPreference(SP_INSP_MV_NEW_KEY, buildClickKey(detail), null)
        return !TextUtils.isEmpty(state)
    }

    private fun buildClickKey(detail: MvDetailInfo): String {
        // For example, an mv_id of 42 gives "key_insp_mv_click_42".
        return KEY_INSP_MV_CLICK_PREFIX + detail.mv_id
    }

    fun notifySubmitted() {
        postResult(OneTimeEvent(true), submitStateLive)
    }

    /**
     * 获取最新的mv
     */
    fun loadLatestMv() {
        // The safe call means no request is made if vsExecutor is null.
        AppExecutors.getInstance().vsExecutor?.submit {
            requestLatestMv(this)
        }
    }

    fun getSubmitStateLive(): LiveData<OneTimeEvent<Boolean>> {
        return submitStateLive
    }

    fun getMvDetailLive(): LiveData<MvDetailInfo> {
        return mvDetailLive
    }


    class MvDetailCallback(private val viewModel: MvViewModel) : HttpUtils.HttpCallback<Any>(true) {

        override fun onSuccess(response: String?) {
            val resp = JsonUtils.fromJson<MvDetailBean>(response, MvDetailBean::class.java)
            // A non-zero code or null data is dropped silently. The cache fallback runs only from
            // onError.
            if (resp != null && resp.code == 0 && resp.data != null) {
                if (!viewModel.isMarkedNew(resp.data)) {
                    // The cache is overwritten only for an MV without a click mark, so a clicked
                    // MV leaves the previous cache in place.
                    AppPreferences.getInstance().putStringPreference(SP_INSP_MV_NEW_KEY, SP_INSP_MV_NEW, JsonUtils.toJson(resp.data))
                    viewModel.postResult(resp.data, viewModel.mvDetailLive)
                }
            }
        }


        override fun onError(code: Int, message: String?) {
            super.onError(code, message)
            // The cache is read on defaultExecutor after the base error handling has run.
            AppExecutors.getInstance().defaultExecutor?.submit() {
                restoreCachedMv(viewModel)
            }
        }

        private fun restoreCachedMv(viewModel: MvViewModel) {
            val cache = AppPreferences.getInstance().getStringPreference(SP_INSP_MV_NEW_KEY, SP_INSP_MV_NEW, null)
            if (cache != null) {
                val data = JsonUtils.fromJson<MvDetailInfo>(cache, MvDetailInfo::class.java)
                // The click mark is checked again because the MV may have been clicked after it
                // was cached.
                if (data != null && !viewModel.isMarkedNew(data)) {
                    viewModel.postResult(data, viewModel.mvDetailLive)
                }
            }
        }
    }

    companion object {

        private const val SP_INSP_MV_NEW_KEY = "sp_insp_mv_new"
        private const val SP_INSP_MV_NEW = "key_insp_mv_new"
        private const val KEY_INSP_MV_CLICK_PREFIX = "key_insp_mv_click_"

        private fun requestLatestMv(vm: MvViewModel) {
            HttpUtils.getInstance().get("${HostUrls.getBaseUrl()}lannetro/video/mv/latest", MvDetailCallback(vm), HttpUtils.PRIORITY, false, false, null, false, 0)
        }

        private fun persistNewMark(vm: MvViewModel, detail: MvDetailInfo) {
            AppPreferences.getInstance().putStringPreference(SP_INSP_MV_NEW_KEY, vm.buildClickKey(detail), "1")
        }
    }
}
