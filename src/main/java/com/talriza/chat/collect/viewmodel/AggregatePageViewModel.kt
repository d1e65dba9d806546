/*
 * Drives an aggregate page whose subject may be an invest topic, a duet, a music collection or an
 * aggregate of agg type 5, 6 or 7. Each input is flattened by updateAggPage into one
 * AggregatePageInfo held in pageInfo, and most other methods read it from there. setPageInfo is
 * the entry point. When the data passed in lacks fields, dispatchAction asks a presenter or the
 * agg info endpoint for details, and those answers come back into updateAggPage with hasPaging
 * true. The music preview, collect, join, share and login-for-subscribe flows then act on pageInfo
 * and reach the host only by posting to the LiveData fields returned by the getters.
 */
package com.talriza.chat.collect.viewmodel

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.BaseDialogFragment
import com.tn.lib.widget.dialog.DialogListener
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.camera.recorder.common.base.Result
import com.talriza.chat.camera.recorder.common.util.MusicQuery
import com.talriza.chat.collect.common.bean.AfMusicColletInfo
import com.talriza.chat.collect.fragment.info.AggBean
import com.talriza.chat.collect.fragment.info.AggInfo
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.GalasInfo
import com.talriza.chat.expose.camera.bean.Sticker
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.utils.AccountManager
import com.talriza.chat.utils.CommonUtils
import json.JsonUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.feed2.FeedEvents
import app.feed2.MusicCollectListener
import app.hosts.HostUrls
import app.presenter.FollowSharePresenter
import app.presenter.MusicCollectPresenter2
import kr.AggResponse
import kr.AggregatePageInfo
import share.AggClickReporter
import okhttp3.Response
import app.norvolin.ShareConfig
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import app.retry.LoopViewModel
import login3.OneTimeEvent
import app.database.DatabaseProvider
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlin.Pair

/**
 * Presenters and the music cache are built on first use and kept for the ViewModel's life.
 * onCleared disposes the guide timer, stops music and closes any dialog.
 */
class AggregatePageViewModel : LoopViewModel() {

    companion object {
        /**
         * Status types that the video presenter's onStatus turns into a retry or an error toast;
         * it ignores status of any other type.
         */
        private const val REQUEST_TYPE_JOIN = 27
        private const val REQUEST_TYPE_SHARE_MUSIC = 72
    }

    /**
     * Current page in normalized form. Type codes are 0 invest, 1 duet, 2 music collection, 3, 4
     * and 7 for aggregates of agg type 5, 6 and 7, and 9 for anything not recognized.
     */
    private val pageInfo = MutableLiveData<AggregatePageInfo?>()
    /**
     * Only one sheet and one login dialog are tracked at a time; dismissAllDialogs closes both and
     * clears these references before a new one is built.
     */
    private var bottomDialog: Dialog? = null
    private var subscribeDialog: BaseDialogFragment? = null

    // 交互
    private var videoInteractor: FeedEvents? = null
    /**
     * Both are null until getVideoInteractor or getMusicInteractor first creates them; after that
     * the same instance is reused.
     */
    private var musicInteractor: MusicCollectListener? = null

    /**
     * Holds only the like-guide auto-hide timer; the one-second delayed posts in updateAggPage are
     * not stored.
     */
    private var disposable: Disposable? = null
    private val loadingEvent = MutableLiveData<OneTimeEvent<Boolean>>()
    private val networkErrorEvent = MutableLiveData<OneTimeEvent<Boolean>>()
    /**
     * Pair of error code and message from a failed request, shown by the host as a toast.
     */
    private val toastEvent = MutableLiveData<Pair<Int, String?>>()

    /**
     * Created lazily by loadMusicInfo or initMusicPlayer; every call goes through a safe call, so
     * nothing happens until a page with music has loaded.
     */
    private var musicHelper: MusicFileCache? = null
    /**
     * Written by MusicFileCache, which receives these LiveData objects as arguments.
     */
    private val playProgress = MutableLiveData<Float>()
    private val errorEvent = MutableLiveData<Pair<Int, String?>>()
    private val sourceTypeEvent = MutableLiveData<Int>()

    /**
     * Login prompt: first is the source label, second an optional request code, null for the
     * collect flow and the bind-phone code from the dialog callback.
     */
    private val loginRequestEvent = MutableLiveData<Pair<String, Int?>>()
    private val subscribeEvent = MutableLiveData<Boolean>()
    private val cancelEvent = MutableLiveData<Boolean>()
    private val activityEvent = MutableLiveData<Boolean>()
    private val messageEvent = MutableLiveData<Pair<Int, String?>>()

    /**
     * Set by setPageInfo and consumed on the first update with hasPaging true, then reset to null
     * so each fires at most once.
     */
    private var pendingUserId: String? = null
    private var pendingVideoId: String? = null
    private val toastResEvent = MutableLiveData<Int>()
    private val loginSuccessEvent = MutableLiveData<Boolean>()

    /**
     * The host opens capture with this upload info; duet joins skip building it and send the page
     * itself through duetJoinEvent.
     */
    private val uploadVideoEvent = MutableLiveData<Pair<ComeFrom, AfUploadVideoInfo>>()
    private val duetJoinEvent = MutableLiveData<Pair<ComeFrom, AggregatePageInfo>>()
    /**
     * Message resource plus the sticker id that failed validation.
     */
    private val chartletErrorEvent = MutableLiveData<Pair<Int, String>>()

    private val likeGuideEvent = MutableLiveData<Boolean>()
    private val musicAvailableEvent = MutableLiveData<Boolean>()

