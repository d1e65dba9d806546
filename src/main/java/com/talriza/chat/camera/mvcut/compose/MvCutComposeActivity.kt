/*
 * Renders an MV from the compose request in the intent and hands the result to the share screen. A
 * recorder is built from the request's images and music. Its callbacks are posted to the main
 * thread, where they drive either a progress dialog (single-source mode) or the post-progress view
 * next to an editor fragment. On success the rendered file is probed, retried while its duration
 * reads as zero, turned into upload info, and published as a ComposeResult through the share view
 * model. Back presses stop recording first, and the page only closes after the player reports
 * release or after a successful compose. A three-state flag decides whether demo-video clean-up is
 * scheduled on exit, and it survives instance-state saves.
 */
package com.talriza.chat.camera.mvcut.compose

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import app.base.page.BaseActivity
import com.bumptech.glide.Glide
import com.tn.lib.view.ToolBar
import com.tn.lib.widget.dialog.ProgressDialogHelper
import com.galviza.Clip
import com.galviza.LannetroEditorConfig
import com.galviza.lannetro.mv.core.OnMvListener
import com.galviza.lannetro.mv.core.OnRecordListener
import com.galviza.lannetro.mv.recorder.MvMediaRecorderExtM
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.mvcut.preview.MvCutBottomPreviewFragment
import com.talriza.chat.camera.mvcut.preview.MvCutEditorFragment
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewFragment
import com.talriza.chat.camera.mvcut.vm.ErrorState
import com.talriza.chat.camera.mvcut.vm.MvCutError
import com.talriza.chat.camera.mvcut.vm.MvCutPreviewViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutShareViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutViewModelFactory
import com.talriza.chat.camera.mvcut.vm.ProgressState
import com.talriza.chat.camera.mvcut.vm.VideoSelectedState
import com.talriza.chat.camera.mvcut.widget.MvCutPostProgressView
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.camera.recorder.event.StopAllCameraEvent
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.ui.activity.IconHelper
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.CacheDirs
import de.greenrobot.event.EventBus
import io.reactivex.rxjava3.schedulers.Schedulers
import json.JsonUtils
import logging.Logger2
import app.storage2.EffectReportUtil
import app.util2.ToastUtils2
import video.info.VideoInfoExtractor
import com.tn.incentives.hide
import com.tn.incentives.setSafeClickListener
import java.io.File
import java.io.Serializable
import java.util.UUID

class MvCutComposeActivity : BaseActivity() {

    companion object {
        val TAG: String = MvCutComposeActivity::class.java.simpleName

        private const val KEY_EXIT_CLEAN = "key_exit_clean"

        /**
         * Refuses to open while the shared VideoComposer reports a compose in progress and shows a
         * toast instead; otherwise it passes the info as Serializable under the same key that
         * initView(bundle) reads back.
         */
        fun start(context: Context, mvInfo: MvCutBottomPreviewFragment.MvCutComposeInfo) {
            if (VideoComposer.getInstance().isComposing) {
                ToastUtils2.getInstance().show(context, R.string.very_composing)
                return
            }
            context.startActivity(
                Intent(context, MvCutComposeActivity::class.java)
                    .putExtra("key_mv_compose_info", mvInfo as Serializable)
            )
        }
    }

    /**
     * Payload set on the share view model after a successful compose; pair is null when
     * composeInfo or its mvDetailInfo was missing.
     */
    class ComposeResult(
        val videoDuration: Long,
        val videoPath: String?,
        val photoPath: String?,
        val pair: Pair<AfUploadVideoInfo, LannetroEditorConfig>?)

    /**
     * All recorder callbacks and the success retries are posted here; onDestroy clears its queue
     * so a pending 400 ms retry cannot run on a destroyed page.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created on first use and only shown in single-source mode; its cancel button is wired to
     * onCloseClick in initView().
     */
    private val progressDialog by lazy {
        ProgressDialogHelper(this).apply {
            setMessage(R.string.common_composing)
            setCancelVisibility(true)
            setProgress(0)
        }
    }

    lateinit var tvMergeStatus: TextView
    lateinit var ivCover: ImageView
    lateinit var ivBlurBg: ImageView
    lateinit var toolbar: ToolBar
    lateinit var viewPostProgress: MvCutPostProgressView

