/*
 * Shows an MV item's video preview and, once its resources are on disk, swaps in the editor, using
 * the detail from the start intent or fetched by id. initArguments reads the intent and views.
 * initData then either loads at once or waits for the detail reply, and loadData drives the
 * avatar, background, UI resource download and fragment swap. The activity and fragments share
 * state through view models and LiveData, and observers are added only once. It also builds
 * effectTypeIds statistics parameters, and turns auto cache cleaning off on first entry and back
 * on when leaving.
 */
package com.talriza.chat.camera.mvcut.preview

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.commitNow
import app.base.page.BaseActivity
import app.base.page.ComeFromTracker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.tn.lib.view.DefaultView
import com.tn.lib.view.ToolBar
import com.tn.lib.widget.dialog.TNAlertDialog
import com.tn.lib.widget.dialog.withListeners
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.app.LogVideoParams
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity
import com.talriza.chat.camera.mvcut.Failure
import com.talriza.chat.camera.mvcut.MvCutDefaults
import com.talriza.chat.camera.mvcut.MvCutSourceValidator
import com.talriza.chat.camera.mvcut.MvCutSuccess
import com.talriza.chat.camera.mvcut.MvFileManager
import com.talriza.chat.camera.mvcut.album.MvVideoItemData
import com.talriza.chat.camera.mvcut.download.DownloadFailure
import com.talriza.chat.camera.mvcut.download.DownloadLoading
import com.talriza.chat.camera.mvcut.download.DownloadRequest
import com.talriza.chat.camera.mvcut.download.DownloadSuccess
import com.talriza.chat.camera.mvcut.model.MvCutSource
import com.talriza.chat.camera.mvcut.vm.MvCutDownloadModel
import com.talriza.chat.camera.mvcut.vm.MvCutPreviewViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutSourceViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutViewModelFactory
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.MvDetailBean
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.me.setting.settings.SettingsActivity
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.ui.activity.IconHelper
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import app.util2.NetworkUtils2
import app.util2.ToastUtils2
import video.info.invisible
import com.tn.incentives.setSafeClickListener
import com.tn.incentives.show
import widget.showEmptyState
import app.file.FileUtils2
import app.file.Md5Utils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import json.JsonUtils
import popup.CustomPopupWindow
import app.storage2.EffectReportUtil
import app.norvolin.ShareConfig

class MvCutPreviewActivity : BaseActivity() {

    /** ============== view ============== */
    lateinit var ivBlurBg: ImageView
    lateinit var toolbar: ToolBar
    lateinit var clPlayer: ConstraintLayout
    lateinit var flPlayer: FrameLayout
    lateinit var flContainer: FrameLayout
    lateinit var viewDefault: DefaultView

    /** ============== data ============== */
    private var mvDetailInfo: MvDetailInfo? = null
    private var fromPage: String? = null
    private var fromType: String? = null
    /**
     * Statistics parameters kept by logParam, one entry per item_type. Only this class reassigns
     * it. It is copied into the edit event and serialized into the preview event.
     */
    var effectTypeIds: MutableList<CameraEffectTypeId>? = null
        private set
    /**
     * Set when the editor fragment is committed, so a later ready emission doesn't replace the
     * preview again.
     */
    private var editorShown = false
    /**
     * true while this instance owes a re-enable of auto-clean. null once that duty has been done
     * or moved into the saved state.
     */
    private var exitCleanFlag: Boolean? = null

    /**
     * Used only for the delayed network check. onDestroy clears anything still pending.
     */
    private var handler: Handler? = null

    /**
     * Makes event 100077 go out once: from the first edit log or, if none happened, from
     * onDestroy.
     */
    private var shouldLogEdit = true

    /**
     * loadData runs on the first load, on the detail reply and on every connectivity return; this
     * keeps LiveData observers from being added again each time.
     */
    private var observersAdded = false

    /**
     * previewViewModel carries ready, enabled, source and the editor context; editorViewModel
     * carries the detail, picked items and selected music.
     */
    private val previewViewModel: MvCutSourceViewModel by viewModels { MvCutViewModelFactory(this) }
    private val downloadModel: MvCutDownloadModel by viewModels()
    private val mvCutViewModel: MvCutViewModel by viewModels()
    private val editorViewModel: MvCutPreviewViewModel by viewModels { MvCutViewModelFactory(this) }

