/*
 * Hosts the app's main screen: a swipeable parent pager whose first page is a MainTabFragment,
 * which this activity feeds with presenter results, activity results, new intents and tab
 * requests. Whether the pager may swipe to a right page is worked out again by updatePagerState
 * each time the user state, lock flag, touch lock or reported home and main positions change.
 * Outside debug builds, image changes in MediaStore are watched on a background thread, and the
 * newest image is handed to the fragment when it changes. Shared videos and pictures are routed to
 * the crop or MV screens, pager flags survive through the instance-state bundle, and onDestroy
 * tears down the observers, thread and many singletons.
 */
package com.talriza.chat.main.tab

import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Parcelable
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.page.BaseUploadActivity
import app.base.page.ComeFromTracker
import app.data.model.HashtagTouchState
import app.data.model.PageResetEvent
import app.data.model.ShareInfoEvent
import model.UpdateDialogEvent
import app.feed4.ExposureBatch
import app.preload.VideoPreloadManager
import app.recorder.RecorderShortcutHelper
import app.stack.ActivityStack
import stats.PageChangeEvent
import app.util2.AndroidUtils
import app.util2.ToastUtils2
import app.video.detail.PermissionViewModel
import app.videolist.AfVideoListListener
import com.galviza.utils.JSONSupportImpl
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.BaseDialogFragment
import com.tn.lib.widget.dialog.DialogListener
import com.transsion.updatesdk.UpdateVersionDialog
import com.talriza.chat.DebugFlags
import com.talriza.chat.R
import com.talriza.chat.RequestManager
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.score.internal.ScoreContext
import com.talriza.chat.base.score.internal.ScoreListener
import com.talriza.chat.base.score.internal.ScoreManager
import com.talriza.chat.base.glide.GlideMemoryHelper
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.camera.common.faceunity.FilterEnum
import com.talriza.chat.camera.mvlist.MvListActivity
import com.talriza.chat.camera.recorder.activity.crop.SpeedVideoCropActivity
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.recorder.activity.record.photo.RecordPhotoHelper
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.common.media.MediaLoader
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.config.CommonConfigManager
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.LotteryManager
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.discover.tab.TabHomeManager
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.location.LocationManager
import com.talriza.chat.main.tab.notification.NoticePermissionUtils
import com.talriza.chat.main.tab.protocol.impl.MainPresenter
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.me.setting.settings.cache.ui.VsSpaceActivity
import com.talriza.chat.media.MediaCacheManager
import com.talriza.chat.media.VsMediaPlayer
import com.talriza.chat.message.Router
import com.talriza.chat.room.ad.AdConfigHelper
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.webview.WebResourceCache
import com.talriza.chat.widget.NParentViewPager
import de.greenrobot.event.EventBus
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import login3.OneTimeEvent
import lifecycle.ActivityLifecycleListener