    private var composeInfo: MvCutBottomPreviewFragment.MvCutComposeInfo? = null
    var recorder: MvMediaRecorderExtM? = null
        private set
    var isSingleSource = false
        private set
    /**
     * Becomes true only once the success runnable accepts the output; after that, progress updates
     * are ignored and back presses close the camera pages instead of stopping the recorder.
     */
    private var uploadSucceeded = false
    /**
     * Set when the user closes the dialog, so later progress callbacks do not show it again.
     */
    private var backClicked = false
    /**
     * Limits logMvCutCompose to one report per page; logMvCutSave also clears it.
     */
    private var canLogResult = true
    private var uploadInfoPair: Pair<AfUploadVideoInfo, LannetroEditorConfig>? = null

    /**
     * True means clean-up is due on exit, and null means it already ran or was handed to saved
     * state. False can only come from a restored bundle.
     */
    private var shouldCleanOnExit: Boolean? = null
    /**
     * Resets the flag before scheduling, so of the finish() and onDestroy() calls only the first
     * one schedules the MV clean.
     */
    private fun cleanOnExit() {
        if (shouldCleanOnExit == true) {
            shouldCleanOnExit = null
            VsAutoCleanManager.getInstance().getDemoVideo().scheduleMvClean(true)
        }
    }

    /**
     * Probes the rendered file for width, height and duration and fills the upload record from it.
     * It also builds a one-clip editor config that starts at 0 with the same size and duration,
     * and writes that config to a new project JSON file whose path goes into url_config. The
     * extracted duration can be 0, which the success runnable checks through mvData.time.
     */
    private fun buildUploadInfo(
        mvDetailInfo: MvDetailInfo,
        videoPath: String,
        photoPath: String,
        mvCutType: Boolean,
        useCameraEffect: List<CameraEffectTypeId>,
        logPathID: String,
        logModeId : String?,
    ): Pair<AfUploadVideoInfo, LannetroEditorConfig> {
        val extracted = VideoInfoExtractor.toBaseVideoInfo(File(videoPath), this)
        val mvData = AfUploadVideoInfo().apply {
            width = extracted.width
            height = extracted.height
            videoFile = videoPath
            setPicFile(photoPath)
            time = extracted.duration
            mCameraEffect = useCameraEffect
            logPathId = logPathID
            logT_modeId = logModeId
            isMvCutEnter = true
            // mvCutType decides whether the MV id is stored as videoMvId or as mvId; only one of
            // them is set.
            if (mvCutType) {
                videoMvId = mvDetailInfo.mv_id
            } else {
                mvId = mvDetailInfo.mv_id
            }
            // User ids are only attached for a logged-in user; otherwise they keep the record's
            // defaults.
            if (AppPreferences.getInstance().isLogin()) {
                userId = CacheManager.getInstance().userInfo.getId()
                lannetroId = CacheManager.getInstance().userInfo.lannetro_id
            }
        }
        val config = LannetroEditorConfig(
            null,
            Clip.Builder()
                .setSource(videoPath).setStartTime(0L)
                .setWidth(extracted.width).setHeight(extracted.height)
                .setDuration(extracted.duration).build().let { arrayOf(it) }
        )
        // The output size equals the source clip size, so the exported config does not rescale.
        config.outputWidth = mvData.width
        config.outputHeight = mvData.height
        val jsonFile = CacheDirs.createProjectJsonFile()
        config.exportToJsonFile(jsonFile)
        mvData.url_config = jsonFile
        mvData.activity_title = mvDetailInfo.bindHashTagTitle
        mvData.tag = mvDetailInfo.bindHashTagId
        return mvData to config
    }