    /** ============== logic ============== */
    override fun initData(savedInstanceState: Bundle?) {
        // The callback returns true, so plain messages are consumed; runnables from postDelayed
        // still run.
        handler = Handler(Looper.getMainLooper()) { true }
        // Only an id (or a push entry) arrived, so the full detail has to be fetched. The bottom
        // fragment is added without data first and the observer fills the page when the reply
        // comes.
        if (mvDetailInfo!!.hasOnlyMvId() || mvDetailInfo!!.isPushMv) {
            showBottomPreviewFragment(null)
            requestMvInfo()
            mvCutViewModel.mvDetailLiveData.observe(this) {
                when (it) {
                    is Failure -> {
                        // For an MV that is already downloaded, the partial info is enough to go
                        // on. Any other failure shows the empty view, whose retry requests again.
                        if ("from_mv_downloaded" == fromType) {
                            editorViewModel.mvDetail.value = mvDetailInfo
                            loadData()
                        } else {
                            viewDefault.show()
                        }
                    }

                    is MvCutSuccess -> {
                        (it.value as MvDetailBean?)?.data?.let { data ->
                            mvDetailInfo = data
                            // The fresh detail goes to the editor view model before loadData, so
                            // fragments and activity work on the same object.
                            editorViewModel.mvDetail.value = mvDetailInfo
                            loadData()
                        }
                    }

                    else -> {
                    }
                }
            }
        } else {
            // The intent already holds the full detail, so nothing is requested and loading starts
            // right away.
            mvDetailInfo?.let {
                showBottomPreviewFragment(it)
                loadData()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        /**初始化组件*/
        // Retry hides the empty view and asks for the details again. The observer in initData
        // handles the result.
        viewDefault.showEmptyState(resources.getString(2131886421)) {
            viewDefault.invisible()
            requestMvInfo()
        }

        with(toolbar) {
            setIvBackImageDrawable(
                IconHelper.getDrawable(
                    this@MvCutPreviewActivity,
                    this@MvCutPreviewActivity.resources.getColor(com.tornetra.common.R.color.white),
                    18,
                    18
                )
            )
            setTitleTextColor(Color.WHITE)
            // Action 1 opens the overflow popup. Action 2 is made visible here and later shows the
            // author avatar loaded by showAuthorAvatar.
            setIvRightAction1ImageResource(2131231805)
            setIvRightAction2ImageResource(0)
            setIvRightAction1Visible(View.VISIBLE)
            setIvRightAction2Visible(View.VISIBLE)
            setIvBackOnClickListener {
                onBackPressed()
            }
            ivRightAction1ImageView?.setSafeClickListener { anchor ->
                val inflater = LayoutInflater.from(this@MvCutPreviewActivity)
                val contentView = inflater.inflate(R.layout.layout_mv_cut_pop, null)
                val builder = CustomPopupWindow.Builder(this@MvCutPreviewActivity)
                    .setContentView(contentView)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                val popupWindows = builder.create()
                // Measured with no bounds, so measuredWidth is known before the popup is laid out;
                // that width is used as a negative x offset against the anchor.
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val width = contentView.measuredWidth
                popupWindows.showAsDropDown(anchor, -width, 0, Gravity.END)
                contentView.findViewById<TextView>(R.id.tv_feedback).setSafeClickListener {
                    SettingsActivity.startDefaultScoreFeedback(this@MvCutPreviewActivity)
                    popupWindows.dismiss()
                }
                contentView.findViewById<TextView>(R.id.tv_copyright).setSafeClickListener {
                    showCopyrightDialog()
                    popupWindows.dismiss()
                }
            }
            ivRightAction2?.apply {
                show()
                setImageResource(2131231811)
            }
        }
        // Connectivity changes reach onConnectivityAvailable, which reruns loadData.
        startConnectivityWatch()
    }

    override fun initArguments(savedInstanceState: Bundle?) {
        // Status bar icons stay light because the page background is dark (see isDarkStatusBar).
        val mWindowInsetsController: WindowInsetsControllerCompat? =
            ViewCompat.getWindowInsetsController(window.decorView)
        if (mWindowInsetsController != null) {
            mWindowInsetsController.isAppearanceLightStatusBars = false
        }
        setContentView(2131558446)
        // The views are found with the layout, since initData (run before initView) uses them
        ivBlurBg = findViewById(R.id.iv_blur_bg)
        toolbar = findViewById(R.id.toolbar_top)
        flContainer = findViewById(R.id.fl_fragment_container)
        clPlayer = findViewById(R.id.cl_player)
        flPlayer = findViewById(R.id.fl_preview)
        viewDefault = findViewById(R.id.view_default)
        setCameraActivity()
        // A missing or wrong-type extra finishes the page at once, before any fragment or request
        // work.
        mvDetailInfo = intent?.getSerializableExtra(KEY_MV_CUT_INFO) as? MvDetailInfo
        if (mvDetailInfo == null) {
            finish()
            return
        }
        fromPage = intent?.getStringExtra(VideoPlayActivity.EXTRA_COME_FROM)
        fromType = intent?.getStringExtra(VideoPlayActivity.EXTRA_PAGE_COME_FROM)
        // Only a fresh start turns auto-clean off; a recreated instance gets its flag back in
        // onRestoreInstanceState, so auto-clean is switched off once per visit.
        if (savedInstanceState == null) {
            // 首次进入，退出时需要清理缓存
            exitCleanFlag = true
            VsAutoCleanManager.getInstance().setAutoCleanEnabled(false)
        }
    }

    override fun exitActivity() {
        // If the flag was moved to saved state (null), exiting sets it again so that finish or
        // onDestroy turns auto-clean back on.
        if (null == exitCleanFlag) {
            exitCleanFlag = true
        }
        super.exitActivity()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish. The flag is reset inside cleanCacheIfNeeded, so the later call
        // from onDestroy does nothing.
        cleanCacheIfNeeded()
    }

    override fun isPageLogEnabled(): Boolean {
        return false
    }

    override fun isDarkStatusBar(): Boolean {
        return true
    }

    override fun setLogComeFrom(comeFrom: ComeFrom) {
        super.setLogComeFrom(comeFrom)
    }

    override fun onConnectivityAvailable() {
        super.onConnectivityAvailable()
        // Reloads the page when the network returns; observersAdded stops loadData from stacking
        // observers.
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends the fallback edit event if none was sent, then drops any pending delayed network
        // check.
        onLogEditVideoDone()
        handler?.removeCallbacksAndMessages(null)
        cleanCacheIfNeeded()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Only fills the flag if this instance has none. A missing key gives true, so the restored
        // page still turns auto-clean back on when it exits.
        if (exitCleanFlag == null) {
            exitCleanFlag = savedInstanceState.getBoolean(KEY_CLEAN_FLAG, true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The flag moves into the bundle and is cleared here, so tearing down this instance after
        // saving doesn't re-enable auto-clean; the restored instance takes over that duty.
        exitCleanFlag?.let {
            outState.putBoolean(KEY_CLEAN_FLAG, it)
        }
        exitCleanFlag = null
    }

    private fun cleanCacheIfNeeded() {
        // Clearing the flag before re-enabling means finish followed by onDestroy re-enables at
        // most once.
        if (exitCleanFlag == true) {
            exitCleanFlag = null
            VsAutoCleanManager.getInstance().setAutoCleanEnabled(true)
        }
    }

    // 延迟检查网络，不可用时提示
    private fun checkNetworkDelayed() {
        // Runs 600 ms later on the main looper, so it checks the network as it is then, not at
        // post time.
        handler?.postDelayed({
            if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable)
            }
        }, 600L)
    }

    /**
     * Adds the plain player only if no preview fragment exists yet and both video_url and mv_id
     * are set. The network check runs whenever a detail is present, even if nothing is added.
     */
    private fun showPreviewFragment() {
        mvDetailInfo?.let {
            val tag = MvCutPreviewFragment::class.java.simpleName
            if (supportFragmentManager.findFragmentByTag(tag) == null
                && !it.video_url.isNullOrEmpty()
                && !it.mv_id.isNullOrEmpty()
            ) {
                // commitNow makes the fragment findable by tag straight away, so a repeated call
                // sees it and skips.
                supportFragmentManager.commitNow {
                    try {
                        add(R.id.fl_preview, MvCutPreviewFragment.newInstance(it.video_url, it.mv_id), tag)
                    } catch (e: Exception) {
                        // 添加失败时忽略
                    }
                }
            }
            checkNetworkDelayed()
        }
    }

    private fun showBottomPreviewFragment(info: MvDetailInfo?) {
        val tag = MvCutBottomPreviewFragment::class.java.simpleName
        // The tag check keeps a recreated activity, whose fragments the manager restores, from
        // adding a second copy.
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            supportFragmentManager.commitNow {
                add(R.id.fl_fragment_container, MvCutBottomPreviewFragment.newInstance(info), tag)
            }
        }
    }

    /**
     * replace swaps the plain preview in fl_preview for the editor, pointed at the MV's unpacked
     * resource directory. editorShown is set first so ready emissions after this skip it.
     */
    private fun showEditorFragment(info: MvDetailInfo) {
        checkNetworkDelayed()
        val tag = MvCutEditorFragment::class.java.simpleName
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            editorShown = true
            supportFragmentManager.commitNow {
                val sourcePath = MvFileManager.getMvInfoDirectory(info).absolutePath
                replace(
                    R.id.fl_preview,
                    MvCutEditorFragment.newInstance(
                        MvCutBottomPreviewFragment.MvCutComposeInfo(resourcePath = sourcePath)
                    ),
                    tag
                )
            }
        }
    }