    // Read by AggregatePageActivity: back after a share ends, a toast (text, icon) and the feedback page.
    private val backEvent = MutableLiveData<OneTimeEvent<Boolean>>()
    private val toastMessage = MutableLiveData<Pair<String, Int?>>()
    private val feedbackEvent = MutableLiveData<Boolean>()

    /**
     * Host-facing accessors; each returns the field itself rather than a copy.
     */
    fun getPageInfo() = pageInfo
    /**
     * Stores the ids to act on once details arrive, then normalizes data with hasPaging false,
     * which may start a details request.
     */
    fun setPageInfo(data: Serializable?, userId: String?, videoId: String?) {
        this.pendingUserId = userId
        this.pendingVideoId = videoId
        updateAggPage(data, false)
    }

    fun getVidEvent() = vidEvent
    fun getLoadingEvent() = loadingEvent
    fun getSubscribeEvent() = subscribeEvent
    fun getPageIdEvent() = pageIdEvent
    fun getCancelEvent() = cancelEvent
    fun getLikeGuideEvent() = likeGuideEvent
    fun getPlayProgress() = playProgress
    fun getErrorEvent() = errorEvent
    fun getToastEvent() = toastEvent
    fun getMusicAvailableEvent() = musicAvailableEvent
    fun getLoginRequestEvent() = loginRequestEvent
    fun getSourceTypeEvent() = sourceTypeEvent
    fun getNetworkErrorEvent() = networkErrorEvent
    fun getNetworkCheckEvent() = networkCheckEvent
    fun getActivityEvent() = activityEvent
    fun getMessageEvent() = messageEvent
    fun getLoginSuccessEvent() = loginSuccessEvent
    fun getDuetJoinEvent() = duetJoinEvent
    fun getUploadVideoEvent() = uploadVideoEvent
    fun getToastResEvent() = toastResEvent
    fun getChartletErrorEvent() = chartletErrorEvent
    fun getBackEvent() = backEvent
    fun getToastMessage() = toastMessage
    fun getFeedbackEvent() = feedbackEvent

    /**
     * The share sheet is done (shared, copied, reported or cancelled): the page goes back.
     */
    fun requestFinish() {
        postResult(OneTimeEvent(true), backEvent)
    }

    /**
     * Back was pressed with no activity to finish: the host is told through activityEvent.
     */
    fun postOpenEvent() {
        postResult(true, activityEvent)
    }

    /**
     * Only the id argument that matches the page type (0, 2 or 1 in argument order) is filled, so
     * other types pass null in all three. Platforms 95, 96 and 98 map to "0", "1" and "2"; any
     * other value returns from the method before anything is reported.
     */
    fun reportShareClick(platform: Int) {
        StatisticsManager.reportWithIds(
            100075,
            null,
            if (pageInfo.value?.type == 0) getPageId() else null,
            if (pageInfo.value?.type == 2) getPageId() else null,
            if (pageInfo.value?.type == 1) getPageId() else null,
            when (platform) {
                95 -> "0"
                96 -> "1"
                98 -> "2"
                else -> return
            }
        )
    }

    fun showLoading() {
        // Lets the host show a loading state; nothing in this class posts the matching hide.
        postResult(OneTimeEvent(true), loadingEvent)
    }

    /**
     * Maps the page type to a source code for the host. For example, a music collection (type 2)
     * gives 31, and a type-9 page or no page gives null.
     */
    fun getPageSource(): Int? {
        val data = pageInfo.value ?: return null
        return when (data.type) {
            0 -> 6
            1 -> 48
            2 -> 31
            3 -> 108
            4 -> 109
            7 -> 116
            else -> null
        }
    }