    private fun initView() {
        ivBlurBg = findViewById(R.id.iv_blur_bg)
        toolbar = findViewById(R.id.toolbar_top)
        viewPostProgress = findViewById(R.id.progress)
        ivCover = findViewById(R.id.iv_cover)
        tvMergeStatus = findViewById(R.id.tv_merge_status)
        toolbar.apply {
            setIvBackImageDrawable(
                IconHelper.getDrawable(
                    this@MvCutComposeActivity, resources.getColor(com.tornetra.common.R.color.white), 18, 18
                )
            )
            setTitleTextColor(-1)
            setTitleText(resources.getString(R.string.mv_cut_compose_crop_video))
            setSafeClickListener { onBackClick(it) }
        }
        progressDialog.apply { setCancelClickListener(::onCloseClick) }
        // Every result state dismisses the dialog first. Error, selected and MvCutError states
        // report a save with codes "1", "0" and "2", and each of those reports re-arms the
        // first-progress timer.
        shareViewModel.resultLiveData.observe(this) {
            progressDialog.dismiss()
            when (it) {
                is ErrorState -> logMvCutSave("1")
                is ProgressState ->{
                    val currentTimeMillis = System.currentTimeMillis()
                    // the save timer starts with the first reported progress
                    if((it?.progress?:0) >0&&isWaitingFirstProgress){
                        saveStartTime = currentTimeMillis
                        isWaitingFirstProgress = false
                    }
                }
                is VideoSelectedState -> logMvCutSave("0")
                is MvCutError -> logMvCutSave("2")
                else -> {

                }
            }
        }
        // Save progress from the share view model reuses the compose dialog's progress bar.
        shareViewModel.progressLiveData.observe(this,progressDialog::setProgress)
        // The first speed value emitted by the editor view model hides the cover image; the value
        // itself is ignored.
        editorViewModel.speed.observe(this, ::hideCoverView)
    }

    private fun onBackClick(view: View?) {
        onBackPressedSupport()
    }

    /**
     * Marks backClicked before the back press, so a recorder still sending progress cannot bring
     * the dialog back.
     */
    private fun onCloseClick(view: View?) {
        progressDialog.dismiss()
        backClicked = true
        onBackPressedSupport()
    }

    /**
     * The tag lookup prevents a second copy after recreation; commitAllowingStateLoss lets the add
     * run even after state was saved. composeInfo may be null here.
     */
    private fun showShareFragment() {
        val tag = MvCutShareFragment::class.java.simpleName
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.ll_bottom_view, MvCutShareFragment.newInstance(composeInfo), tag)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Only used in multi-source mode, where the editor fragment fills the container that the
     * preview uses in single-source mode.
     */
    private fun showEditorFragment() {
        val info = composeInfo ?: return
        val tag = MvCutEditorFragment::class.java.simpleName
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.fragment_container, MvCutEditorFragment.newInstance(info), tag)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Called after a successful single-source compose, with the rendered path and the MV id.
     */
    private fun showPreviewFragment(videoPath: String?) {
        if (videoPath == null) return
        val tag = MvCutPreviewFragment::class.java.simpleName
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(
                R.id.fragment_container,
                MvCutPreviewFragment.newInstance(videoPath, composeInfo?.mvDetailInfo?.mv_id!!),
                tag
            )
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * The compose timer starts before the null check. The music window ends at playTime, or at the
     * full track length when playTime is not positive: playTime 0 with musicOriginalTime 30000
     * gives endTime 30000, and playTime 15000 gives 15000. If build() returns null, recorder stays
     * null and no recording starts.
     */
    private fun startRecording() {
        recordStartTime = System.currentTimeMillis()
        val info = composeInfo ?: return
        val imgList = info.resourceList
        val audioPath = info.musicInfo?.musicPath
        val audioStart = info.musicInfo?.startTime ?: 0L
        val audioEnd = if (info.musicInfo?.playTime!! <= 0L) {
            info.musicOriginalTime
        } else {
            info.musicInfo?.playTime ?: 0L
        }
        val builder = MvMediaRecorderExtM.Builder(VshowApplication.getInstance())
        builder.bitmaps = imgList
        // The folder is given a trailing separator.
        builder.folder = info.resourcePath + File.separator
        builder.musicPath = audioPath
        builder.startTime = audioStart
        builder.endTime = audioEnd
        builder.sourceTime = info.musicOriginalTime
        builder.onRecordListener = ComposeListener()
        builder.onMvListener = MvPlayerListener()
        recorder = builder.build()?.apply {
            onStartRecord()
        }
    }

    /**
     * true shows the plain out-going label with no icon. false shows the status text with the
     * upload icon and 4 dp padding, converted with system metrics; at density 2.0 that is 8 px.
     */
    private fun updateMergeStatus(outGoing: Boolean) {
        if (outGoing) {
            tvMergeStatus.text = getString(R.string.me_mv_cut_out_going_label)
            tvMergeStatus.setCompoundDrawables(null, null, null, null)
            tvMergeStatus.compoundDrawablePadding = 0
        } else {
            tvMergeStatus.text = getString(R.string.me_mv_cut_out_going_status)
            val uploadDrawable = resources.getDrawable(
                R.drawable.icon_me_mvcut_out_going_upload
            )
            tvMergeStatus.setCompoundDrawablesWithIntrinsicBounds(uploadDrawable, null, null, null)
            tvMergeStatus.compoundDrawablePadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4F, Resources.getSystem().displayMetrics
            ).toInt()
        }
    }

