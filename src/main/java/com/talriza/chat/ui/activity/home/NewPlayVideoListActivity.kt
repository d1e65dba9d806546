/*
 * Hosts a full-screen video list fragment obtained from IPopularProvider and keeps its paging in
 * step with other screens over EventBus. The companion start methods pack source, user, activity,
 * category and load-more extras into a single-top intent. initIntentData reads them into fields on
 * create and again in onNewIntent. Results arriving through the VideoListCallback methods are
 * posted as FeedRequest events. onEventMainThread receives FeedRequest events and either updates
 * hasMoreVideos or asks the presenter for another page, adjusting pageNumber. The activity
 * registers with EventBus in initArguments and unregisters in onDestroy.
 */
package com.talriza.chat.ui.activity.home

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import app.video.callback.VideoListCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.video.api.IPopularProvider
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.presenter.HottestLatestPresenter
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.utils.CommonUtils
import app.util2.NetworkUtils2
import de.greenrobot.event.EventBus
import app.data.model.FeedRequest
import app.base.page.BaseUploadActivity
import app.video.player.VideoListCallback as PopularVideoPage
import app.preload.VideoPreloadManager
import app.state2.ToggleState

class NewPlayVideoListActivity : BaseUploadActivity<VideoListCallback, HottestLatestPresenter>(),
    VideoListCallback {
    private var fromMe = false
    private var fromActivity: String? = null
    private var fromMusic = false
    private var fromDuet = false
    /**
     * Reapplied to the decor view in onWindowFocusChanged on one device model.
     */
    private var systemUiFlags = 0
    /**
     * The hosted list page. initArguments sets it, either newly created or restored, and finish
     * walks its videos.
     */
    private var videoListFragment: PopularVideoPage? = null
    private var videoExposureTag: String? = null
    /**
     * Zero means no list-derived value; getPageHashCode then falls back to the activity's own
     * hashCode.
     */
    private var videoListHash = 0
    private val logTag = "NewPlayVideoListAct"
    private var videosSource: String? = ""
    private var userIdForVideos: String? = ""
    private var activityIdForVideos: String? = ""
    private var categoryTypeForVideos: String? = ""
    /**
     * Whether further pages may be requested. It is set from the intent extras and later from
     * FeedRequest events.
     */
    private var hasMoreVideos = true
    /**
     * -1 means no type. startWithDetails also stores -1 for any non-positive type, so both sides
     * use the same marker.
     */
    private var videosType = -1
    /**
     * Current page. onEventMainThread advances, resets or steps it back, and onVideosLoaded
     * replaces it outright.
     */
    private var pageNumber = 1L
    /**
     * Each listener sees every touch before normal dispatch.
     */
    private val touchListeners = ArrayList<TouchListener>()

    override fun isSwipeBackAllowed() = true

    private fun initIntentData(intent: Intent) {
        // Any exception is logged, and fields already assigned before the throw keep their new
        // values.
        try {
            val resourcevideoId = intent.getStringExtra("resourecebvideoid")
            // A single resource id turns off loading more and keys the page hash to that id's
            // hashCode.
            if (!TextUtils.isEmpty(resourcevideoId)) {
                this.hasMoreVideos = false
                this.videoListHash = resourcevideoId?.hashCode() ?: 0
            } else {
                this.hasMoreVideos =
                    intent.getBooleanExtra("has_more_videoS", false)
                this.videosSource = intent.getStringExtra("source_for_videos")
                this.userIdForVideos = intent.getStringExtra("user_id_for_videos")
                this.activityIdForVideos =
                    intent.getStringExtra("activity_id_for_videos")
                this.videosType = intent.getIntExtra("id_for_videos_type", -1)
                val idList = intent.getStringArrayListExtra("resourecebvideolist")
                this.fromMe = intent.getBooleanExtra("resourecefromme", false)
                this.fromActivity = intent.getStringExtra("resourecefromactivity")
                this.fromMusic = intent.getBooleanExtra("resourecefrommusic", false)
                this.fromDuet = intent.getBooleanExtra("resourecefromduet", false)
                this.videoExposureTag = intent.getStringExtra("video_exposure_tag")
                this.categoryTypeForVideos = intent.getStringExtra("catagroy_type_for_videos")
                // computeVideoListHash dereferences the list with !!, so an intent without
                // "resourecebvideolist" throws here. The catch below logs it, and videoListHash
                // keeps its previous value.
                this.videoListHash = this.computeVideoListHash(idList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logTag.let { tag ->
                LogUtils.errorWithTag(tag, "initData with error: " + e.message)
            }
        }
    }

    override fun initArguments(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            LogUtils.reportBundle(savedInstanceState)
            // super.onCreate has already restored the saved fragments, so removing their state
            // here changes nothing: the restored fragment is taken up below, and a new one is
            // added only when the container holds none.
            savedInstanceState.remove("android:support:fragments")
        }
        // Matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        setTranslucentStatus(true)
        setSwipeBackEnable(false)
        setContentView(R.layout.activity_new_paly_video_list)
        val intent = intent
        // Extras must be read before the fragment is built, because pageHashCode comes from
        // videoListHash.
        initIntentData(intent)
        val restored = supportFragmentManager.findFragmentById(com.tornetra.common.R.id.container)
        // A fragment already present in the container after a restore is reused instead of being
        // replaced.
        if (restored == null) {
            // The fragment receives the full launch extras plus pageType (default 2) and
            // pageHashCode.
            var arguments = this.intent.extras
            if (arguments == null) {
                arguments = Bundle()
            }
            arguments.putInt("pageType", intent.getIntExtra("page_type", 2))
            arguments.putInt("pageHashCode", getPageHashCode())
            val fragment = ARouter.getInstance()
                .navigation(IPopularProvider::class.java).createFragment(arguments)
            supportFragmentManager.beginTransaction()
                .replace(com.tornetra.common.R.id.container, fragment as Fragment).commitNow()
            videoListFragment = fragment
        } else {
            // The safe cast yields null if the restored fragment is not a PopularVideoPage; finish
            // then skips its walk.
            videoListFragment = restored as? PopularVideoPage
        }
    }

    override fun createPresenter(): HottestLatestPresenter {
        return HottestLatestPresenter()
    }

    class AudioContextWrapper(base: Context) : ContextWrapper(base) {
        // The audio service is taken from the application context
        override fun getSystemService(name: String): Any? {
            return if (Context.AUDIO_SERVICE == name) applicationContext.getSystemService(name)
            else super.getSystemService(name)
        }
    }

    fun isFromMusic(): Boolean {
        return fromMusic
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Listeners only observe: the event is always passed on to super afterwards.
        for (touchListener in touchListeners) {
            touchListener.onTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        super.finish()
        VideoPreloadManager.getInstance().setUrlList(null)
        // For every video the page reports with a times count above 2, this posts a FeedRequest
        // carrying the source, user id, position and the video.
        videoListFragment?.forEachVideo { videoInfo, position, times ->
            if (times > 2) {
                EventBus.getDefault().post(FeedRequest(getVideosSource(this), getUserIdForVideos(this), position, videoInfo))
            }
        }
    }

    override fun onVideosLoaded(afVideoInfoInfo: List<AfVideoInfo>, refreshInfo: ToggleState) {
        // Only non-empty results with a visible ToggleState are published.
        if (afVideoInfoInfo.size > 0 && refreshInfo.visible) {
            // Example: 10 items give hasMore true, and 9 give false.
            val hasMore = afVideoInfoInfo.size > 9
            // pageNumber takes whatever CommonUtils.sortDraftsFirst returns for this list.
            this.pageNumber = CommonUtils.sortDraftsFirst(afVideoInfoInfo)
            val request = FeedRequest(
                videosSource,
                afVideoInfoInfo,
                hasMore,
                userIdForVideos
            )
            EventBus.getDefault().post(request)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // On a single-top relaunch the extras are read again, but the hosted fragment is not
        // recreated.
        initIntentData(intent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus && CommonUtils.hasNavigationBar(
                applicationContext
            )
        ) {
            val modelName = VshowApplication.osInfo?.modelNumber
            // The stored flags are reapplied only when focus is gained, a navigation bar exists
            // and the model name matches exactly.
            if (!TextUtils.isEmpty(modelName) && "itel A44" == modelName) {
                val decorView = window.decorView
                decorView.systemUiVisibility = systemUiFlags
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {}
    override fun initData(savedInstanceState: Bundle?) {}
    override fun onVideoAction(action: Int, msg: String, index: Int) {}
    override fun onVideosAppended(infolist: List<AfVideoInfo>, loadSuccess: Boolean) {
        // Appended pages are posted only when non-empty and loaded successfully. They are always
        // marked as having more and are keyed by activity id and type.
        if (!infolist.isEmpty()) {
            if (loadSuccess) {
                val request = FeedRequest(
                    videosSource,
                    infolist,
                    true,
                    activityIdForVideos,
                    videosType
                )
                EventBus.getDefault().post(request)
            }
        }
    }

    override fun onVideosRefreshed(infolist: List<AfVideoInfo>, loadSuccess: Boolean) {}


    private fun getPageHashCode(): Int {
        // Example: with videoListHash 0 the activity's own hashCode is used. Otherwise two screens
        // opened with the same first ten ids get the same page hash code.
        return if (videoListHash == 0) hashCode() else videoListHash
    }

    private fun computeVideoListHash(list: List<String>?): Int {
        // Example: 15 ids hash only the first 10, while 4 ids hash all 4. A null list throws
        // NullPointerException.
        return if (list!!.size <= 10) list.hashCode() else list.subList(
            0,
            10
        ).hashCode()
    }

    override fun getPageId(): Int {
        return 10
    }


    /**
     * EventBus delivers to this method on the main thread because of its onEventMainThread name.
     */
    fun onEventMainThread(event: FeedRequest?) {
        if (null != event) {
            // Status branch: each sub-branch copies event.isRefreshing into hasMoreVideos, except
            // when a non-empty tag does not match both the activity id and the type, which leaves
            // it unchanged.
            if (event.isTypeTwoFor(videosSource)) {
                "$videosSource send video data"
                if (!TextUtils.isEmpty(event.tag)) {
                    if (event.tag == activityIdForVideos && (event.count == videosType)) {
                        hasMoreVideos = event.isRefreshing
                    }
                } else if (TextUtils.equals(categoryTypeForVideos, event.extra)) {
                    hasMoreVideos = event.isRefreshing
                } else if (TextUtils.equals(userIdForVideos, event.userId)) {
                    hasMoreVideos = event.isRefreshing
                } else {
                    hasMoreVideos = event.isRefreshing
                }
            } else if (event.isMatchingCounted(videosSource, activityIdForVideos)
                && (event.count == videosType)
            ) {
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                    if (hasMoreVideos) {
                        pageNumber++
                        presenter!!.loadLatestVideos(
                            "",
                            activityIdForVideos,
                            videosType,
                            pageNumber.toInt(),
                            true
                        )
                        "onEventMainThread:EventVideoInfoList get next videos page $pageNumber"
                    }
                }
            } else if (event.isMatchingFlagged(videosSource, userIdForVideos)) {
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                    if (hasMoreVideos && TextUtils.equals(videosSource, "FollowListVideo")) {
                        pageNumber = 0
                        presenter!!.loadVideosPage(
                            pageNumber,
                            userIdForVideos,
                            ToggleState(true, pageNumber == 0L)
                        )
                        "onEventMainThread:EventVideoInfoList get next videos page $pageNumber"
                    }
                }
            } else {
                // Step-back branch: the page drops by one, and the ToggleState's second argument
                // is true only on reaching 0. Example: 1 becomes 0 with true, and 3 becomes 2 with
                // false.
                if (event.isMatchingUser(videosSource, userIdForVideos)) {
                    if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                        if (hasMoreVideos && TextUtils.equals(videosSource, "FollowListVideo")) {
                            pageNumber -= 1
                            presenter!!.loadVideosPage(pageNumber, userIdForVideos,
                                ToggleState(true, pageNumber == 0L)
                            )
                            "onEventMainThread:EventVideoInfoList get next videos page $pageNumber"
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Accessors used by the lambda in finish.
         */
        private fun getVideosSource(vlActivity: NewPlayVideoListActivity): String? {
            return vlActivity.videosSource
        }

        private fun getUserIdForVideos(vlActivity: NewPlayVideoListActivity): String? {
            return vlActivity.userIdForVideos
        }

        fun startWithDetails(
            context: Context?,
            afVideoInfo: AfVideoInfo?,
            videolist: ArrayList<String>?,
            isFromMe: Boolean,
            isFromMusic: Boolean,
            isFromActivity: String?,
            isFromDuet: Boolean,
            canloadmore: Boolean,
            mVideosSource: String?,
            mVideosUserId: String?,
            activityId: String?,
            videoType: Int
        ): Boolean {
            // Returns false only for a null context, after reporting it; otherwise it starts the
            // activity and returns true.
            if (context == null) {
                LogUtils.reportThrowable(Throwable("context is null"))
                return false
            }
            val intent = Intent(context, NewPlayVideoListActivity::class.java)
            intent.putExtra("resourecebvideo", afVideoInfo)
            intent.putStringArrayListExtra("resourecebvideolist", videolist)
            intent.putExtra("resourecefromme", isFromMe)
            intent.putExtra("resourecefrommusic", isFromMusic)
            intent.putExtra("resourecefromactivity", isFromActivity)
            intent.putExtra("resourecefromduet", isFromDuet)
            // SINGLE_TOP: if this activity is already on top, the intent is delivered to
            // onNewIntent instead of creating a new instance.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("has_more_videoS", canloadmore)
            intent.putExtra("source_for_videos", mVideosSource)
            intent.putExtra("user_id_for_videos", mVideosUserId)
            intent.putExtra("activity_id_for_videos", activityId)
            // A non-positive type is stored as -1, the same default initIntentData reads.
            intent.putExtra("id_for_videos_type", if (videoType > 0) videoType else -1)

            context.startActivity(intent)
            return true
        }

        fun startWithLoadMore(
            context: Context?,
            afVideoInfo: AfVideoInfo?,
            idList: ArrayList<String>?,
            mVideosSource: String?,
            canloadmore: Boolean
        ): Boolean {
            // Rejects a null context, a null video or an empty vid, reporting each case with the
            // same "context is null" message.
            if (context == null || afVideoInfo == null || TextUtils.isEmpty(afVideoInfo.vid)) {
                LogUtils.reportThrowable(Throwable("context is null"))
                return false
            }
            val intent = Intent(
                context, NewPlayVideoListActivity::class.java
            )
            intent.putExtra("resourecebvideo", afVideoInfo)
            intent.putStringArrayListExtra("resourecebvideolist", idList)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("has_more_videoS", true)
            intent.putExtra("source_for_videos", mVideosSource)

            // This later put overwrites the earlier true, so the flag ends as canloadmore.
            intent.putExtra("has_more_videoS", canloadmore)
            context.startActivity(intent)
            return true
        }

        /** The form the feed grids and ad links call: a source plus a category (or page) name. */
        @JvmStatic
        fun start(
            context: Context?,
            afVideoInfo: AfVideoInfo?,
            idList: ArrayList<String>?,
            mVideosSource: String?,
            catagroytype: String?
        ): Boolean = startWithCategory(context, afVideoInfo, idList, mVideosSource, catagroytype)

        /**
         * Same checks as startWithLoadMore, but it always allows loading more. It adds the
         * category, which onEventMainThread compares with event.extra.
         */
        fun startWithCategory(
            context: Context?,
            afVideoInfo: AfVideoInfo?,
            idList: ArrayList<String>?,
            mVideosSource: String?,
            catagroytype: String?
        ): Boolean {
            if (context == null || afVideoInfo == null || TextUtils.isEmpty(afVideoInfo.vid)) {
                LogUtils.reportThrowable(Throwable("context is null"))
                return false
            }
            val intent = Intent(
                context, NewPlayVideoListActivity::class.java
            )
            intent.putExtra("resourecebvideo", afVideoInfo)
            intent.putStringArrayListExtra("resourecebvideolist", idList)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("has_more_videoS", true)
            intent.putExtra("source_for_videos", mVideosSource)
            intent.putExtra("catagroy_type_for_videos", catagroytype)

            context.startActivity(intent)
            return true
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping at attach time routes every audio service lookup made through this activity's
        // context to the application context.
        super.attachBaseContext(AudioContextWrapper(newBase))
    }

    /**
     * Observer for raw touch events, called from dispatchTouchEvent before the normal dispatch.
     */
    interface TouchListener {
        fun onTouchEvent(event: MotionEvent)
    }
}