    private fun showCopyrightDialog() {
        TNAlertDialog.AlertDialogBuilder()
            .setTitle(resources.getString(2131887122))
            .setContent(resources.getString(2131887121))
            .setPositiveText(resources.getString(com.talriza.chat.net.R.string._ok))
            .setContentGravity(Gravity.START)
            .setCancelable(true)
            .withListeners { }
            .build()
            .showDialog(this, "copyright_dialog")
    }

    /// ==========================
    private fun loadData() {
        // Safe to call many times: avatar, background, resource checks and title are redone each
        // time, observers only the first time.
        showAuthorAvatar()
        // bg
        loadBlurBackground()
        mvDetailInfo?.let {
            // A non-empty MV directory means resources are already unpacked, so ready is raised
            // and the editor shows. Otherwise the plain video plays while resources download.
            // Example: first open with an empty or missing directory (listFiles null) shows the
            // preview fragment; a later open with files present goes straight to ready.
            if (MvFileManager.getMvInfoDirectory(it).listFiles()?.isNotEmpty() == true) {
                previewViewModel.ready.value = true
            } else {
                showPreviewFragment()
            }
        }
        loadUiResources()
        mvDetailInfo?.title?.let {
            toolbar.setTitleText(it)
        }
        if (observersAdded) return
        observersAdded = true
        // The unpacked ui_zip holds MVSources.json, which gives the slots (a finished download reports DownloadLoading)
        downloadModel.uiResultLiveData.observe(this) {
            if (it is DownloadLoading) applyMvCutSources()
        }
        // Each material download state is reported through logItemEvent: success "2", failure "0",
        // loading "1". Loading also rereads the sources.
        downloadModel.materialResultLiveData.observe(this) {
            when (it) {
                is DownloadSuccess -> {
                    this@MvCutPreviewActivity.logItemEvent("2")
                }

                is DownloadFailure -> {
                    this@MvCutPreviewActivity.logItemEvent("0")
                }

                is DownloadLoading -> {
                    this@MvCutPreviewActivity.logItemEvent("1")
                    this@MvCutPreviewActivity.applyMvCutSources()
                }

                else -> {}
            }
        }
        // The value is ignored: any ready emission shows the editor once, then moves the player
        // layout off the ABOVE rule.
        previewViewModel.ready.observe(this) {
            mvDetailInfo?.let {
                if (!editorShown) {
                    showEditorFragment(it)
                }
            }
            flContainer.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The player is pinned by a bottom margin equal to the bottom container's
                    // height, read after layout so the height is real.
                    val rootHeight = flContainer.height
                    clPlayer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val layoutParams = clPlayer.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.removeRule(RelativeLayout.ABOVE)
                    layoutParams.bottomMargin = rootHeight
                }
            })
        }
        previewViewModel.enabled.observe(this) {
            // enabled drives the shrink or grow animation of the player.
            animateOnPull(it)
        }
        editorViewModel.mvItems.observe(this) {
            // Keeps media items that own their source (not the duplicates linked in
            // applyMvCutSources) and have a file or cropped path. The cropped path wins when the
            // list of paths is built.
            var list = it.filterIsInstance<MvVideoItemData>().filter { v ->
                (v.assetItem != null && v.assetItem!!.isRefSameSource.not()) && (v.mediaInfo?.filePath.isNullOrEmpty().not() || v.mediaInfo?.cropFilePath.isNullOrEmpty().not())
            }

            // Every change updates the picture, video and music parameters. The one-time event is
            // only sent on the first call.
            this@MvCutPreviewActivity.logEditVideo(
                MvCutBottomPreviewFragment.MvCutComposeInfo(
                    mvDetailInfo = mvDetailInfo,
                    resourceList = list.map {
                        it.mediaInfo?.cropFilePath ?: it.mediaInfo?.filePath ?: ""
                    },
                    musicOriginalTime = previewViewModel.editorContext.previewController.musicDuration
                )
            )
            // Once anything is picked, the overflow and avatar are hidden and the player
            // background cleared.
            if (list.isNotEmpty()) {
                setupToolbarForPreview()
            }
        }
        editorViewModel.selectedMusic.observe(this) {
            val musicId = it.musicId
            if (musicId != null) {
                this@MvCutPreviewActivity.logParam(musicId, LogVideoParams.P_MUSIC.desc, false)
            }
        }
    }

    private fun showAuthorAvatar() {
        // The avatar is loaded round with CircleCrop into the toolbar's second action. Tapping it
        // opens the author's profile with only the user id set.
        toolbar.ivRightAction2?.let { avatarView ->
            mvDetailInfo?.author_avatar_url?.let { url ->
                Glide.with(this).load(url).transform(CircleCrop()).into(avatarView)
            }
            mvDetailInfo?.author_user_id?.let { userId ->
                avatarView.setSafeClickListener {
                    val info = AfUserInfo()
                    info.userid = userId
                    PersonActivity.start(this, info)
                }
            }
        }
    }

    private fun loadBlurBackground() {
        // Prefers android_image_url, then picture_url. With neither, an empty url is passed along
        // with the fallback resource.
        val url = if (!mvDetailInfo?.android_image_url.isNullOrEmpty()) {
            mvDetailInfo?.android_image_url
        } else if (!mvDetailInfo?.picture_url.isNullOrEmpty()) {
            mvDetailInfo?.picture_url
        } else {
            ""
        }
        GlideUtil.loadBackground(ivBlurBg, url, 2131230949)
    }

    fun animateOnPull(openDropEffect: Boolean) {
        // Sizes are read once at start, so every animation frame scales against the same base.
        val playerHeight = flPlayer.height
        val playerWidth = flPlayer.width

        // Animates from 0 to 50 dp, rounded down to whole pixels, over 200 ms.
        val valueAnimator = ValueAnimator.ofFloat(
            0F,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50F,
                Resources.getSystem().displayMetrics
            ).toInt().toFloat()
        )
        valueAnimator.addUpdateListener {
            updateAnimationScale(openDropEffect, playerHeight, playerWidth, it)
        }
        valueAnimator.duration = 200
        valueAnimator.start()
    }

    private fun updateAnimationScale(
        openDropEffect: Boolean,
        playerHeight: Int,
        playerWidth: Int,
        valueAnimator: ValueAnimator
    ) {
        // Example: height 1000 px, 50 dp = 150 px. Without the drop effect scale runs 850→1000;
        // with it 1000→850. scaleY is scale/height, so 0.85→1.0 or 1.0→0.85. scaleX turns the
        // scaled height into a width with the MvCutDefaults aspect ratio and divides by the real
        // width.
        val scale: Float =
            if (!openDropEffect) {
                (playerHeight - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    50F,
                    Resources.getSystem().displayMetrics
                )
                    .toInt()) + valueAnimator.animatedValue as Float
            } else {
                playerHeight - valueAnimator.animatedValue as Float
            }
        // Pivot at the top, so the player shrinks and grows toward its top edge.
        flPlayer.pivotY = 0F
        flPlayer.scaleX =
            scale * (MvCutDefaults.getDefaultWidth().toFloat()) / (playerWidth * MvCutDefaults.getDefaultHeight().toFloat())
        flPlayer.scaleY = scale / playerHeight
    }

    /// ==========================
    private fun setupToolbarForPreview() {
        toolbar.setIvRightAction1Visible(View.INVISIBLE)
        toolbar.setIvRightAction2Visible(View.GONE)
        flPlayer.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun requestMvInfo() {
        // MV-cut items and plain MVs use different fetch calls. Either result arrives in
        // mvDetailLiveData, observed in initData.
        if (mvDetailInfo!!.isMvCutType()) {
            mvCutViewModel.fetchMvCutDetail(mvDetailInfo!!.mv_id)
        } else {
            mvCutViewModel.fetchMvDetail(mvDetailInfo!!.mv_id)
        }
    }

    /// ====================
    private fun loadUiResources() {
        mvDetailInfo?.let {
            // A local UI path means resources are already unpacked. Otherwise the ui zip is
            // downloaded to the download directory, checked against ui_zip_md5 and unpacked into
            // the MV directory. Without a ui_zip_url nothing happens.
            if (!TextUtils.isEmpty(it.localUiPath)) {
                applyMvCutSources()
            } else {
                if (it.ui_zip_url.isNullOrEmpty()) {
                    return
                }
                // ui
                val uiParentDirectory =
                    MvFileManager.getMvInfoDirectory(it).absolutePath
                // The md5 hex of the url is the file name, so the same zip url always maps to the
                // same downloaded file.
                val uiId = with(Md5Utils) { it.ui_zip_url.md5Hex() }
                val uiRequest = DownloadRequest(
                    url = it.ui_zip_url,
                    path = MvFileManager.getDownloadDirectory().absolutePath,
                    name = uiId,
                    md5 = it.ui_zip_md5,
                    unzipDirPath = uiParentDirectory
                )
                // A request already on disk skips the download and applies sources at once.
                if (!downloadModel.isDownloaded(uiRequest)) {
                    downloadModel.downloadUIResource(uiRequest)
                } else {
                    applyMvCutSources()
                }
            }
        }
    }

    private fun logEditVideo(mvCutComposeInfo: MvCutBottomPreviewFragment.MvCutComposeInfo?) {
        mvCutComposeInfo?.let { composeInfo ->
            val musicId = composeInfo.musicInfo?.musicId
            val musicOriginalTime = composeInfo.musicOriginalTime
            // Any path containing ".mp4" counts as a video and the rest as pictures. Example: 5
            // paths with 2 mp4 → video qty 2 (MV-cut only) and picture qty 3.
            var videoMaterial = composeInfo.resourceList?.filter { path ->
                path.contains(".mp4")
            }?.size ?: 0
            if (composeInfo.mvDetailInfo?.isMvCutType() == true) {
                this.logParam(videoMaterial.toString(), LogVideoParams.T_MS_VIDEO_QTY.desc, false)
            }
            var picMaterial = (composeInfo.resourceList?.size ?: 0) - videoMaterial
            this.logParam(
                picMaterial.toString(),
                (if (composeInfo.mvDetailInfo?.isMvCutType() == true) {
                    LogVideoParams.T_MS_PICTURE_QTY.desc
                } else LogVideoParams.T_MV_PICTURE_QTY.desc),
                false
            )
            musicId?.let {
                this.logParam(musicId, LogVideoParams.T_MUSIC.desc, false)
            }
            // 上报异步只执行一次,避免重复上报
            if (shouldLogEdit) {
                shouldLogEdit = false
                // toMutableList copies the list, so later logParam calls on the main thread don't
                // change what the io thread reads.
                val effects = this.effectTypeIds?.toMutableList()
                Observable.just(1)
                    .map {
                        val info = AfUploadVideoInfo()
                        info.mCameraEffect = effects
                        info.title = composeInfo.mvDetailInfo?.title
                        info.logT_modeId = composeInfo.mvDetailInfo?.logModeId
                        // Falls back to the activity's pathID and writes it back into composeInfo,
                        // so the event below uses the same id.
                        composeInfo.logPathID = composeInfo.logPathID ?: pathID
                        info.logPathId = composeInfo.logPathID
                        EffectReportUtil.buildAllEffectParams(info, null, null, null, 0, false, null, 1)
                    }.subscribeOn(Schedulers.io())
                    .subscribe({
                        StatisticsManager.logEvent(
                            100077,
                            composeInfo.logPathID,
                            musicOriginalTime,
                            it,
                            null,
                            null
                        )
                    }, {
                    })
            }
        }
    }

    /** Closing the page before any media was picked still reports the edit once, with the path id only. */
    private fun onLogEditVideoDone() {
        if (shouldLogEdit) {
            shouldLogEdit = false
            StatisticsManager.logEvent(100077, pathID, 0L, null, null, null)
        }
    }

    private fun applyMvCutSources() {
        // Reads the unpacked sources json. Missing or invalid data returns here with nothing
        // changed.
        mvDetailInfo?.let {
            val mvCutSource = with(FileUtils2) {
                MvFileManager.getSourcesJsonFile(it).readJsonFile(MvCutSource::class.java)
            }
            if (mvCutSource == null || !MvCutSourceValidator.isValid(mvCutSource)) {
                return
            }
            // Each source is linked to the asset with the same id. Assets with no matching source
            // stay unlinked.
            mvCutSource.sources.forEach { item ->
                mvCutSource.assets.find { v -> v.id == item.id }?.refSourceItem = item
            }

            // 同名素材共用同一个数据源
            mvCutSource.assets
                .filterNot { it.isDefaultType }
                .filter { it.refSourceItem != null }
                .forEach { mulSourceItem ->
                    if (mulSourceItem.isRefSameSource) return@forEach
                    // Example: assets A and B share imageName and are both linked. A is handled
                    // first: B gets A's source and is flagged. When B's turn comes it is skipped
                    // because it is now flagged. The filtered list is built before the loop, so
                    // flags set during it are only checked at each item's turn.
                    var item = mvCutSource.assets.find {
                        mulSourceItem.imageName == it.imageName && mulSourceItem != it
                    }
                    item?.apply {
                        refSourceItem = mulSourceItem.refSourceItem
                        isRefSameSource = true
                    }
                }

            // With a local UI path no download will raise ready, so it is raised here.
            if (!TextUtils.isEmpty(it.localUiPath)) {
                previewViewModel.ready.value = true
            }
            // Sources are published only once per view model, so the preview statistics also go
            // out once.
            if (previewViewModel.source.value == null) {
                previewViewModel.source.value = mvCutSource
                logPreviewStatistics()
            }
        }
    }

    private fun logPreviewStatistics() {
        val effectTypes = ArrayList<CameraEffectTypeId>()
        var from =
            intent?.getSerializableExtra("LOG_COME_FROM") as? ComeFrom
        // Any earlier H5 source entry is dropped first, so a stale one doesn't remain when this
        // start isn't a deep link.
        removeEffectsByType(LogVideoParams.T_H5_SOURCE.desc)
        if (!TextUtils.isEmpty(ShareConfig.h5Source) && ComeFrom.DEEP_LINK == from) {
            logParam(ShareConfig.h5Source, LogVideoParams.T_H5_SOURCE.desc, true)
        }
        // Resets the base parameters: come-from id, popular flag, mv id under the MS or MV key,
        // zero picture count, and a zero video count for MV-cut items.
        logParam(logComeFrom().id.toString(), LogVideoParams.T_VIDEO_SOURCE.desc, false)
        logParam(if (TextUtils.equals(fromPage, "from_popular")) "1" else "0", LogVideoParams.T_SOURCE_POPULAR.desc, false)
        this.mvDetailInfo?.mv_id?.let {
            logParam(it, if (this.mvDetailInfo?.isMvCutType() == true) LogVideoParams.T_MS.desc else LogVideoParams.T_MV.desc, false)
        }
        logParam("0", if (this.mvDetailInfo?.isMvCutType() == true) LogVideoParams.T_MS_PICTURE_QTY.desc else LogVideoParams.T_MV_PICTURE_QTY.desc, false)
        if (this.mvDetailInfo?.isMvCutType() == true) {
            logParam("0", LogVideoParams.T_MS_VIDEO_QTY.desc, false)
        }
        this.mvDetailInfo?.logModeId?.let {
            logParam(it, LogVideoParams.T_MODE_ID.desc, false)
        }
        // Copies the current parameters into a new list, which is serialized as the event's extra.
        effectTypeIds?.takeIf { it.isNotEmpty() }?.let { ids ->
            effectTypes.addAll(ids)
        }
        val event = StatisticsManager.getInstance().createEventForType(100031)
        event.curvid = pathID
        event.previd = "2"
        event.extra = JsonUtils.toJson(effectTypes)
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }

    private fun removeEffectsByType(desc: String) {
        if (effectTypeIds == null) {
            return
        }
        // Matches are collected first and removed after, so the list isn't changed while it is
        // being iterated.
        val needRemove = mutableListOf<CameraEffectTypeId>()
        effectTypeIds?.forEach {
            if (TextUtils.equals(it.item_type, desc)) {
                needRemove.add(it)
            }
        }
        if (needRemove.isNotEmpty()) {
            effectTypeIds?.removeAll(needRemove)
        }
    }

    /** ============== 数据上报 ============== */
    private fun logItemEvent(result: String) {
        val event = StatisticsManager.getInstance().createEventForType(100312)
        event.item_id = mvDetailInfo?.mv_id
        event.item_type = result
        StatisticsManager.getInstance().sendOrQueue(event, false)
    }

    fun logParam(id: String, type: String?, append: Boolean) {
        // 检查并添加类型参数到effectTypeIds
        if (effectTypeIds == null) {
            effectTypeIds = ArrayList()
        }
        // Reuses the last entry with the same item_type, or adds a new one, so each type has one
        // entry per call.
        val existingType =
            effectTypeIds?.lastOrNull { TextUtils.equals(it.item_type, type) } ?: CameraEffectTypeId().also {
                effectTypeIds?.add(it) // 只在新建类型参数时添加到列表中
            }
        existingType.item_type = type

        // 追加模式下，若最后一个ID与当前ID不同则追加到item_id中
        if (append && !TextUtils.isEmpty(existingType.item_id)) {
            val existingIds = existingType.item_id?.split(",".toRegex())?.toTypedArray()
            if (!TextUtils.equals(id, existingIds?.get(existingIds.size - 1))) {
                existingType.item_id = existingType.item_id + "," + id
            }
        } else {
            // 否则直接覆盖item_id
            existingType.item_id = id
        }
    }

    companion object {
        /** ============== intent ============== */
        private const val KEY_MV_CUT_INFO = "key_mv_cut_info"
        /**
         * Bundle key for exitCleanFlag, written in onSaveInstanceState and read in
         * onRestoreInstanceState.
         */
        private const val KEY_CLEAN_FLAG = "key_exit_clean"

        @JvmStatic
        fun start(
            context: Context?,
            info: MvDetailInfo?,
            previousPageSource: String?,
            fromType: String?,
            from: ComeFrom?
        ) {
            // A null context or info returns without doing anything.
            if (context == null || info == null) {
                return
            }
            val videoComposer = VideoComposer.getInstance()
            // While a video composition is running, a toast is shown instead of opening the page.
            if (videoComposer.isComposing) {
                ToastUtils2.getInstance().showToast(context, 2131886133)
                return
            }

            // mv_type 0 is changed to 1 on the passed object itself before it goes into the
            // intent.
            if (info.mv_type == 0) {
                info.mv_type = 1
            }

            val intent = Intent(context, MvCutPreviewActivity::class.java)
            intent.putExtra(KEY_MV_CUT_INFO, info)
            intent.putExtra(VideoPlayActivity.EXTRA_COME_FROM, previousPageSource)
            intent.putExtra(VideoPlayActivity.EXTRA_PAGE_COME_FROM, fromType)

            from?.let { ComeFromTracker.addComeFromToIntent(intent, it) }
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