    /**
     * A null bundle means a fresh launch, which arms clean-up. On recreation the flag stays null
     * so onRestoreInstanceState can supply it.
     */
    override fun initArguments(bundle: Bundle?) {
        setContentView(R.layout.activity_mvcut_compose)
        setCameraActivity()
        if (bundle == null) {
            shouldCleanOnExit = true
        }
    }

    override fun initData(bundle: Bundle?) {
        initView()
    }

    /**
     * Order matters: composeInfo must be read before the background, title and share fragment use
     * it. Devices with a model grade of 1 or less take the single-source path, showing only the
     * cover image and the dialog instead of the editor fragment.
     */
    override fun initView(bundle: Bundle?) {
        composeInfo =
            intent?.getSerializableExtra("key_mv_compose_info") as? MvCutBottomPreviewFragment.MvCutComposeInfo
        loadBlurBackground()
        composeInfo?.let {
            it.mvDetailInfo?.let { detail ->
                toolbar.setTitleText(detail.title)
            }
        }
        showShareFragment()
        isSingleSource = AppPreferences.getInstance().getModelGrade() <= 1
        composeInfo?.let {
            if (isSingleSource) {
                Glide.with(this).load(it.mvDetailInfo?.picture_url).into(ivCover)
            } else {
                showEditorFragment()
            }
            // Recording starts only when compose info was delivered.
            startRecording()
        }
    }

    /**
     * Uses android_image_url, then picture_url, and falls back to an empty string; it returns
     * early only when there is no compose info or detail.
     */
    private fun loadBlurBackground() {
        val url = composeInfo?.mvDetailInfo?.let { detail ->
            detail.android_image_url?.takeIf { it.isNotEmpty() }?.toString()
                ?: detail.picture_url?.takeIf { it.isNotEmpty() }?.toString()
                ?: ""
        } ?: return
        GlideUtil.loadBackground(ivBlurBg, url, R.drawable.default_drawable_corners_5_bg)
    }

    /**
     * Only fills the flag when initArguments did not set it; a missing key counts as true.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (shouldCleanOnExit == null) {
            shouldCleanOnExit = savedInstanceState.getBoolean(KEY_EXIT_CLEAN, true)
        }
    }

    /**
     * After saving, the flag is cleared, so a finish or destroy following the save schedules no
     * clean-up unless exitActivity re-arms it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        shouldCleanOnExit?.let { outState.putBoolean(KEY_EXIT_CLEAN, it) }
        shouldCleanOnExit = null
    }

    /**
     * After success, it broadcasts the pop action and posts StopAllCameraEvent so the camera pages
     * close, then goes back normally. Before success it logs a cancel and stops the recorder. The
     * page only leaves once onPlayerReleased has run finishAfterRelease, which calls this again
     * with isPlayerReleased true.
     */
    override fun onBackPressedSupport() {
        if (uploadSucceeded) {
            Logger2.warn(TAG,"onBackPressedSupport, sendPopAllCameraActivity")
            sendBroadcast(Intent("action_pop_camera_activity"))
            EventBus.getDefault().post(StopAllCameraEvent())

            super.onBackPressedSupport()
        } else {
            if (isPlayerReleased) {
                super.onBackPressedSupport()
            } else {
                logMvCutCompose("1", "compose cancel")
                recorder?.onStopRecord()
            }
        }
    }

    /**
     * Re-arms clean-up when the flag was cleared by onSaveInstanceState.
     */
    override fun exitActivity() {
        if (shouldCleanOnExit == null) {
            shouldCleanOnExit = true
        }
        super.exitActivity()
    }

    override fun finish() {
        super.finish()
        cleanOnExit()
    }

    /**
     * The recorder is destroyed and dropped here in case a compose is still running; clean-up runs
     * unless finish() already did it.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressDialog.dismiss()
        mainHandler.removeCallbacksAndMessages(null)
        recorder?.onDestroy()
        recorder = null
        cleanOnExit()
    }

    override fun isPageLogEnabled(): Boolean {
        return true
    }

    override fun getPageId(): Int {
        return 115
    }

    override fun isDarkStatusBar(): Boolean = true

    /**
     * recordStartTime measures compose time for logMvCutCompose, and saveStartTime measures save
     * time for logMvCutSave.
     */
    private var recordStartTime = 0L
    private var saveStartTime = 0L