    /**
     * Sheet entry shared by the icon and its label: reports click 100004, then asks the video
     * presenter for action 1 with the page's share type. When offline it only shows a toast and
     * leaves the sheet open.
     */
    private fun onJoinAgg() {
        pageInfo.value?.let { data ->
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                reportClickEvent(data, 100004)
                getVideoInteractor().onProgress(data.id, 1, toTypeCode(data.type))
            } else {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
            }
        }
    }

    /**
     * Same flow as onJoinAgg, but it reports click 100072 and requests action 2.
     */
    private fun onCutClick() {
        pageInfo.value?.let { data ->
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                reportClickEvent(data, 100072)
                getVideoInteractor().onProgress(data.id, 2, toTypeCode(data.type))
            } else {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
            }
        }
    }

    /**
     * Used by the subscribe entries of the sheet; the host reacts to networkCheckEvent.
     */
    private fun requestNetworkCheck() {
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            postResult(true, networkCheckEvent)
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
        }
    }

    /**
     * The click is reported before any check, so it is counted even when the app is missing or the
     * device is offline. A missing app closes the sheet and shows an install tip; being offline
     * only shows a toast.
     */
    private fun shareToWhatsApp() {
        val data = pageInfo.value ?: return
        reportClickEvent(data, 100005)
        if (!CommonUtils.isAppInstalled(VshowApplication.getInstance().getApplicationContext(), "com.whatsapp")) {
            showToastRes(R.string.format_install_tip)
            dismissAllDialogs()
        } else {
            if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
                return
            }
            getVideoInteractor().onProgress(data.id, 4, toTypeCode(data.type))
        }
    }

    /**
     * 生成参与携带的数据集合
     */
    fun onJoinClick() {
        // Reported before the null check; reportItemClick itself skips a page without id.
        reportItemClick()
        val data = pageInfo.value ?: return
        val uploadVideoInfo = AfUploadVideoInfo()

        // Each branch either returns early after posting a toast or event, or yields the ComeFrom
        // used to post uploadVideoInfo at the end.
        val comeFrom = when (data.type) {
            1 -> {
                // Duet joins return here, so the music stop below does not run for them.
                postResult(Pair(ComeFrom.DUET_JOIN, data), duetJoinEvent)
                return
            }

            2 -> {
                // A collection without a music id cannot be joined.
                if (data.musicId.isNullOrEmpty()) {
                    showToastRes(R.string.album_music_check)
                    return
                }

                uploadVideoInfo.music_id = data.musicId
                uploadVideoInfo.music_title = data.title
                uploadVideoInfo.music_cover_url = data.cover
                uploadVideoInfo.music_url = data.musicUrl
                uploadVideoInfo.camera_from = "music_collection"
                uploadVideoInfo.choose_audio = musicHelper?.getCachedPath(uploadVideoInfo.music_url)
                uploadVideoInfo.m_music_time = musicHelper?.getDuration(uploadVideoInfo.music_url) ?: 0
                // The join is blocked only when the music is not cached and the network is up.
                // Offline it goes on with whatever the cache gives, for example a null
                // choose_audio and a time of 0.
                if (!uploadVideoInfo.music_id.isNullOrEmpty()) {
                    if (uploadVideoInfo.choose_audio.isNullOrEmpty() || uploadVideoInfo.m_music_time == 0) {
                        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance().getApplicationContext())) {
                            showToastRes(R.string.video_join_music_down_error)
                            return
                        }
                    }
                }
                ComeFrom.MUSIC_JOIN
            }

            0 -> {
                uploadVideoInfo.tag = data.id
                uploadVideoInfo.activity_title = data.title
                uploadVideoInfo.music_id = data.musicId
                uploadVideoInfo.music_url = data.musicUrl
                uploadVideoInfo.choose_audio = musicHelper?.getCachedPath(uploadVideoInfo.music_url)
                uploadVideoInfo.m_music_time = musicHelper?.getDuration(uploadVideoInfo.music_url) ?: 0
                uploadVideoInfo.camera_from = "invest"
                // The same cache check as the music branch, applied only when the topic carries a
                // music id.
                if (!uploadVideoInfo.music_id.isNullOrEmpty()) {
                    if (uploadVideoInfo.choose_audio.isNullOrEmpty() || uploadVideoInfo.m_music_time == 0) {
                        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance().getApplicationContext())) {
                            showToastRes(R.string.video_join_music_down_error)
                            return
                        }
                    }
                }

                // Extra fields come from the detail object when it is an AfInvestInfo. An attached
                // sticker must pass isPasterValid, or the join stops with chartletErrorEvent.
                val invest = data.detail as? AfInvestInfo
                if (invest != null) {
                    uploadVideoInfo.music_cover_url = invest.music_picture_url
                    uploadVideoInfo.music_title = invest.music_title
                    uploadVideoInfo.icon_group_id = invest.iconGroupId
                    uploadVideoInfo.pasterId = invest.chartlet_id
                    if (invest.chartlet_detail != null && !CommonUtils.isPasterValid(invest.chartlet_detail)) {
                        postResult(Pair(R.string.sticker_error_invest_info, invest.chartlet_detail.chartletId), chartletErrorEvent)
                        return
                    }
                }
                ComeFrom.TOPIC_JOIN
            }

            3 -> {
                // For sticker aggregates the page id is the sticker id; a detail that is not a
                // Sticker skips validation.
                uploadVideoInfo.pasterId = data.id
                val chartletInfo = data.detail as? Sticker
                if (chartletInfo != null && !CommonUtils.isStickerValid(chartletInfo))  {
                    postResult(Pair(R.string.sticker_error_invest_info, chartletInfo.chartletId), chartletErrorEvent)
                    return
                }
                ComeFrom.AGG_JOIN_STICKER
            }

            4 -> {
                // For both MV types the page id becomes the MV id; only the ComeFrom differs.
                uploadVideoInfo.mvId = data.id
                ComeFrom.AGG_JOIN_MV
            }

            7 -> {
                uploadVideoInfo.mvId = data.id
                ComeFrom.AGG_JOIN_MV_CUT
            }

            else -> {
                // Types that are not recognized still post an upload event, carrying an empty info
                // and UNKNOWN.
                ComeFrom.UNKNOWN
            }
        }
        postResult(Pair(comeFrom, uploadVideoInfo), uploadVideoEvent)
        // Stops the preview after the event is posted so it does not keep playing while capture
        // opens.
        musicHelper?.stopMusic(sourceTypeEvent)
    }

    /**
     * Creates the cache first, so a null url or id returns through the elvis operator only after
     * the object exists.
     */
    private fun loadMusicInfo(musicFileUrl: String?, musicId: String?) {
        if (musicHelper == null) {
            musicHelper = MusicFileCache()
        }
        musicHelper?.downloadMusic(musicFileUrl ?: return, musicId ?: return, playProgress, errorEvent)
    }

    /**
     * Prepares playback for the current page. Without a music id the url doubles as the key, so
     * pages that have only a url still play.
     */
    fun initMusicPlayer() {
        val data = pageInfo.value ?: return
        val url = data.musicUrl
        if (url != null) {
            if (musicHelper == null) {
                musicHelper = MusicFileCache()
            }
            musicHelper?.prepareMusic(
                url,
                data.musicId ?: url,
                playProgress,
                errorEvent,
                sourceTypeEvent
            )
        }
    }

    fun pauseMusic() {
        musicHelper?.pause(sourceTypeEvent)
    }

    fun resumeMusic() {
        musicHelper?.resume(sourceTypeEvent)
    }

    /**
     * 切换音乐收藏状态
     */
    fun onCollectClick(context: Context?) {
        // The guide is hidden on every tap, even one that fails the checks below. The checks then
        // run in order: network, page, music id, login.
        hideLikeMusicGuide()
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
            return
        }
        val data = pageInfo.value
        if (data == null) return
        if (data.musicId.isNullOrEmpty()) {
            showToastRes(R.string.album_music_check)
            return
        }
        if (!AccountManager.getInstance().isLogin()) {
            postResult(Pair("favorites_music_collection", null), loginRequestEvent)
            return
        }
        // Optimistic toggle: null counts as not collected, so null or false becomes true and true
        // becomes false. The flipped page is reposted before the presenter call, and a failure in
        // the music presenter's onResult flips it back.
        data.collected = data.collected != true
        postResult(data, pageInfo)
        data.collected?.let { isAdd ->
            reportLikeStatus(isAdd)
            getMusicInteractor().onMusicChanged(data.musicId, if (isAdd) 1 else 2)
            // The auto-clean resource is told about the change so it can account for the collected
            // music.
            VsAutoCleanManager.getInstance().getResource().onMusicAggChanged(data)
        }
    }

    /**
     * Event 100106 keyed by page id, with "0" for add and "1" for remove.
     */
    private fun reportLikeStatus(isAdd: Boolean) {
        StatisticsManager.reportMusicItem(
            getPageId(), 100106,
            if (isAdd) "0" else "1",
            null
        )
    }

    /**
     * True only for music collection pages (type 2).
     */
    fun isMusicCollect(): Boolean {
        return pageInfo.value?.type == 2
    }

    /**
     * Without an activity the host is told to cancel. Otherwise it runs the login check as a first
     * attempt, which also reports the music click.
     */
    fun onLoginClick(t: Activity?) {
        val act = t
        if (act != null) {
            checkLoginAndSubscribe(act, false)
        } else {
            postResult(true, cancelEvent)
        }
    }

    /**
     * Without an activity it posts activityEvent instead of opening the sheet.
     */
    fun onSubscribeClick(t: Activity?) {
        val act = t
        if (act != null) {
            showBottomDialog(act)
        } else {
            postResult(true, activityEvent)
        }
    }

    /**
     * Does nothing until a page exists; otherwise it reruns the details request chosen by page
     * type.
     */
    fun dispatchLoginAction() {
        val data = pageInfo.value ?: return
        dispatchAction(data)
    }

    fun onActivityResult(act: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results are handled. Login and bind-phone results both show the same
        // toast and rerun the check with isBind true, so the music click is not reported twice.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == ShareConfig.REQUEST_CODE_LOGIN) {
            handleLoginResult(act)
        } else if (requestCode == ShareConfig.REQUEST_CODE_BIND_PHONE) {
            handleLoginResultAgain(act)
        }
    }

    private fun handleLoginResultAgain(activity: Activity) {
        showToastRes(R.string.login_success_again)
        checkLoginAndSubscribe(activity, true)
    }

    private fun handleLoginResult(activity: Activity) {
        showToastRes(R.string.login_success_again)
        checkLoginAndSubscribe(activity, true)
    }

    /**
     * There are three outcomes when online. Not logged in shows the login dialog; logged in
     * without a cached phone shows the bind-phone variant; logged in with a phone posts
     * loginSuccessEvent and calls onMusicRemoved with the page id. Offline, only a toast is shown.
     */
    private fun checkLoginAndSubscribe(activity: Activity, isBind: Boolean) {
        if (!isBind) {
            reportMusicClick()
        }
        if (NetworkUtils2.isNetworkAvailable(activity)) {
            if (AccountManager.getInstance().isLogin()) {
                val phone = CacheManager.getInstance().getUserInfo()?.phone
                if (phone.isNullOrEmpty()) {
                    showLoginDialog(activity, true)
                } else {
                    val data = pageInfo.value
                    if (data != null) {
                        postResult(true, loginSuccessEvent)
                        getMusicInteractor().onMusicRemoved(data.id)
                    }
                }
            } else {
                showLoginDialog(activity, false)
            }
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
        }
    }

    private fun showLoginDialog(activity: Activity, bindPhone: Boolean) {
        // Closes any sheet or dialog first so only this one is tracked. The callback gets
        // bindPhone to decide what confirm does.
        dismissAllDialogs()
        val title = activity.getString(R.string.tip_login_for_subscribe)
        val message = if (bindPhone) activity.getString(R.string.sub_login_tip_bind_phone) else activity.getString(R.string.login_phone)
        subscribeDialog = AlertDialogBuilder.Builder()
            .setTitle(title)
            .setConfirmText(message)
            .setCancelable(true)
            .setPadding(
                activity.resources.getDimensionPixelOffset(R.dimen.tncore_dp30),
                activity.resources.getDimensionPixelOffset(R.dimen.tncore_dp20)
            )
            .setListener(SubscribeDialogCallback(bindPhone, this))
            .build()
        // When the activity is finishing the dialog is built but not shown, and it stays
        // referenced until dismissAllDialogs.
        if (!activity.isFinishing) {
            subscribeDialog?.showSafely(activity, "subscribe")
        }
    }

    private fun reportClickEvent(data: AggregatePageInfo, type: Int) {
        // The agg click report is always sent; a second statistics event follows depending on the
        // page type.
        AggClickReporter.report("", AggClickReporter.getEventKey(type), false, data.id, null, null, null)
        val info = data.detail
        val source = data.type
        // A music collection sends the id as an extra; a duet sends its activity id plus the music
        // and page ids; topic and type-9 pages send the page id as the activity id; types 3, 4 and
        // 7 get no second event.
        if (source == 2) {
            StatisticsManager.reportTwoExtras(type, null, null, data.id)
        } else if (source == 1) {
            val id = (info as? AfDuetInfo)?.activity_id
            StatisticsManager.reportRecommendEvent(type, null, id, data.musicId, null, data.id)
        } else if (source != 3 && source != 4 && source != 7) {
            StatisticsManager.reportRecommendEvent(type, null, data.id, data.musicId, null, null)
        }
    }

    /**
     * Event 100099 with the page id, sent only when the id is non-null.
     */
    private fun reportItemClick() {
        val data = pageInfo.value
        data?.id?.let {
            val event = StatisticsManager.getInstance().createEventForType(100099)
            event.item_id = it
            StatisticsManager.getInstance().reportEvent(event, false)
        }
    }

    /**
     * Event 100150 with the page id in the music id slot, sent even when the id is null.
     */
    private fun reportMusicClick() {
        val event = StatisticsManager.getInstance().createEventForType(100150)
        event.music_id = getPageId()
        StatisticsManager.getInstance().reportEvent(event, false)
    }

    fun getPageId(): String? {
        val data = pageInfo.value ?: return null
        return data.id
    }

    /**
     * Topic pages give an empty string rather than null; types 3, 4, 7 and 9 give null. Duet and
     * music pages read the id from detail and give null when detail is of another class.
     */
    fun getJoinVideoId(aggregatePageInfo: AggregatePageInfo): String? {
        return when (aggregatePageInfo.type) {
            0 -> ""
            1 -> (aggregatePageInfo.detail as? AfDuetInfo)?.duetVideoid
            2 -> (aggregatePageInfo.detail as? AfMusicColletInfo)?.video_id
            else -> null
        }
    }

    /**
     * 生成上拉面板
     */
    private fun showBottomDialog(t: Activity) {
        // A new sheet is built on every call; the previous one is closed first so only one is
        // tracked.
        dismissAllDialogs()
        val act = t
        val dialog = BottomSheetDialog(act, R.style.BottomSheetDialogTheme)
        bottomDialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflat = LayoutInflater.from(act)
        val view = inflat.inflate(R.layout.dialog_subscribe_layout, null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        dialog.setContentView(view, ConstraintLayout.LayoutParams(-1, -2))
        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        val manager = act.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        val attributes = window?.attributes
        if (attributes != null) {
            // Sets the window width to the display width so the sheet spans the screen.
            attributes.width = display.width
            window.attributes = attributes
        }
        view.findViewById<View>(R.id.close).setOnClickListener {
            dismissDialog(dialog, it)
        }
        // Each action is bound to both its icon and its label.
        view.findViewById<View>(R.id.share_item1).setOnClickListener {
            shareToWhatsApp()
        }
        view.findViewById<View>(R.id.share_item1_text).setOnClickListener {
            shareToWhatsApp()
        }
        view.findViewById<View>(R.id.duet_item1).setOnClickListener {
            onJoinAgg()
        }
        view.findViewById<View>(R.id.duet_item1_text).setOnClickListener {
            onJoinAgg()
        }
        view.findViewById<View>(R.id.play_with_item1).setOnClickListener {
            onCutClick()
        }
        view.findViewById<View>(R.id.play_item1_text).setOnClickListener {
            onCutClick()
        }
        val data = pageInfo.value
        // The subscribe entries exist only for music collection pages; they close the sheet before
        // the network check.
        if (data?.type == 2) {
            val viewSubscribe = view.findViewById<View>(R.id.subscribe_view)
            val viewSubscribeItem = view.findViewById<View>(R.id.subscribe_item1)
            viewSubscribe.visibility = View.VISIBLE
            viewSubscribeItem.visibility = View.VISIBLE
            viewSubscribe.setOnClickListener {
                dismissAllDialogs()
                requestNetworkCheck()
            }
            viewSubscribeItem.setOnClickListener {
                dismissAllDialogs()
                requestNetworkCheck()
            }
        }

        if (!act.isFinishing) {
            dialog.show()
        }


    }

    /**
     * References are cleared even when nothing was showing, so a repeat call does nothing.
     */
    fun dismissAllDialogs() {
        val dialog = bottomDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        val fragment = subscribeDialog
        if (fragment != null && fragment.isDialogShowing()) {
            fragment.dismissSafely()
        }
        bottomDialog = null
        subscribeDialog = null
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the guide timer keeps hideLikeMusicGuide from running after the ViewModel is
        // cleared.
        val oldDisposable = disposable
        if (oldDisposable != null && !oldDisposable.isDisposed) {
            oldDisposable.dispose()
        }
        musicHelper?.stopMusic(null)
        // Dismissing a dialog whose window is already detached can throw IllegalArgumentException,
        // which is caught and dropped here.
        try {
            dismissAllDialogs()
        } catch (e: IllegalArgumentException) {
        }
    }

    private fun showToastRes(resId: Int) {
        postResult(resId, toastResEvent)
    }
    private fun dismissDialog(dialog: Dialog, view: View) {
        if (dialog.isShowing) dialog.dismiss()
    }

    /**
     * Persists the collection details to the local music table; duration is truncated to Int.
     */
    private fun saveMusicInfo(info: AfMusicColletInfo?) {
        if (info != null) {
            val entity = MusicQuery.MediaEntity()
            entity.music_id = info.music_id
            entity.title = info.title
            entity.musicUrl = info.music_url
            entity.avatarUrl = info.picture_url
            entity.duration = info.duration.toInt()
            entity.logo_url = info.logo_url
            entity.subscribe_id = info.subscribe_id
            entity.music_join_num = info.music_join_num
            entity.music_view_num = info.music_view_num
            DatabaseProvider.getInstance().getDatabase().musicDao().insertMusic(entity)
        }
    }

    /**
     * Flattens one of five input shapes into AggregatePageInfo. Null or unknown data yields a
     * type-9 page with every field null. hasPaging is false on the first pass from setPageInfo and
     * true when details come back.
     */
    private fun updateAggPage(data: Serializable?, hasPaging: Boolean) {
        var sourceType = 9
        var title: String? = null
        var logoUrl: String? = null
        var nickname: String? = null
        var userId: String? = null
        var viewCount: Long? = null
        var joinCount: Long? = null
        var description: String? = null
        var mainId: String? = null
        var musicUrl: String? = null
        var musicId: String? = null
        var isCollected: Boolean? = null
        var targetUrl: String? = null
        var subTitle: String? = null
        var detailInfo: Serializable? = null

        when (data) {
            is AfInvestInfo -> {
                sourceType = 0
                title = data.invest_title
                logoUrl = data.music_cover_url
                nickname = data.mUserinfo?.name
                userId = data.mUserinfo?.userid
                viewCount = data.view_num
                description = data.invest_info
                mainId = data.invest_id
                musicUrl = data.music_url
                musicId = data.music_id
                targetUrl = data.deeplink
                subTitle = data.deeplinkTitle
                detailInfo = data
            }

            is AfDuetInfo -> {
                sourceType = 1
                title = data.duet_title
                logoUrl = data.duet_cover_url
                nickname = data.mUserinfo?.name
                userId = data.mUserinfo?.userid
                viewCount = data.view_num
                description = data.deutDescription
                mainId = data.getDuetVideoid()
                musicUrl = data.music_url
                musicId = data.music_id
                detailInfo = data
            }

            is AfMusicColletInfo -> {
                sourceType = 2
                title = data.title
                logoUrl = data.picture_url
                nickname = data.userInfo?.name
                userId = data.userInfo?.userid
                mainId = data.music_id
                // Music collections take their view count from music_view_num; they never set
                // joinCount.
                viewCount = data.music_view_num.toLong()
                musicUrl = data.music_url
                musicId = data.music_id
                isCollected = data.isCollect()
                detailInfo = data
            }
            is AggBean -> {
                // Agg types 5, 6 and 7 map to page types 3, 4 and 7, and the detail is the sticker
                // or MV object from aggDetail.
                sourceType = toPageType(data.aggType)
                title = data.aggName
                logoUrl = data.aggCover
                nickname = data.userName
                userId = data.userId
                mainId = data.aggId
                viewCount = data.viewNum
                joinCount = data.joinNum
                description = data.aggDesc
                detailInfo = getAggDetailInfo(data)
            }
            is AggInfo -> {
                // Only the type and id are known, so the first pass finds the page incomplete and
                // requests its details.
                sourceType = toPageType(data.aggType)
                mainId = data.aggId
            }
        }
        // A count of 0 or null becomes null on the first pass but 0 once details have loaded. For
        // example, a duet with view_num 0 shows no count at first and 0 after the presenter
        // answers.
        val count = if ((viewCount ?: 0L) > 0L) viewCount else if (hasPaging) 0L else null
        val pageData = AggregatePageInfo(sourceType, logoUrl, title, nickname, userId, count, description, mainId, musicUrl, musicId, isCollected, targetUrl, subTitle)
        pageData.detail = detailInfo
        pageData.joinNum = joinCount
        postResult(pageData, pageInfo)
        // Only the first pass may request details, so an answer that is still incomplete cannot
        // loop into another request.
        if (!hasPaging && isPageInfoIncomplete(pageData)) {
            dispatchAction(pageData)
        }
        // The music download starts on both passes whenever a url and id are present.
        if (!musicUrl.isNullOrEmpty() && !musicId.isNullOrEmpty()) {
            postResult(true, musicAvailableEvent)
            loadMusicInfo(musicUrl, musicId)
        }
        if (sourceType == 2 && AccountManager.getInstance().isLikeMusicGuideShown()) {
            showLikeMusicGuide()
        }
        // Pending ids fire once, one second after details load. The user id triggers
        // updatePageInfo only when it equals the page owner; the video id is posted as a one-time
        // event. Both are cleared even when they did not match or were empty.
        if (hasPaging) {
            if (pendingUserId != null) {
                if (!pendingUserId.isNullOrEmpty() && pendingUserId == userId) Observable.just(1000)
                    .delay(1000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { updatePageInfo() }
                pendingUserId = null
            }
            if (pendingVideoId != null) {
                val videoId = pendingVideoId
                if (!videoId.isNullOrEmpty()) Observable.just(1000)
                    .delay(1000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { postResult(OneTimeEvent(videoId), vidEvent) }
                pendingVideoId = null
            }
        }
    }

    /**
     * Posts the owner's user id as a one-time event; a page without a user id posts nothing.
     */
    fun updatePageInfo() {
        val data = pageInfo.value ?: return
        data.userId?.let { postResult(OneTimeEvent(it), pageIdEvent) }
    }

    /**
     * Shows the guide and hides it after five seconds. The timer is stored so onCleared can cancel
     * it; a second call overwrites the stored timer without disposing the first.
     */
    private fun showLikeMusicGuide() {
        postResult(true, likeGuideEvent)
        disposable = Observable.just(5000)
            .delay(5000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hideLikeMusicGuide() }
    }

    /**
     * Called by the timer and by every collect tap. It sets the account's like-guide flag to false
     * and posts the hide.
     */
    private fun hideLikeMusicGuide() {
        AccountManager.getInstance().setLikeMusicGuide(false)
        postResult(false, likeGuideEvent)
    }

    /**
     * Chooses the details source by page type: the video presenter for topic (0) and duet (1), the
     * music presenter for collections (2), and the agg endpoint for 3, 4 and 7 with agg type 5, 6
     * and 7. Type 9 requests nothing.
     */
    private fun dispatchAction(data: AggregatePageInfo) {
        when (data.type) {
            0 -> {
                getVideoInteractor().onUnfollow(data.id)
            }
            1 -> {
                getVideoInteractor().onItemClick(data.id)
            }
            2 -> {
                getMusicInteractor().onMusicSelected(data.id)
            }
            3 -> {
                requestAggInfo(5, data.id)
            }
            4 -> {
                requestAggInfo(6, data.id)
            }
            7 -> {
                requestAggInfo(7, data.id)
            }
        }
    }

    /**
     * An empty id returns without a request. Results come back through updateAggPage with
     * hasPaging true.
     */
    private fun requestAggInfo(aggType: Int, aggId: String?) {
        if (aggId.isNullOrEmpty()) return
        val httpCallback = object : HttpUtils.HttpCallback<Any>(true) {
            override fun onError(_code: Int, _msg: String?) {
                super.onError(_code, _msg)
                // A network error while the device is online becomes a retry request of type 10001
                // unless shouldRetry(10001) is true. Any other failure posts the code and message
                // plus a network error event.
                if (CommonUtils.isNetworkError(_code) && AndroidUtils.isNetworkAvailable() && !shouldRetry(10001)) {
                    postResult(LoopRetryBean(10001), loopRetryData)
                } else {
                    postResult(Pair(_code, _msg), toastEvent)
                    postResult(OneTimeEvent(true), networkErrorEvent)
                }
            }

            override fun onSuccess(_msg: String?) {
                super.onSuccess(_msg)
                // A body that does not parse counts as error -100 with an empty message. A
                // non-zero code is passed to onError with the server message.
                val agg = JsonUtils.fromJson<AggResponse>(_msg, ResponseTypeToken().type)
                if (agg != null) {
                    if (agg.code == 0) {
                        updateAggPage(agg.data, true)
                    } else {
                        onError(agg.code, agg.message)
                    }
                } else {
                    onError(-100, "")
                }
            }

            override fun onHookError(resp: Response?): Boolean {
                return false
            }

        }
        // The agg type and id are appended to the query string without encoding.
        val url = HostUrls.getBaseUrl() + "lannetro/video/agg/info?agg_type=$aggType&agg_id=$aggId"
        HttpUtils.getInstance().get(url, httpCallback, HttpUtils.PRIORITY, false, false, null, false, 0)
    }

    /**
     * Inverse of the agg types used in dispatchAction: for example, 6 gives page type 4, which
     * requests with 6 again. Null or any other value gives 9.
     */
    private fun toPageType(aggType: Int?): Int {
        return when (aggType) {
            6 -> 4
            5 -> 3
            7 -> 7
            else -> 9
        }
    }

    /**
     * Type 5 takes the sticker detail, types 6 and 7 the MV detail, and anything else null.
     */
    private fun getAggDetailInfo(data: AggBean): Serializable? {
        return if (data.aggType == 5) {
            data.aggDetail?.chartletInfo
        } else if (data.aggType == 6 || data.aggType == 7) {
            data.aggDetail?.mvInfo
        } else {
            null
        }
    }

    /**
     * Share type handed to the video presenter; type 9 and any other code fall back to
     * VIDEO_SHARE.
     */
    private fun toTypeCode(type: Int): Int {
        return when (type) {
            0 -> ShareConfig.ACTIVITY_SHARE
            1 -> ShareConfig.DUET_SHARE
            2 -> ShareConfig.MUSIC_SHARE
            3 -> ShareConfig.AGG_SHARE_1
            4 -> ShareConfig.AGG_SHARE_2
            7 -> ShareConfig.AGG_SHARE_3
            else -> ShareConfig.VIDEO_SHARE
        }
    }

    // 有 id 但页面信息不全时，需要重新请求详情
    private fun isPageInfoIncomplete(pageInfo: AggregatePageInfo): Boolean {
        // A page without id cannot be fetched, so it never counts as incomplete. Otherwise a
        // missing title, cover, user name or user id, or a count of exactly 0, makes it
        // incomplete.
        if (pageInfo.id.isNullOrEmpty()) return false
        if (pageInfo.title.isNullOrEmpty()) return true
        if (pageInfo.cover.isNullOrEmpty()) return true
        if (pageInfo.userName.isNullOrEmpty()) return true
        if (pageInfo.viewCount == 0L) return true
        if (pageInfo.userId.isNullOrEmpty()) return true
        return false
    }

    /**
     * Invest and duet results re-enter updateAggPage with hasPaging true. Status for the join and
     * share-music types becomes a retry or an error toast, and count messages go to messageEvent.
     * Errors and the remaining callbacks are ignored.
     */
    private fun getVideoInteractor(): FeedEvents {
        val oldEvent = videoInteractor
        if (oldEvent != null) return oldEvent
        val vEvent = FollowSharePresenter(
            object : FeedEvents.FeedView {
                override fun showInvest(data: AfInvestInfo?) {
                    updateAggPage(data, true)
                }

                override fun showDuet(data: AfDuetInfo?) {
                    updateAggPage(data, true)
                }

                override fun onError(code: Int, message: String?) {

                }

                override fun onStatus(code: Int, message: String?, type: Int) {
                    if (type == REQUEST_TYPE_JOIN) {
                        if (CommonUtils.isNetworkError(code) && AndroidUtils.isNetworkAvailable() && !shouldRetry(type)) {
                            postResult(LoopRetryBean(type), loopRetryData)
                        } else {
                            postResult(Pair(code, message), toastEvent)
                            postResult(OneTimeEvent(true), networkErrorEvent)
                        }
                    } else if (type == REQUEST_TYPE_SHARE_MUSIC) {
                        if (CommonUtils.isNetworkError(code) && AndroidUtils.isNetworkAvailable() && !shouldRetry(type)) {
                            postResult(LoopRetryBean(type), loopRetryData)
                        } else {
                            postResult(Pair(code, message), toastEvent)
                            postResult(OneTimeEvent(true), networkErrorEvent)
                        }
                    }
                }

                override fun showFollow(time: String?) {
                }

                override fun showCount(message: String?, code: Int) {
                    postResult(Pair(code, message), messageEvent)
                }

                override fun showLoading(state: Boolean) {
                }

                override fun showVideos(video: MutableList<AfVideoInfo>?, byPaging: Boolean) {
                }

                override fun showGalas(ret: GalasInfo?) {
                }

            }
        )
        videoInteractor = vEvent
        return vEvent
    }

    /**
     * Created on first use and kept. It handles collect results, status codes, details and empty
     * answers for music pages.
     */
    private fun getMusicInteractor(): MusicCollectListener {
        val oldInteractor = musicInteractor
        if (oldInteractor != null) return oldInteractor
        val interactor = MusicCollectPresenter2(
            object : MusicCollectListener.MusicCollectView {
                // A code of 0 shows one of two hard-coded resource ids chosen by subscribed. Any
                // other code sets collected back to !subscribed, undoing the optimistic toggle,
                // and shows the network toast. A null result does nothing.
                override fun onResult(result: Result?, subscribed: Boolean) {
                    if (result != null) {
                        if (result.code == 0) {
                            if (subscribed) {
                                showToastRes(2131887107)
                            } else {
                                showToastRes(2131887109)
                            }
                        } else {
                            val data = pageInfo.value
                            if (data != null) {
                                data.collected = !subscribed
                                postResult(data, pageInfo)
                            }
                            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
                        }
                    }
                }

                override fun onStatus(code: Int, message: String?, type: Int) {
                    // Status 45 retries or errors like the video presenter; 89 only posts a toast;
                    // 90 also posts a false loginSuccessEvent.
                    if (type == 45) {
                        if (CommonUtils.isNetworkError(code) && AndroidUtils.isNetworkAvailable() && !shouldRetry(type)) {
                            postResult(LoopRetryBean(type), loopRetryData)
                        } else {
                            postResult(Pair(code, message), toastEvent)
                            postResult(OneTimeEvent(true), networkErrorEvent)
                        }
                    } else if (type == 89) {
                        postResult(Pair(code, message), toastEvent)
                    } else if (type == 90) {
                        postResult(false, loginSuccessEvent)
                        postResult(Pair(code, message), toastEvent)
                    }
                }

                override fun showMusicInfo(info: AfMusicColletInfo?) {
                    // Details re-enter the page flow and are also saved to the local music table.
                    updateAggPage(info, true)
                    saveMusicInfo(info)
                }

                override fun showTitle(musicId: String?) {
                }

                override fun showMessage(time: String?) {
                }

                override fun showCount(message: String?, code: Int) {
                    postResult(Pair(code, message), messageEvent)
                }

                override fun showLoading(state: Boolean) {
                }

                override fun onError(code: Int, message: String?) {
                }

                override fun showEmpty() {
                    // An empty answer is reported to the host as a failed login outcome.
                    postResult(false, loginSuccessEvent)
                }
            }
        )
        musicInteractor = interactor
        return interactor
    }

    /**
     * Declared after the methods; these are still initialized during construction, before any
     * method can run.
     */
    private val vidEvent = MutableLiveData<OneTimeEvent<String>>()
    /**
     * Carries the owner's user id when it matched pendingUserId.
     */
    private val pageIdEvent = MutableLiveData<OneTimeEvent<String>>()

    /**
     * Posted when a subscribe entry of the sheet is tapped while a network is available.
     */
    private val networkCheckEvent = MutableLiveData<Boolean>()

    // 登陆绑定的回调
    private class SubscribeDialogCallback(
        private val isBind: Boolean,
        private val model: AggregatePageViewModel
    ) : DialogListener {
        override fun onCancel() {

        }

        // In the plain login dialog, confirm posts a login request with source
        // third_music_subscribe and the bind-phone request code. In the bind-phone variant it
        // posts subscribeEvent. Cancel does nothing.
        override fun onConfirm() {
            if (!isBind) {
                model.postResult(Pair("third_music_subscribe", ShareConfig.REQUEST_CODE_BIND_PHONE), model.loginRequestEvent)
            } else {
                model.postResult(true, model.subscribeEvent)
            }
        }
    }

}
