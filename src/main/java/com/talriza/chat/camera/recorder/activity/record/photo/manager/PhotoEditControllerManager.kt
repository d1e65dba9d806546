/*
 * Runs the photo edit page inside the recording flow, where the user can apply a filter to a
 * captured photo and then save it or post it. onShow binds the page's views, gets the shared
 * PhotoEditSurfaceManager and rebuilds the AfUploadVideoInfo from the fragment arguments, adding
 * source tags before sending an open-page statistic. A save or post asks the surface's photo
 * editor for a bitmap on an IO thread, writes it to cache and handles the result on the main
 * thread. A post then starts the upload, returns to the record screen and tells the camera screens
 * to stop. uploadInfo is shared state: the filter dialog, effect tags and both statistics reports
 * all read or change it.
 */
package com.talriza.chat.camera.recorder.activity.record.photo.manager

import logging.Logger2
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.app.LogVideoParams
import com.talriza.chat.camera.edit.widget.SorptionLayout
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterFragment
import com.talriza.chat.camera.recorder.activity.record.photo.RecordPhotoHelper
import com.talriza.chat.camera.recorder.activity.record.photo.SafeDialogFragment
import com.talriza.chat.camera.recorder.activity.record.photo.sticker.text.StickerTextDialog
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightPhotoMenuView
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.event.StopAllCameraEvent
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.utils.AppPreferences
import login.LoginLauncher
import de.greenrobot.event.EventBus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import app.editor2.EditorPageValues
import app.editor2.EffectChangeListener
import app.editor2.EffectInfo
import lifecycle.ActivityHelper
import testing.MonkeyDetector
import app.camera.effects.FilterEffectFragment
import app.lifecycle2.FragmentLifecycleLogger
import app.norvolin.ShareConfig
import app.util2.FileUtils2
import app.util2.NetworkUtils2
import app.util2.ToastUtils2
import app.storage2.EffectReportUtil

/**
 * Wired up in onShow and torn down in onRelease; views and helpers stay null until onShow runs, so
 * every use goes through safe calls.
 */