    /**
     * True until the first positive save progress starts saveStartTime; logMvCutSave sets it back
     * to true.
     */
    private var isWaitingFirstProgress = true

    /**
     * Reports the compose outcome once ("0" on success, "1" on cancel or failure). On the IO
     * scheduler it fills logPathID from pathID when unset, builds the effect parameters, and
     * writes them back into composeInfo.useCameraEffect as a parsed list. The elapsed time since
     * recordStartTime is sent along with them. Errors are dropped by the empty handler.
     */
    private fun logMvCutCompose(composeResult: String, composeFailReason: String?) {

        if (canLogResult) {
            val info = composeInfo ?: return
            val videoDuring = info.musicOriginalTime
            canLogResult = false
            io.reactivex.rxjava3.core.Observable.just(1).map {
                val data = AfUploadVideoInfo().also {
                    it.mCameraEffect = info.useCameraEffect
                    it.title = info.mvDetailInfo?.title
                    it.logT_modeId = info.mvDetailInfo?.logModeId
                    info.logPathID = info.logPathID ?: pathID
                    it.logPathId = info.logPathID
                }
                val allEffectParams = EffectReportUtil.buildAllEffectParams(
                    data, composeResult, null, composeFailReason, 0, false, null, 1
                )
                info.useCameraEffect = JsonUtils.parseList(allEffectParams, CameraEffectTypeId::class.java)
                allEffectParams
            }.subscribeOn(Schedulers.io()).subscribe( {
                StatisticsManager.reportRetry(
                    100112,
                    info.logPathID,
                    videoDuring,
                    it,
                    null,
                    null,
                    System.currentTimeMillis() - recordStartTime
                )
            },{})
        }
    }

    /**
     * Reports each save result with a fresh random UUID and the time since the first save
     * progress. It also clears canLogResult, so a later compose outcome is no longer reported.
     */
    private fun logMvCutSave(uploadType: String) {

        isWaitingFirstProgress = true

        val info = composeInfo ?: return
        val videoDuring = info.musicOriginalTime
        canLogResult = false
        io.reactivex.rxjava3.core.Observable.just(1).map {
            val data = AfUploadVideoInfo().also {
                it.mCameraEffect = info.useCameraEffect
                it.title = info.mvDetailInfo?.title
                it.logT_modeId = info.mvDetailInfo?.logModeId
                info.logPathID = info.logPathID ?: pathID
                it.logPathId = info.logPathID
            }

            val allEffectParams = EffectReportUtil.buildAllEffectParams(
                data, null, uploadType, null, 0, true, "2", 1
            )
            info.useCameraEffect = JsonUtils.parseList(allEffectParams, CameraEffectTypeId::class.java)
            allEffectParams

        }.subscribeOn(Schedulers.io()).subscribe( {

            StatisticsManager.reportRetry(
                100084,
                info.logPathID,
                videoDuring,
                it,
                null,
                UUID.randomUUID().toString(),
                System.currentTimeMillis() - saveStartTime
            )

        },{})
    }

    val shareViewModel by viewModels<MvCutShareViewModel>()
    /**
     * Built through MvCutViewModelFactory with this activity.
     */
    private val editorViewModel by viewModels<MvCutPreviewViewModel> {
        MvCutViewModelFactory(this)
    }