class MainTabActivity :
    BaseUploadActivity<AfVideoListListener, MainPresenter>(), AfVideoListListener {

    /**
     * The parent pager, bound in initView; every method reaches it through a null check, so calls
     * made before binding or after teardown do nothing.
     */
    private var parentPager: NParentViewPager? = null
    /**
     * Built lazily by createPresenter, so the base class and every MainTabFragment made here share
     * one presenter.
     */
    private var mainPresenter: MainPresenter? = null

    private var pagerAdapter: PagerAdapter? = null

    /**
     * Home-feed position reported through setHomePosition; updatePagerState allows the right page
     * only while this is 2.
     */
    private var homeLastPosition = 0
    /**
     * Main-tab position reported through setMainPosition; updatePagerState allows the right page
     * only while this is 0.
     */
    private var mainLastPosition = 0

    //是否禁用ui交互
    private var disableViewPager = false

    /**
     * Set in onSaveInstanceState and cleared in onRestoreInstanceState; while it is true,
     * releaseResources leaves ActivityStack alone because the activity is expected to come back.
     */
    private var instanceSaved = false

    //是否右侧登录入口
    private var hasRightUserInfo = false

    //屏幕宽度
    private var screenWidth = 0

    /**
     * Its requestState LiveData drives the runtime permission prompts, and
     * onRequestPermissionsResult reports the outcome back to it.
     */
    private var viewModel: PermissionViewModel? = null
    /**
     * The single page of the pager; it is taken from the fragment manager when one is already
     * attached, or otherwise created.
     */
    private var mainFragment: MainTabFragment? = null
    /**
     * Backing list for the pager adapter; setupPager appends mainFragment, and the adapter's count
     * and items come straight from here.
     */
    private var fragments = ArrayList<Fragment>()
    /**
     * Registered in onStart and unregistered in onStop, so it is active only while the activity is
     * visible.
     */
    private val callbackHelper = DeferredDeepLinkTracker()
    /**
     * The storage-space dialog currently shown, if any, so it can be dismissed before a new one
     * appears or when the update dialog shows.
     */
    private var spaceDialog: BaseDialogFragment? = null

    /*Single event*/
    private val spaceDialogObserver = Observer<OneTimeEvent<Boolean>> { it -> showSpaceDialog(it) }
    // A rating prompt that ScoreManager allows shows over the main screen.
    private val scoreListener = ScoreListener { type -> runOnUiThread { ScoreContext(this).handleScore(type) } }

    // Media projection columns
    private val mediaProjection = arrayOf(
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.TITLE,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.DATE_ADDED,
        MediaStore.MediaColumns.SIZE
    )

    /**
     * Removes itself on the first global layout pass after initView adds it, so it runs once and
     * does nothing else.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { removeLayoutListener() }
    /**
     * Touches that arrive before lastTouchTime + touchIntervalMs are swallowed in
     * dispatchTouchEvent; starting at creation time, this blocks touches for the first second.
     */
    private var lastTouchTime = SystemClock.elapsedRealtime()
    private var touchIntervalMs = 1000L
    /**
     * Pointer ids tracked in onTouchEvent; -1 means no finger is tracked in that slot.
     */
    private var primaryPointerId = -1
    private var secondaryPointerId = -1
    /**
     * Mirrors the last HashtagTouchState; while it is true, updatePagerState keeps the pager from
     * intercepting or scrolling.
     */
    private var touchLocked = false

    /**
     * The content URI is not stored; every change, whichever URI it comes from, starts a fresh
     * scan for the newest image.
     */
    inner class MediaContentObserver(contentUri: Uri, handler: Handler?) :
        ContentObserver(handler) {
        /**
         * Runs on the screenshot HandlerThread, because both observers are built with
         * screenshotHandler.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            scanLatestScreenshot()
        }
    }

    /**
     * Both observers exist only outside debug builds; onDestroy unregisters them under the same
     * flag.
     */
    private var internalImageObserver: ContentObserver? = null
    private var externalImageObserver: ContentObserver? = null
    /**
     * Background looper for the observer callbacks and the delayed media query, started in
     * onBaseCreate and quit in onDestroy.
     */
    private var screenshotThread: HandlerThread? = null
    private var screenshotHandler: Handler? = null

    /**
     * 锁定主界面区域
     */
    fun lockPager() {
        // The flag makes updatePagerState keep the pager pinned to page 0 from now on, and
        // restoreState also brings it back after recreation.
        disableViewPager = true
        parentPager?.setInterceptEnable(false)
        parentPager?.setScrollable(false)
    }

    /**
     * 点击事件拦截间隔(只对本页生效)
     */
    fun setTouchIntervalMs(intervalMs: Long) {
        touchIntervalMs = intervalMs
        // Restarting the clock here blocks touches from now until intervalMs has passed. For
        // example, a call with 500 at elapsed time 10000 swallows every touch before 10500.
        lastTouchTime = SystemClock.elapsedRealtime()
    }

    /**
     * The next popup (contacts permission) may show only after this time.
     */
    private var nextShowTime = 0L

    /**
     * Uses elapsedRealtime, so changing the wall clock cannot shorten or stretch the wait.
     */
    fun isShowNext(): Boolean = SystemClock.elapsedRealtime() >= nextShowTime

    fun delayShowNext(delayMs: Long) {
        nextShowTime = SystemClock.elapsedRealtime() + delayMs
    }

    /**
     * Returns true only when a logged-in user makes the right page available and the pager exists;
     * it does not check the flags that updatePagerState applies.
     */
    fun goToRightPage(): Boolean {
        return if (hasRightUserInfo && parentPager != null) {
            parentPager?.setCurrentItem(1)
            true
        } else {
            false
        }
    }

    override fun isSwipeBackAllowed(): Boolean = false

    /**
     * Returning true consumes the event, so no view in the window sees it while the interval is
     * running.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastTouchTime < touchIntervalMs) {
            LogUtils.debugWithTag(TAG, "interceptTouchEvent  ev?.action:${ev?.action}")
            return true
        }
        // Setting the time to 0 means every later event passes the check until setTouchIntervalMs
        // sets a new start time.
        lastTouchTime = 0L
        if (mainFragment?.isAdded == true) {
            mainFragment?.hideGuide()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        super.finish()
        FilterEnum.destroy()
        UploadDraftManager.reset();
    }

    /**
     * True only on pager page 0 while the fragment reports tab type 2 or 3. A null pager gives
     * false, not null.
     */
    fun isOnFirstTab(): Boolean? {
        return parentPager != null &&
                parentPager?.currentItem == 0 &&
                (mainFragment?.getCurrentTabType() == 3 ||
                        mainFragment?.getCurrentTabType() == 2)
    }

    /**
     * Each position report re-runs the right-page rule at once.
     */
    fun setHomePosition(position: Int) {
        homeLastPosition = position
        updatePagerState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Makes sure a fragment exists to receive the result, even if setupPager has not run yet;
        // a fragment made here is not added to the pager list.
        if (mainFragment == null) {
            mainFragment = MainTabFragment(this, createPresenter())
        }
        mainFragment?.onActivityResultHandled(requestCode, resultCode, data)

        // Results for request 529 hand control to NoticePermissionUtils, which re-checks the
        // notification permission.
        if (requestCode == 529) {
            NoticePermissionUtils.allowNoticePermissionIfEnabled()
        }
    }

    override fun onBackPressedSupport() {
        // On the home page, MainTabFragment decides what back does; on any other page, back
        // returns to page 0. With no pager, back does nothing.
        if (parentPager != null && parentPager?.currentItem == 0) {
            mainFragment?.handleBackPress(this)
        } else if (parentPager != null) {
            parentPager?.currentItem = 0;
        }

    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // A saved bundle means recreation, so the sync, upgrade check, share handling and
        // warm-start ad are skipped, and only the pager flags are read back.
        if (savedInstanceState != null) {
            LogUtils.reportBundle(savedInstanceState)
            // Drops the support library's saved-fragment entry from the bundle before the flags
            // are read from it.
            savedInstanceState.remove("android:support:fragments")
            restoreState(savedInstanceState)
        } else {
            initRequestManager()

            // A share or launch intent that is handled here replaces the warm-start ad check.
            val handled = handleSendIntent(intent)
            if (!handled) {
                AdConfigHelper.getInstance().checkStartAdWarmStart(this)
            }
        }

        // 禁用掉侧滑返回能力
        setSwipeBackEnable(false)
        EventBus.getDefault().register(this)

        screenWidth = AndroidUtils.getScreenWidth(this)

        // The thread must be started before its looper is read for the handler.
        screenshotThread = HandlerThread("Screenshot_Observer").also { it.start() }
        screenshotHandler = Handler(screenshotThread!!.looper)
        // Debug builds register no image observers; scanLatestScreenshot returns early in debug as
        // well.
        if (!DebugFlags.DEBUG) {
            internalImageObserver = MediaContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                screenshotHandler
            )
            externalImageObserver = MediaContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                screenshotHandler
            )
            this.contentResolver.registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                false, internalImageObserver as MediaContentObserver
            )
            this.contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, externalImageObserver as MediaContentObserver
            )
        }

        // window attr
        setupWindow()

        //获取系统语言
        val locale = this@MainTabActivity.resources.configuration.locales[0]
        // Reading locales[0] requires API 24 or higher. The language and the full tag are copied
        // into the shared OS info, and updateJsonText refreshes its serialized form.
        val language = locale.language
        val osInfo = VshowApplication.osInfo
        VshowApplication.cachedValue = language
        osInfo.setLanguage(language)
        osInfo.setLocale(locale.toLanguageTag())
        osInfo.updateJsonText()

        //首次进app检测一次截屏
        scanLatestScreenshot()

        // The observer is tied to this activity's lifecycle, yet onDestroy also removes it by
        // hand.
        VsSpaceManager.getInstance().getShowSpaceDialog().observe(this, spaceDialogObserver)
        VsSpaceManager.getInstance().initialize()
        ScoreManager.getInstance().addListener(scoreListener)
        //全局权限申请, 在这里注册liveData的回调处理
        viewModel = ViewModelProvider(this)[PermissionViewModel::class.java].apply {
            requestState.observe(this@MainTabActivity) {
                it?.let { permissions ->
                    requestPermissions(permissions)
                }
            }
        }
        //1.初始化通讯录
        //联系人权限放到首页延迟执行
        lifecycleScope.launch {
            // The contact call runs 4 seconds after creation on lifecycleScope, so it is cancelled
            // if the activity is destroyed first. A missing user gives a null id.
            delay(4000)
            FriendContactProvider.getInstance().onContactRemoved(CacheManager.getInstance().userInfo?.userId)
        }
        LocationManager.getInstance().attach(this).onFirstLaunch(1)
    }

    /**
     * 滑动到首页
     */
    fun resetPagerToHome() {
        // Does nothing when the pager is missing or already on page 0, so no redundant page change
        // is fired.
        if (this.parentPager != null && this.parentPager?.currentItem != 0) {
            this.parentPager?.currentItem = 0
        }
    }

    override fun setupPager(savedInstanceState: Bundle?) {
        parentPager?.setScrollable(true)
        parentPager?.setVisibility(View.VISIBLE)
        // After recreation the fragment manager may already hold a MainTabFragment; reusing it
        // avoids a second copy.
        supportFragmentManager.fragments?.run {
            for (fragment in this) {
                if (fragment is MainTabFragment) {
                    mainFragment = fragment
                }
            }
        }
        if (mainFragment == null) {
            mainFragment = MainTabFragment(this, createPresenter())
        }
        // Every call appends, so the page count grows by one each time setupPager runs.
        fragments.add(mainFragment!!)
        if (pagerAdapter == null) {
            pagerAdapter =
                object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    override fun getCount(): Int = fragments.size
                    override fun getItem(position: Int): Fragment = fragments[position]
                }
        }
        // With one fragment this gives 0; ViewPager raises any value below 1 to 1.
        parentPager?.offscreenPageLimit = fragments.size - 1
        parentPager?.adapter = pagerAdapter
        parentPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Leaving page 0 pauses the fragment's current content, hides it from the user,
            // announces the change over EventBus and stops the pager from intercepting. Coming
            // back resumes the content.
            override fun onPageSelected(position: Int) {
                val fragment = mainFragment ?: return
                when (position) {
                    0 -> {
                        fragment.resumeCurrent()
                    }
                    else -> {
                        fragment.pauseCurrent()
                        // 非首页,发送PageChangeEvent事件
                        fragment.setUserVisibleHint(false)
                        EventBus.getDefault().post(PageChangeEvent())
                        parentPager?.run {
                            setInterceptEnable(false)
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    // A drag start posts PageResetEvent so listeners can reset their state.
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        postScrollEvent()
                    }
                    // At rest, scrollX should equal screenWidth × position. For example, with a
                    // width of 1080 on page 1 it should be 1080; a value of 540 posts a snap to
                    // page 1 after 3 ms. A scrollX of 0 is never corrected.
                    ViewPager.SCROLL_STATE_IDLE -> {
                        val position = parentPager?.currentItem ?: 0
                        val scroll = parentPager?.scrollX ?: 0
                        val screenWidth = screenWidth
                        //pager发生了未滚到正确位置
                        if (scroll != screenWidth * position && scroll > 0) {
                            parentPager?.postDelayed(
                                { scrollToPosition(position) }, 3
                            )
                        }
                    }
                }
            }

            // Snaps without animation, so no new scroll cycle begins.
            private fun scrollToPosition(position: Int) {
                val pager = parentPager
                pager?.run {
                    pager.setCurrentItem(position, false)
                }
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        parentPager = findViewById(R.id.main_container)

        parentPager?.run {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    /**
     * Lazy and memoized, so repeated calls return the same presenter instance.
     */
    override fun createPresenter(): MainPresenter {
        if (mainPresenter == null) mainPresenter = MainPresenter()
        return mainPresenter!!
    }

    fun scanLatestScreenshot() {
        // Scanning never runs in debug builds, matching the observers that are only registered
        // outside debug.
        if (DebugFlags.DEBUG) return
        // A new loader is built for each scan and asked for a single result. Its type and count
        // settings are passed through unchanged.
        val mediaModuleStore = MediaLoader(
            this.applicationContext,
            JSONSupportImpl()
        )
        mediaModuleStore.setMediaType(2)
        mediaModuleStore.setCount(1)
        // Ensures only the first non-empty result of this scan is reported, even if the listener
        // fires more than once.
        var isCancel = false
        // The query runs after a 1-second delay on the background handler; once onDestroy has
        // nulled the handler, nothing is posted.
        screenshotHandler?.postDelayed({
            mediaModuleStore.queryImages(object : MediaLoader.ModuleQueryListener {
                override fun onQueryFinish(moduleList: List<MediaInfo>) {
                    if (!isCancel) {
                        if (moduleList.isNotEmpty()) {
                            isCancel = true
                            onScreenshotDetected("", 0L, moduleList[0])
                        }
                    }
                    // Marks the loader finished after each result, empty or not, and ignores any
                    // failure while doing so.
                    try {
                        mediaModuleStore.setFinished(true)
                    } catch (_: Exception) {
                    }
                }
            })
            mediaModuleStore.startQuery()
        }, 1_000)
    }

    /**
     * The fragment is refreshed only when the new media differs from the application's stored
     * media by MediaInfo equality, so repeated scans of the same image cause no refresh.
     */
    private fun onScreenshotDetected(path: String, size: Long, media: MediaInfo) {
        LogUtils.debugWithTag(TAG, "$path $size")
        val vsApp = VshowApplication.getInstance()
        val isChanged = vsApp.mediaInfo != media
        vsApp.mediaInfo = media
        if (isChanged) mainFragment?.refreshLatestMedia()
    }

    /**
     * Reconnecting to the network fetches the common config again.
     */
    override fun onConnectivityAvailable() {
        CommonConfigManager.fetchCommonConfig()
    }

    /**
     * The presenter callbacks below are forwarded to MainTabFragment; null lists are dropped
     * before they reach it.
     */
    override fun onError(httpCode: Int, errMessage: String) {
        mainFragment?.onError(httpCode, errMessage)
    }

    override fun onObjectsLoaded(arrayList: java.util.ArrayList<Any>?) {
        if (arrayList != null) {
            mainFragment?.onObjectsLoaded(arrayList)
        }
    }

    override fun onVideosLoaded(videoList: List<AfVideoInfo>?) {
        if (videoList != null) {
            mainFragment?.onVideosLoaded(videoList)
        }
    }

    fun onPageReselected() {}
    fun getRouter(): Router? {
        return mainFragment?.getRouter()
    }

    fun refreshMainFragment() {
        this.mainFragment?.setTabVisible(false)
    }

    fun selectMainTab(tab: Int) {
        this.mainFragment?.changeTabBackground(tab)
    }

    /**
     * False when no fragment exists; otherwise the fragment's own pager lock decides.
     */
    fun isFragmentLocked(): Boolean {
        return if (mainFragment != null) {
            mainFragment!!.isPagerLocked()
        } else {
            false
        }
    }

    /**
     * The activity holder that the base class attaches is a PhotoEditActivityObserver.
     */
    override fun buildActivityHolder(): ActivityLifecycleListener =
        PhotoEditActivityObserver()

    override fun excludeReceiver(): Boolean = true


    override fun layoutInflate(): Int = R.layout.vs_main_layout

    override fun isMain(): Boolean = true

    override fun isDarkStatusBar(): Boolean = true

    /**
     * Runs only on a fresh create: a start sync, an upgrade check and a permanent check, in that
     * order.
     */
    private fun initRequestManager() {
        // 启动同步接口
        RequestManager.getInstance().doSync()
        // 检测是否升级
        RequestManager.getInstance().checkUpgrade()

        RequestManager.getInstance().checkPermanent()
    }

    /**
     * Called from onDestroy. Saves user and lottery data before clearing caches, then releases
     * players, preloading, composition and web cache.
     */
    private fun releaseResources() {
        VsMediaPlayer.getInstance(applicationContext).reset(applicationContext)
        AndroidUtils.abandonAudioFocus()
        EventBus.getDefault().unregister(this)

        val cacheManager = CacheManager.getInstance()
        cacheManager.saveUserInfo()
        cacheManager.clearVideoCache()
        cacheManager.clearKeyValues()

        LotteryManager.getInstance().saveDataToDisk(applicationContext)
        if (applicationContext != null) {
            GlideMemoryHelper.clearMemory(applicationContext, true)
        }
        ToastUtils2.getInstance().cancel()

        MediaCacheManager.getInstance().release()
        VideoComposer.getInstance().reset()
        // activity信息固化
        if (!instanceSaved) {
            ActivityStack.getInstance().destroy()
        }

        WebResourceCache.getInstance().clear()

        VideoPreloadManager.getInstance().release()

        RecorderShortcutHelper.getInstance().releaseReceiver(applicationContext)
    }

    private fun postScrollEvent() {
        EventBus.getDefault().post(PageResetEvent())
    }

    /**
     * Returns true when the intent was taken over, which onBaseCreate uses to skip the warm-start
     * ad. The launch-type extra is checked first for 3 (MV list), then for 2 (crop with a URI),
     * then for ACTION_SEND with a video MIME type.
     */
    private fun handleSendIntent(intent: Intent?): Boolean {
        // A picture shared through SystemImageUI opens the MV list with the preset MV and the picture.
        if (intent?.getIntExtra("intent_launch_type", -1) == 3) {
            MvListActivity.start(this, intent.getStringExtra("camera_from"), intent.getStringExtra("key_camera_mv_id"),
                intent.getStringExtra("key_default_image"), ComeFrom.SYSTEM_ALBUM)
            return true
        }
        // A video opened from another app comes from its player's album button to the trim screen.
        if (intent?.getIntExtra("intent_launch_type", -1) == 2) {
            // Launch type 2 without a URI falls through to the ACTION_SEND check.
            intent.getParcelableExtra<Uri>("intent_data_url")?.let {
                openSpeedVideoCrop(it.toString(), AfUploadVideoInfo(), ComeFrom.SYSTEM_ALBUM)
                return true
            }
        }
        val action = intent?.action ?: return false
        val type = intent.type ?: return false
        if (TextUtils.equals(action, Intent.ACTION_SEND)) {
            if (type.startsWith("video/")) {
                // handle raw video
                val parcelable = intent.getParcelableExtra<Parcelable?>(Intent.EXTRA_STREAM)
                // A video send counts as handled even when EXTRA_STREAM is not a Uri and nothing
                // opens.
                if (parcelable is Uri) {
                    openSpeedVideoCrop(parcelable.toString(), AfUploadVideoInfo(), ComeFrom.SYSTEM_ALBUM)
                }
                return true
            }
        }
        return false
    }

    /**
     * While a hashtag is being touched, the parent pager stops intercepting and scrolling, so the
     * hashtag keeps the gesture. The lock is stored for updatePagerState as well.
     */
    fun onEventMainThread(hashtagTouchState: HashtagTouchState?) {
        hashtagTouchState?.run {
            touchLocked = this.hashtagTouch
            parentPager?.setInterceptEnable(!touchLocked)
            parentPager?.setScrollable(!touchLocked)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // The handled result is ignored here; the fragment sees every new intent, including
            // null.
            handleSendIntent(it)
        }

        mainFragment?.onNewIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // LocationManager gets the result only when the view model exists, while
        // NoticePermissionUtils always gets it.
        viewModel?.apply {
            postPermissionResult(requestCode, permissions, grantResults)
            LocationManager.getInstance()
                .onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        NoticePermissionUtils.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mainFragment?.onRestoreState(savedInstanceState)
        restoreState(savedInstanceState)
        // A restore means the earlier save did not end in destruction, so releaseResources may
        // destroy ActivityStack again.
        instanceSaved = false
    }

    override fun onResume() {
        super.onResume()

        // Resets whichever player instance the activity-level peek returns, if one is present.
        VsMediaPlayer.peekActivityInstance()?.reset(applicationContext)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
        instanceSaved = true
    }

    override fun onStart() {
        super.onStart()
        callbackHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        callbackHelper.unregister()
    }

    /**
     * Tracks up to two pointers only for logging; ACTION_POINTER_DOWN is consumed without passing
     * to the base class.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                primaryPointerId = event.getPointerId(0)
                LogUtils.debugWithTag(TAG, "Primary pointer ID == [$primaryPointerId]")
            }
            MotionEvent.ACTION_UP -> {
                primaryPointerId = -1
            }
            MotionEvent.ACTION_MOVE -> {
                if (primaryPointerId > -1 && secondaryPointerId > -1) {
                    LogUtils.debugWithTag(TAG, "Two-point touch...")
                } else {
                    LogUtils.debugWithTag(TAG, "One-point touch...")
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                secondaryPointerId = event.getPointerId(event.actionIndex)
                LogUtils.debugWithTag(TAG, "Secondary pointer ID == [$secondaryPointerId]")
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // 主手指抬起时由第二手指接替
                if (event.getPointerId(event.actionIndex) == primaryPointerId) {
                    primaryPointerId = secondaryPointerId
                }
                secondaryPointerId = -1
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        ScoreManager.getInstance().removeListener(scoreListener)

        releaseResources()

        FilterEnum.destroy()

        UploadDraftManager.reset()

        EventBus.getDefault().unregister(this)
        if (!DebugFlags.DEBUG) {
            internalImageObserver?.let { this.contentResolver.unregisterContentObserver(it) }
            externalImageObserver?.let { this.contentResolver.unregisterContentObserver(it) }
            internalImageObserver = null
            externalImageObserver = null
        }
        this.mainFragment = null
        // The looper is quit first, then pending scans are dropped and both references are nulled,
        // so later scanLatestScreenshot calls post nothing.
        screenshotHandler?.run {
            screenshotThread?.quit()
            removeCallbacksAndMessages(null)
            screenshotHandler = null
            screenshotThread = null
        }
        releaseViews()

        RecordVideoFragment.resetMoreMenuSetting()
        RecordPhotoHelper.getInstance()?.cancelTimeout()

        // Also stops the space dialog from showing after destruction, on top of the
        // lifecycle-bound removal.
        VsSpaceManager.getInstance().getShowSpaceDialog().removeObserver(spaceDialogObserver)
        LocationManager.getInstance().reset()
        TabHomeManager.getInstance().dismissNearbyGuide()
    }

    /**
     * A null bundle resets every flag to its default of false or 0. For disableViewPager, the
     * KEY_SAVE_DISABLE_VP assignment comes last and sets the result.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        hasRightUserInfo = savedInstanceState?.getBoolean(KEY_SAVE_RIGHT_USER_INFO) ?: false
        disableViewPager =
            savedInstanceState?.getBoolean(KEY_SAVE_RIGHT_USER_INFO) ?: false
        homeLastPosition =
            savedInstanceState?.getInt(KEY_SAVE_HOME_LAST_POSITION) ?: 0
        mainLastPosition =
            savedInstanceState?.getInt(KEY_SAVE_MAIN_LAST_POSITION) ?: 0
        disableViewPager =
            savedInstanceState?.getBoolean(KEY_SAVE_DISABLE_VP) ?: false
    }

    /**
     * Writes the four values that restoreState reads back, under the same keys.
     */
    private fun saveState(outState: Bundle) {
        outState.putBoolean(KEY_SAVE_RIGHT_USER_INFO, hasRightUserInfo)
        outState.putInt(KEY_SAVE_HOME_LAST_POSITION, homeLastPosition)
        outState.putInt(KEY_SAVE_MAIN_LAST_POSITION, mainLastPosition)
        outState.putBoolean(KEY_SAVE_DISABLE_VP, disableViewPager)
    }



    /**
     * Ignored while the pager is locked or the activity is not resumed. Otherwise, a non-empty
     * userId enables the right page and the pager rule is applied again.
     */
    fun onEventMainThread(userInfo: AfUserInfo?) {
        if (!disableViewPager) {
            if (!isActivityResumed()) return
            hasRightUserInfo = userInfo != null && !TextUtils.isEmpty(userInfo.userId)
            updatePagerState()
        }
    }

    fun setMainPosition(position: Int) {
        mainLastPosition = position
        updatePagerState()
    }

    fun setFragmentHideType(hideType: Int?) {
        mainFragment?.setPopularBackground(hideType)
    }

    /**
     * HomeAbFragment switched the home page to the popular feed: the pager's right-page rule depends on the feed in
     * view, so it is evaluated again.
     */
    fun onPopularShown() {
        updatePagerState()
    }

    /**
     * HomeAbFragment's loading view is gone; [hideType] says which page hid it. The bar takes the home page's style again.
     */
    fun onLoadingHidden(hideType: Int) {
        setFragmentHideType(hideType)
    }

    /**
     * The record page of the camera tab opened its sticker panel: the tab's guide bubble goes away, as it does on a touch.
     */
    fun onStickerSelViewShown() {
        if (mainFragment?.isAdded == true) {
            mainFragment?.hideGuide()
        }
    }

    /**
     * PermissionBannerHelper (the recorder's permission overlay): the permissions, storage among them, are granted. The
     * latest screenshot is looked up again, as the first-launch scan may have run without storage access.
     */
    fun onPermissionGranted() {
        scanLatestScreenshot()
    }

    fun setFragmentMode(mode: Int) {
        mainFragment?.updateCornerIcon(mode)
    }

    /**
     * Pins the pager to page 0 when it is locked or has no right page. Otherwise, swiping is
     * allowed only for main position 0 and home position 2 without a touch lock, and interception
     * is also off while on page 1. For example, home position 1 disables both and jumps to page 0
     * without animation.
     */
    private fun updatePagerState() {
        val pager = parentPager ?: return
        if (disableViewPager || !hasRightUserInfo) {
            pager.setInterceptEnable(false)
            pager.setScrollable(false)
            if (pager.scaleX != 0.0f) {
                pager.scrollTo(0, 0)
            }
            if (pager.currentItem != 0) {
                pager.setCurrentItem(0, false)
            }
        } else {
            pager.setInterceptEnable(mainLastPosition == 0 && homeLastPosition == 2 && pager.currentItem != 1 && !touchLocked)
            pager.setScrollable(mainLastPosition == 0 && homeLastPosition == 2 && !touchLocked)
            if ((mainLastPosition != 0 || homeLastPosition != 2) && pager.currentItem != 0) {
                if (pager.scaleX != 0.0f) {
                    pager.scrollTo(0, 0)
                }
                pager.setCurrentItem(0, false)
            }
        }
    }

    fun onEventMainThread(videoUpload: EventBeanUploadVideo?) {
        handleUploadVideo(videoUpload, null)
    }

    /**
     * Any share-info event returns the pager to page 0 without animation.
     */
    fun onEventMainThread(shareInfoEvent: ShareInfoEvent?) {
        parentPager?.setCurrentItem(0, false)
    }

    /**
     * While the update dialog is visible, an open space dialog is dismissed so the two do not
     * overlap; any failure to dismiss is ignored.
     */
    fun onEventMainThread(updateDialogEvent: UpdateDialogEvent?) {
        if (UpdateVersionDialog.isShowing()) {
            try {
                spaceDialog?.run {
                    if (isDialogShowing()) {
                        dismissSafely()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun showSpaceDialog(showSpaceDialog: OneTimeEvent<Boolean>?) {
        // consume() returns true only for the first reader of the event, so the dialog shows at
        // most once per event. It never shows over the update dialog.
        if (showSpaceDialog != null && showSpaceDialog.consume() == true) {
            if (UpdateVersionDialog.isShowing()) {
                return
            }
            try {
                spaceDialog?.run {
                    if (isDialogShowing()) {
                        dismissSafely()
                    }
                }
            } catch (ignored: Exception) {
            }
            // show dialog
            spaceDialog = AlertDialogBuilder.Builder()
                .setMessage(getString(R.string.space_start_tip))
                .setTitle(getString(R.string.free_up_space))
                .setPositiveButton(getString(com.talriza.chat.net.R.string._ok))
                .setCancelable(true)
                .setListener(object : DialogListener {
                    override fun onConfirm() {
                        // 跳转到空间页
                        VsSpaceActivity.startFromActivity(this@MainTabActivity)
                    }

                    override fun onCancel() {
                    }
                })
                .build()
            // Set after build, so the dialog ignores back and outside touches despite the builder
            // setting.
            spaceDialog?.isCancelable = false
            spaceDialog?.showSafely(this, "space_dialog")
            // Records the wall-clock time of this showing, which VsSpaceManager keeps.
            VsSpaceManager.getInstance().setSpaceDialogShowTime(System.currentTimeMillis())
        }
    }

    private fun removeLayoutListener() {
        parentPager?.run {
            val observer = viewTreeObserver
            observer?.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    /**
     * The batch's ids are passed as the permission list, and its size is passed as the request
     * code.
     */
    private fun requestPermissions(permissions: ExposureBatch?) {
        permissions?.let {
            ActivityCompat.requestPermissions(this, it.ids, it.size)
        }
    }

    private fun openSpeedVideoCrop(
        cropUri: String,
        videoInfo: AfUploadVideoInfo,
        comeFrom: ComeFrom
    ) {
        // The crop screen is started for result 4005, and onActivityResult forwards that result to
        // MainTabFragment.
        val intent = Intent(this, SpeedVideoCropActivity::class.java)
        intent.putExtra("upload_video_param", videoInfo)
        intent.putExtra("crop_uri", cropUri)
        intent.putExtra("key_from_type", 2)
        ComeFromTracker.addComeFromToIntent(intent, comeFrom)
        startActivityForResult(intent, 4005)
    }

    /** Tab switches asked for by the tabs and providers; MainTabFragment hosts the tabs. */
    fun switchTab(tab: Int) {
        mainFragment?.selectTab(tab, null)
    }

    fun selectTab(tab: Int) {
        mainFragment?.selectTab(tab, null)
    }

    fun updateTabStyle(tab: Int) {
        mainFragment?.selectTab(tab, null)
    }

    /** The Following list's refresh ended: the bar takes the background of a light page (FollowListFragment.selectMainTab). */
    fun onTabRefreshFinished(tab: Int) {
        selectMainTab(tab)
    }

    /**
     * Selects the fragment's home tab constant.
     */
    fun switchToHomeTab() {
        mainFragment?.selectTab(MainTabFragment.TAB_HOME, null)
    }

    /**
     * False when there is no fragment.
     */
    fun isHomeTabSelected(): Boolean = mainFragment?.isHomeTabSelected() == true

    fun onHomeTabSelected(position: Int) {
        mainFragment?.onHomeTabSelected(position)
    }

    /** The bottom bar's colour over the home feed (transparent over the single feed, dark over the popular one). */
    fun setBarColor(colorRes: Int) {
        mainFragment?.setTabBarColor(androidx.core.content.ContextCompat.getColor(this, colorRes))
    }

    /**
     * The style argument is not read; the popular background is reset with null.
     */
    fun updateTopBar(style: Any?) {
        mainFragment?.setPopularBackground(null)
    }

    /** Nothing here preloads the explore page, so CategoryFragment always loads it itself. */
    fun isPreloading(): Boolean = false

    companion object {
        /**
         * Bundle keys shared by saveState and restoreState.
         */
        private const val KEY_SAVE_RIGHT_USER_INFO = "key_save_right_user_info"
        private const val KEY_SAVE_HOME_LAST_POSITION = "key_save_home_last_position"
        private const val KEY_SAVE_MAIN_LAST_POSITION = "key_save_main_last_position"
        private const val KEY_SAVE_DISABLE_VP = "key_save_disable_vp"

        private val TAG = MainTabActivity::class.java.simpleName
    }
}