class PhotoEditControllerManager(context: Context) : FragmentLifecycleLogger(
    context
), View.OnClickListener {

    private var bottomLayout: LinearLayout? = null

    private var backText: TextView? = null
    private var saveText: TextView? = null
    private var postText: TextView? = null
    private var tipText: TextView? = null
    private var menuView: RecordRightPhotoMenuView? = null


    private var surfaceManager: PhotoEditSurfaceManager? = null
    private var uploadInfo: AfUploadVideoInfo? = null
    private var photoHelper: RecordPhotoHelper? = null

    /**
     * Holds the filter path applied most recently; showFilterDialog passes it to the dialog each
     * time it opens.
     */
    private var filterPath: String? = null //滤镜地址保存
    private var stickerDialog: StickerTextDialog? = null
    private var uploadDialog: SafeDialogFragment? = null
    /**
     * The running save pipeline's subscription, kept so a new save or onRelease can dispose it.
     */
    private var disposable: Disposable? = null
    private var filterDialog: FilterEffectFragment? = null

    /**
     * Both are stamped at the start of a save. sessionStartTime is passed with the post result and
     * then cleared, while saveStartTime is read once by reportSaveLogPoint and cleared there.
     */
    private var sessionStartTime = 0L
    private var saveStartTime = 0L


    private var rootView: View? = null
    private var sorptionLayout: SorptionLayout? = null
    private var leftImage: ImageView? = null
    private var rightImage: ImageView? = null
    private var titleText: TextView? = null


    /**
     * Handles clicks from the right-side menu. The filter item opens the filter dialog, and the
     * text item only shows a coming-soon toast, skipped when the fragment has no activity.
     */
    private val menuClickListener = View.OnClickListener {
        if (it == menuView?.filterView) {
            showFilterDialog()
        } else if (it == menuView?.textView) {
            activity?.let { context ->
                val tipStr = VshowApplication.getInstance().getString(R.string.yomi5_feature_coming_soon)
                ToastUtils2.getInstance().showText(context, tipStr)
            }

        }
    }

    /**
     * Kept as one instance so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private val hideTipTask = Runnable { hideTip() }


    /**
     * Creates uploadInfo and its effect list lazily, then appends the pair. Duplicates are not
     * checked, so callers remove an item_type first to keep one entry per type.
     */
    private fun addCameraEffect(type: String?, item_type: String?) {
        if (uploadInfo == null) {
            uploadInfo = AfUploadVideoInfo()
        }
        if (uploadInfo?.mCameraEffect == null) {
            uploadInfo?.mCameraEffect = ArrayList()
        }
        uploadInfo?.mCameraEffect?.add(CameraEffectTypeId(item_type, type))

    }


    /**
     * Sends the open-page statistic unless a monkey test is running.
     */
    @SuppressLint("CheckResult")
    private fun reportLogPoint() {
        if (MonkeyDetector.isUserMonkey()) {
            return
        }
        // subscribeOn(mainThread) makes just() and map() build the effect string on the main
        // thread, and observeOn(io) sends the event from an IO thread.
        Observable.just(1)
            .map { t: Int? ->
                EffectReportUtil.buildEffectParams(
                    uploadInfo,
                    null,
                    "0",
                    null,
                    0,
                    true
                )
            }
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String) {
                        val event = StatisticsManager.getInstance().createEventForType(100077)
                        event.page_duration = 0
                        event.activity_id = uploadInfo?.tag
                        event.curvid = uploadInfo?.logPathId
                        event.previd = "1"
                        event.extra = s
                        StatisticsManager.getInstance().sendOrQueue(event, true)
                    }

                    // A failure to build the effect string still sends the same event, only with a
                    // null extra.
                    override fun onError(e: Throwable) {
                        val event = StatisticsManager.getInstance().createEventForType(100077)
                        event.page_duration = 0
                        event.activity_id = uploadInfo?.tag
                        event.curvid = uploadInfo?.logPathId
                        event.previd = "1"
                        event.extra = null
                        StatisticsManager.getInstance().sendOrQueue(event, true)
                    }

                    override fun onComplete() {}
                }
            )
    }

    /**
     * Sends the save statistic with the effect string, uploadInfo's data log and how long the save
     * took.
     */
    @SuppressLint("CheckResult")
    private fun reportSaveLogPoint() {
        if (MonkeyDetector.isUserMonkey()) {
            return
        }
        var eventType = 0L
        var oldTag: String? = null

        // eventType stays 0 in both branches; only oldTag depends on uploadInfo being present.
        uploadInfo?.let {
            eventType = 0L
            oldTag = it.tag
        }
        // Copies the start time and clears the field before the async work, so the next save
        // starts from a fresh stamp.
        val startTime = saveStartTime
        saveStartTime = 0L
        Observable.just(1)
            .map { t: Int? ->
                val list: MutableList<String> = ArrayList()
                var str: String? = EffectReportUtil.buildEffectParams(
                    uploadInfo,
                    null,
                    "0",
                    null,
                    0,
                    true
                )

                // Null strings become empty ones, so the list always has two entries and result[0]
                // and result[1] below cannot go out of range.
                if (str == null) {
                    list.add("")
                } else {
                    list.add(str)
                }
                str = uploadInfo?.getDataLog()
                if (str == null) {
                    list.add("")
                } else {
                    list.add(str)
                }
                list
            }
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Observer<List<String>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(result: List<String>) {
                        // Duration since the save began; for example, a save stamped at 10,000 ms
                        // and reported at 10,350 ms gives 350.
                        val uploadDuration = SystemClock.elapsedRealtime() - startTime
                        StatisticsManager.reportWithRoute(
                            100084,
                            uploadInfo?.logPathId,
                            eventType,
                            result[0],
                            oldTag,
                            result[1],
                            "1",
                            uploadDuration
                        )
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                }
            )
    }

    /**
     * Records the path first, so the next filter dialog opens with it, and then hands it to the
     * surface to render.
     */
    private fun applyFilterEffect(filterPath: String?) {
        Logger2.log(
            tag,
            "changeFilterEffect filterPath=$filterPath"
        )
        this.filterPath = filterPath
        surfaceManager?.setFilter(filterPath)
    }


    /**
     * Matches are gathered first and removed afterwards, because removing while iterating the list
     * would throw. TextUtils.equals also treats two nulls as equal.
     */
    private fun removeCameraEffect(item_type: String?) {

        if (uploadInfo?.mCameraEffect == null) return
        val removeList: MutableList<CameraEffectTypeId> = ArrayList()
        uploadInfo?.mCameraEffect?.let {
            for (effect in it) {
                if (TextUtils.equals(effect.item_type, item_type)) {
                    removeList.add(effect)
                }
            }
        }

        if (removeList.isNotEmpty()) {
            uploadInfo?.mCameraEffect?.removeAll(removeList)
        }

    }

    /**
     * Shared by Save (isPost false) and Post (isPost true).
     */
    private fun saveOrPostPhoto(isPost: Boolean) {
        sessionStartTime = SystemClock.elapsedRealtime()
        saveStartTime = SystemClock.elapsedRealtime()
        // Cancels an earlier save still in progress so only one result reaches the observer.
        disposable?.dispose()
        setUploadDialogVisible(true)
        // Runs on an IO thread. It asks the editor to save and then emits the cached file path
        // from the bitmap callback, or "" when there is no bitmap.
        Observable.create<String> { emitter ->
            Logger2.log(
                tag,
                "saveOrPostPhoto task1"
            )
            surfaceManager?.photoEditor?.savePhoto()
            surfaceManager?.photoEditor?.getPhotoForBitmap({ bitmap: Bitmap? ->
                Logger2.log(
                    tag,
                    "saveOrPostPhoto task2 bitmap=$bitmap"
                )
                if (bitmap != null) {
                    val saveBitmapFile = FileUtils2.saveBitmapToCache(context, bitmap)
                    emitter.onNext(saveBitmapFile)
                } else {
                    emitter.onNext("")
                }
            })
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                // Stores the subscription so a later save or onRelease can dispose it.
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                // Runs on the main thread once per emitted path. The emitter never completes, so
                // onComplete does no work.
                override fun onNext(bitmapFilePath: String) {
                    Logger2.log(
                        tag,
                        " saveOrPostPhoto task3 result=$bitmapFilePath"
                    )
                    setUploadDialogVisible(false)
                    if (photoHelper == null) {
                        photoHelper = RecordPhotoHelper.getInstance()
                    }

                    //report save event
                    reportSaveLogPoint()

                    // A path counts only if it is non-empty and the file is on disk.
                    val filePathExist =
                        !TextUtils.isEmpty(bitmapFilePath) && FileUtils2.fileExists(
                            bitmapFilePath
                        )
                    if (filePathExist) {
                        ToastUtils2.getInstance()
                            .showToast(VshowApplication.getInstance(), R.string.yomi5_saved)
                        uploadInfo?.setPicFile(bitmapFilePath)

                        val info = MediaInfo()
                        info.thumbnailPath = bitmapFilePath
                        VshowApplication.getInstance().setMediaInfo(info)
                    } else {
                        // Without a saved file the picture falls back to the original recordPath,
                        // and the failure toast appears only for Save.
                        uploadInfo?.setPicFile(uploadInfo?.recordPath)
                        if (!isPost) {
                            ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), R.string.yomi5_fail)
                        }
                    }
                    if (isPost) {
                        // Logs the outcome as 0 with no message on success, or -1 with "timeout"
                        // on failure, using the session start time.
                        photoHelper?.logUploadResult(
                            uploadInfo,
                            if (filePathExist) 0 else -1,
                            if (filePathExist) null else "timeout",
                            sessionStartTime
                        )
                        sessionStartTime = 0L
                        // This assumes the hosting fragment is a PhotoFilterFragment; any
                        // other type throws ClassCastException here.
                        uploadInfo?.logPathId = (fragment as PhotoFilterFragment).getPathID()
                        // The upload starts before the page pops back to recording and the camera
                        // screens are told to stop.
                        photoHelper?.startPhotoUpload(uploadInfo)
                        returnToRecord()
                        broadcastStopCamera()
                    }
                }

                override fun onError(e: Throwable) {
                    setUploadDialogVisible(false)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Sends the stop request two ways: as a broadcast with this action for receivers, and as a
     * StopAllCameraEvent on the default EventBus.
     */
    private fun broadcastStopCamera() {
        val intent = Intent().apply {
            action = "action_pop_camera_activity"
        }
        context.sendBroadcast(intent)
        val event = StopAllCameraEvent()
        EventBus.getDefault().post(event)
    }


    /**
     * Builds a fresh filter dialog on each open, seeded with the current filter path.
     */
    private fun showFilterDialog() {
        hideMenu()
        filterDialog = FilterEffectFragment.newInstance()
        val pageValues = EditorPageValues()
        filterDialog?.setFilterPath(filterPath)
        filterDialog?.setPageValues(pageValues)
        filterDialog?.setListener(object : EffectChangeListener {
            override fun onEffectSelected(effectInfo: EffectInfo?) {
                showTip(effectInfo?.beautyParams?.name, false)
                // The list is cleared on each pick, so it holds at most one filter id.
                if (uploadInfo?.mFilterIdList == null) {
                    uploadInfo?.mFilterIdList = ArrayList()
                }
                uploadInfo?.mFilterIdList?.clear()
                // id 1 falls back to the surface manager's default filter
                if (effectInfo?.beautyParams?.id == 1) {
                    applyFilterEffect(surfaceManager?.getFilterPath())
                } else {
                    uploadInfo?.mFilterIdList?.add(effectInfo?.beautyParams?.id)
                    applyFilterEffect(effectInfo?.beautyParams?.path)
                }
            }

            override fun onEffectValueChanged(effectInfo: EffectInfo?, progress: Float) {}
        })
        filterDialog?.show(fragment?.parentFragmentManager!!, "filter")
        // The dismiss listener is set after show and currently leads to an empty handler.
        filterDialog?.setDismissListener(FilterEffectFragment.DismissListener { onFilterDismissed() })
    }

    private fun onFilterDismissed() {}

    /**
     * Does nothing before onShow or after onRelease, when uploadDialog is null.
     */
    fun setUploadDialogVisible(visible: Boolean) {
        if (visible) {
            uploadDialog?.showSafely(context, "UploadDialog")
        } else {
            uploadDialog?.dismissSafely()
        }
    }

    /**
     * Null or empty tips are ignored. The text is posted to the tip view, so it is set from the UI
     * thread.
     */
    fun showTip(tip: String?, actionDeleteVisible: Boolean) {
        if (!TextUtils.isEmpty(tip)) {
            tipText?.post { showTipText(tip, actionDeleteVisible) }
        }
    }

    /**
     * Views must be found before listeners are set on them; every lookup goes through the
     * gl_layout root of the activity.
     */
    override fun onShow() {
        super.onShow()
        rootView = activity?.findViewById(R.id.gl_layout)
        sorptionLayout = rootView?.findViewById(R.id.layout_sorption)
        leftImage = rootView?.findViewById(R.id.iv_left)
        rightImage = rootView?.findViewById(R.id.iv_right)
        titleText = rootView?.findViewById(R.id.title)
        bottomLayout = rootView?.findViewById(R.id.bottom_layout)
        backText = rootView?.findViewById(R.id.tv_back)
        saveText = rootView?.findViewById(R.id.tv_save)
        postText = rootView?.findViewById(R.id.tv_post_photo)
        tipText = rootView?.findViewById(R.id.text_tip)
        menuView = rootView?.findViewById(R.id.layout_menu)
        menuView?.visibility = View.GONE
        menuView?.setOnItemClickListener(menuClickListener)
        backText?.setOnClickListener(this)
        saveText?.setOnClickListener(this)
        postText?.setOnClickListener(this)
        surfaceManager = ActivityHelper.getManager(
            context, PhotoEditSurfaceManager::class.java
        )
        photoHelper = RecordPhotoHelper.getInstance()
        uploadDialog = SafeDialogFragment()
        val data: Bundle? = fragment?.arguments
        // Arguments may be missing or lack this key; uploadInfo then stays null until
        // addCameraEffect creates an empty one.
        uploadInfo = data?.getSerializable("upload_video_param") as AfUploadVideoInfo?
        val videoSource = LogVideoParams.T_SAVED_SELECTED
        // The saved-selected and video-source entries are removed before they are re-added, so
        // showing the page again does not duplicate them.
        removeCameraEffect(videoSource.desc)
        removeCameraEffect(LogVideoParams.T_VIDEO_SOURCE.desc)

        // The source tag falls back to ComeFrom.UNKNOWN when the argument is missing or of another
        // type.
        addCameraEffect("2", videoSource.desc)
        addCameraEffect(
            ((data?.getSerializable("LOG_COME_FROM") as? ComeFrom)
                ?: ComeFrom.UNKNOWN).id.toString() + "",
            LogVideoParams.T_VIDEO_SOURCE.desc
        )
        // Sent after the tags are added so the report includes them.
        reportLogPoint()
    }

    /**
     * Closes an open filter dialog while the page is hidden.
     */
    override fun onHide() {
        super.onHide()
        filterDialog?.dismiss()
    }

    /**
     * Cancels a pending tip hide and the save pipeline. Clearing uploadDialog makes later
     * setUploadDialogVisible calls do nothing.
     */
    override fun onRelease() {
        super.onRelease()
        tipText?.removeCallbacks(hideTipTask)
        disposable?.dispose()
        stickerDialog = null
        uploadDialog = null
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                returnToRecord()
            }
            R.id.tv_save -> {
                saveOrPostPhoto(false)
            }
            // Posting checks the network first and then login. A user who is not logged in gets
            // the login screen for a result instead of a post.
            R.id.tv_post_photo -> {
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    ToastUtils2.getInstance()
                        .showToast(
                            VshowApplication.getInstance(),
                            com.talriza.chat.net.R.string.base_network_unavailable
                        )
                    return
                }
                if (AppPreferences.getInstance().isLoggedIn()) {
                    saveOrPostPhoto(true)
                } else {
                    LoginLauncher.startLikeLoginForResult(
                        context as Activity,
                        ShareConfig.REQUEST_CODE_LOGIN,
                        "publish_album"
                    )
                }
            }
        }
    }


    private fun hideMenu() {
        menuView?.visibility = View.GONE
    }

    /**
     * Lets the record fragment restore its own UI and then pops this page off the parent's child
     * back stack. Exceptions from popping are only printed.
     */
    fun returnToRecord() {
        val recordFragment = fragment?.parentFragment
        if (null != recordFragment && recordFragment is RecordVideoFragment) {
            val view: RecordVideoFragment = recordFragment
            view.onReturnVisible()
        }
        if (recordFragment != null) {
            try {
                recordFragment.childFragmentManager.popBackStack()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * "None" with the delete action showing becomes a blank tip, though the view is still made
     * visible.
     */
    private fun showTipText(tip: String?, actionDeleteVisible: Boolean) {
        var tip = tip
        if (TextUtils.equals(tip, "None") && actionDeleteVisible) {
            tip = ""
        }
        tipText?.text = tip
        tipText?.visibility = View.VISIBLE
        // Cancels the earlier hide so each tip gets the full 2000 ms. For example, tips at 0 ms
        // and 1500 ms are hidden at 3500 ms, not at 2000 ms.
        tipText?.removeCallbacks(hideTipTask)

        tipText?.postDelayed(hideTipTask, 2000)
    }

    private fun hideTip() {
        tipText?.text = ""
        tipText?.visibility = View.GONE
    }

    companion object

}