    private inner class ComposeListener : OnRecordListener {

        /**
         * Shared by every rerun of the success runnable, so at most 5 delayed retries happen for
         * this listener.
         */
        private var retryCount = 0

        override fun onSuccess(videoPath: String?, photoPath: String?) {
            Logger2.debug(TAG,"onSuccess:${videoPath ?: "null"}")
            // If either path is missing, the success is ignored and the page keeps waiting.
            if (videoPath == null || photoPath == null) return
            mainHandler.post(HandleSuccessRunnable(videoPath, photoPath))
        }

        override fun onFailed(code: Int) {
            mainHandler.post { onComposeFailed(code) }
        }

        override fun onProgress(progress: Int) {
            mainHandler.post { onComposeProgress(progress) }
        }

        /**
         * Progress is dropped once the page is closing or the output was accepted. In
         * single-source mode the dialog only appears while the page is resumed and the user has
         * not closed it.
         */
        private fun onComposeProgress(progress: Int) {
            if (isFinishing || isDestroyed || uploadSucceeded) return
            if (isSingleSource) {
                if (!progressDialog.isShowing() && isActivityResumed && !backClicked) {
                    progressDialog.show()
                }
                progressDialog.setProgress(progress)
            } else {
                viewPostProgress.setProgress(progress.toDouble())
            }
        }

        /**
         * Failures, including the -99 raised when the duration stays zero, are logged as a compose
         * result of "1" with the code, and the recorder is destroyed.
         */
        private fun onComposeFailed(code: Int) {
            if (isFinishing || isDestroyed) return
            Logger2.warn(TAG,"合成失败： $code")
            if (isSingleSource) {
                progressDialog.dismiss()
            }
            logMvCutCompose("1", "compose fail:$code")
            recorder?.onDestroy()
        }

        /**
         * Reposts itself while the rendered file reports no duration and rebuilds the upload info
         * on each run. initialEffects holds the effect list from the first run, because
         * logMvCutCompose later replaces composeInfo.useCameraEffect with the parsed report
         * parameters.
         */
        private inner class HandleSuccessRunnable(
            val videoPath: String,
            val photoPath: String
        ) : Runnable {
            private var initialEffects: List<CameraEffectTypeId>? = null

            override fun run() {
                if (isFinishing || isDestroyed) return
                if (initialEffects == null) initialEffects = composeInfo?.useCameraEffect
                logMvCutCompose("0", null)
                composeInfo?.let {
                    it.mvDetailInfo?.let { mvInfo ->
                        val mvCutType = composeInfo?.mvDetailInfo?.isMvCutType() == true
                        val useCameraEffect = initialEffects!!
                        val logPathID = composeInfo?.logPathID ?: pathID
                        val logModeId = composeInfo?.mvDetailInfo?.logModeId
                        uploadInfoPair =
                            buildUploadInfo(
                                mvInfo, videoPath, photoPath,
                                mvCutType,
                                useCameraEffect,
                                logPathID, logModeId
                            )
                        Logger2.debug(TAG,"uploadInfoPair:$uploadInfoPair")
                    }
                }
                // the composed file may not report its duration yet, so retry a few times
                val delayForDurationData = ((uploadInfoPair?.first?.time?:0L)<=0L)&&retryCount < 5
                // With the duration at 0, runs repeat every 400 ms while retryCount is 0 to 4.
                // After the fifth retry, about 2 s later, a duration still at 0 fails with -99.
                if (delayForDurationData) {
                    mainHandler.postDelayed(this@HandleSuccessRunnable, 400)
                    retryCount++
                } else {
                    if ((uploadInfoPair?.first?.time?:0L)<=0L){
                        onFailed(-99)
                        return
                    }
                    // Setting this before the UI updates makes later progress callbacks and back
                    // presses take the success paths.
                    uploadSucceeded = true
                    if (isSingleSource) {
                        progressDialog.dismiss()
                        showPreviewFragment(videoPath)
                    } else {
                        viewPostProgress.setProgress(100.0)
                    }
                    updateMergeStatus(false)
                    shareViewModel.composeStateLiveData.setValue(ComposeResult(
                        composeInfo?.musicOriginalTime ?: 0L,
                        videoPath, photoPath, uploadInfoPair))

                    // The output files are excluded from auto-clean so the scheduled demo-video
                    // clean-up keeps them.
                    recorder?.onDestroy()
                    VsAutoCleanManager.getInstance().getDemoVideo().addExcludePath(videoPath)
                    VsAutoCleanManager.getInstance().getDemoVideo().addExcludePath(photoPath)
                }
            }
        }
    }

    private var isPlayerReleased: Boolean = false

    /**
     * After release, a page that has not succeeded repeats the back press, which now finishes
     * because isPlayerReleased is true.
     */
    private fun finishAfterRelease() {
        isPlayerReleased = true
        if (!uploadSucceeded) {
            onBackPressedSupport()
        }
    }

    private inner class MvPlayerListener : OnMvListener {
        override fun onPlayerPrepared() {
            Logger2.info(TAG,"onPlayerPrepared")
        }

        /**
         * The release callback is moved to the UI thread before touching activity state.
         */
        override fun onPlayerReleased() {
            runOnUiThread(this@MvCutComposeActivity::finishAfterRelease)
        }
    }

    /**
     * The speed value is not used; the cover is hidden only if it is still visible.
     */
    private fun hideCoverView(deleteCover: Float) {
        if (ivCover.visibility == View.VISIBLE) {
            ivCover.hide()
        }
    }
}
