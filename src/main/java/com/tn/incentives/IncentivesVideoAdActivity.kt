/*
 * Plays a video fragment from ARouter for an incentive task read from the "taskData" intent extra,
 * shows the seconds left in a tips text, and posts the task's finish through IncentivesManager.
 * onCreate parses the task, then initData finds the duration from a cache or a LiveData, attaches
 * the fragment and sets a PlaybackListener. The listener's callbacks update the shared progress,
 * duration, videoCompleted and videoClosed fields. finishTask posts the finish and, on success,
 * shows a TaskStatusDialog. Back presses go through a cancel dialog until completion, and a
 * reconnect can retry the finish.
 */
package com.tn.incentives

import logging.Logger2
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.video.player.PlaybackListener
import app.video.player.VideoListCallback
import binding.VideoAdBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.tn.incentives.bean.TaskData
import com.tn.incentives.bean.TaskStatusBean
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.widget.toast.core.ToastController
import com.tn.module.video.api.IPopularProvider
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IncentivesVideoAdActivity : AppCompatActivity(), NetworkUtils.OnNetworkStatusChangedListener {

    private var binding: VideoAdBinding? = null
    private var statusDialog: TaskStatusDialog? = null
    private var cancelDialog: TaskCancelDialog? = null
    private var videoFragment: VideoListCallback? = null
    private var taskData: TaskData? = null
    /**
     * Last position from onProgress, in the same unit as duration; both are divided by 1000 to
     * show seconds.
     */
    private var progress = 0L
    /**
     * Set once in onStart; after that, progress updates stop, the cancel dialog is skipped and
     * reconnects may retry finishTask.
     */
    private var videoCompleted = false
    /**
     * Lets onEnd report event "3" at most once.
     */
    private var videoClosed = false

    /**
     * -1 means unknown; any value of zero or less keeps the cancel dialog from showing, and
     * onVideoInfoLoaded only fills it while it is negative.
     */
    private var duration = -1L

    private val iPopularProvider: IPopularProvider? by lazy {
        ARouter.getInstance().navigation(IPopularProvider::class.java)
    }

    private fun getPageId(): Int {
        return 138
    }

    private fun onBackClick(view: View?) {
        onBackPressed()
    }
    
    /**
     * Returns true when it handled the back press by showing the dialog, or false so default back
     * handling runs. The dialog is built once and reused; its countdown is recomputed on each
     * call, e.g. duration 30000 and progress 12500 give 17500 / 1000 = 17.
     */
    private fun checkToShowCancelDialog(): Boolean {
        if (taskData == null || duration <= 0L || videoCompleted) {
            return false
        }

        if (cancelDialog == null) {
            cancelDialog = TaskCancelDialog(this, TaskStatusBean().also {
                it.taskData = taskData
            }) { isContinue ->
                if (isContinue) {
                    videoFragment?.onRefreshRequested()
                } else {
                    finish()
                }
            }
        }
        cancelDialog?.updateCountdown(((duration - progress) / 1000).toInt())

        cancelDialog?.show()
        
        videoFragment?.setMuted(false)
        return true
    }

    /**
     * Returns without any request if there is no taskId. checkPostTaskStart runs before
     * postTaskFinish. Only a Success whose code is "0" counts as finished; other codes and Fail
     * show a failure toast and tips, and other result types do nothing.
     */
    private fun finishTask() {
        val taskId = taskData?.taskId ?: return
        lifecycleScope.launch {

            IncentivesManager.checkPostTaskStart(taskData)
            val response = request {
                IncentivesManager.postTaskFinish(taskId)
            }

            when (response) {

                is ApiResult.Success -> {
                    if (response.data?.code == "0") {
                        binding?.tvTips?.text =
                            getString(IncentivesStringIds.incentives_coin_automatically)
                        // statusDialog becomes non-null only here, so onConnected reads it as a
                        // sign that finishing already succeeded.
                        statusDialog = TaskStatusDialog(
                            this@IncentivesVideoAdActivity,
                            TaskStatusBean().also {
                                it.nextTaskData = response.data?.data
                                it.taskData = taskData
                                it.pageId = getPageId()
                            }
                        )
                        statusDialog?.show()
                        IncentivesManager.reportTaskEvent("4", getPageId(), taskData)
                    } else {
                        ToastController.show(IncentivesStringIds.incentives_failed)
                        binding?.tvTips?.setText(IncentivesStringIds.incentives_failed_net_err)
                    }


                }

                is ApiResult.Fail -> {
                    ToastController.show(IncentivesStringIds.incentives_failed)
                    binding?.tvTips?.setText(IncentivesStringIds.incentives_failed_net_err)
                }

                else -> {

                }
            }

        }
    }

    /**
     * Builds the fragment's arguments and resolves the duration. A cached positive value sets the
     * tips at once; otherwise the LiveData is observed for as long as this activity lives.
     */
    private fun initData() {
        val bundle = Bundle().apply {
            putInt("pageType", 3)
            putSerializable("taskData", taskData)
            putString("source_for_videos","source_from_sti")
        }

        val cachedVideoInfo = IncentivesManager.getCachedVideoInfo(taskData?.videoId)
        duration = cachedVideoInfo?.duration ?: -1L
        
        if (duration > 0) {
            // E.g. a 45000 duration shows 45.
            binding?.tvTips?.text = getString(IncentivesStringIds.incentives_coin_receive_after, (duration / 1000).toInt())
        } else {
            IncentivesManager.getVideoInfoLiveData().observe(this) { videoInfo ->
                onVideoInfoLoaded(videoInfo)
            }
        }
        if (duration > 0) binding?.tvTips?.text =
            getString(
                IncentivesStringIds.incentives_coin_receive_after,
                (duration / 1000).toInt()
            )

        // If the provider or the fragment is null, no fragment or listener is attached, so
        // progress and completion never arrive.
        videoFragment = iPopularProvider?.createFragment(bundle)
        videoFragment?.let { fragment ->
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_content, fragment as Fragment)
                .commit()

            // Set playback listener
            fragment.setPlaybackListener(object : PlaybackListener {
                override fun onProgress(progress: Long, duration: Long) {
                    // The player's duration replaces any cached or loaded value.
                    if (this@IncentivesVideoAdActivity.duration != duration) {
                        this@IncentivesVideoAdActivity.duration = duration
                    }

                    Logger2.logger.info(
                        "IncentivesVideoAdAct",
                        "onProgress:$progress  duration:$duration  countDown:${this@IncentivesVideoAdActivity.duration}"
                    )
                    // Once completed, progress is no longer stored and the countdown stops
                    // changing.
                    if (videoCompleted) {
                        return
                    }

                    this@IncentivesVideoAdActivity.progress = progress
                    // The text update runs on the main dispatcher, whatever thread delivers the
                    // callback.
                    lifecycleScope.launch(Dispatchers.Main) {
                        binding?.tvTips?.setText(getString(IncentivesStringIds.incentives_coin_receive_after, ((duration - progress) / 1000).toInt()))
                    }
                }

                override fun onVideoChanged(info: AfVideoInfo) {
                    super.onVideoChanged(info)
                }

                // The first onStart marks the video completed and calls finishTask; later calls
                // return early.
                override fun onStart() {
                    super.onStart()
                    if (videoCompleted) {
                        return
                    }
                    videoCompleted = true
                    finishTask()
                }

                override fun onEnd() {
                    super.onEnd()
                    // Event "3" is reported only on the first onEnd.
                    if (!videoClosed) {
                        IncentivesManager.reportTaskEvent("3", getPageId(), taskData)
                    }
                    videoClosed = true
                }
            })
        }
    }
    
    private fun onVideoInfoLoaded(videoInfo: AfVideoInfo?) {

        // Takes only info for this task's video, and only while the duration is still unknown, so
        // a value from the cache or onProgress is kept.
        if (videoInfo?.vid == taskData?.videoId && duration < 0) {
            // 更新时长
            duration = videoInfo?.duration ?: duration
            if (duration > 0) {
                binding?.tvTips?.text = getString(IncentivesStringIds.incentives_coin_receive_after, (duration / 1000).toInt())
            }

        }
    }
    
    /**
     * Any exception from initData or checkPostTaskStart shows a failure toast and closes the
     * activity.
     */
    private suspend fun requestVideoInfo(taskData: TaskData) {
        try {
            initData()
            IncentivesManager.checkPostTaskStart(taskData)
        } catch (e: Exception) {
            ToastController.show(IncentivesStringIds.incentives_failed)
            finish()
        }
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        // On reconnect, finishing is retried only for a completed video where no cancel dialog was
        // ever created and the finish has not yet succeeded.
        if (videoCompleted) {
            if (cancelDialog == null && statusDialog == null) {
                finishTask()
            }
        }
    }

    override fun onDisconnected() {
        
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoAdBinding.inflate(layoutInflater).apply {
            setContentView(this.root)
            this.ivBack.setOnClickListener { onBackClick(it) }
        }

        // Without the extra, no task or fragment is set up, and back presses fall through to
        // default handling.
        val json = intent.getStringExtra("taskData")
        if (json != null) {
            lifecycleScope.launch {
                // If parsing yields null, the coroutine ends before any setup or reporting.
                taskData = TaskData.taskDataFromJson(json) ?: return@launch
                requestVideoInfo(taskData!!)
                IncentivesManager.reportTaskEvent("2", getPageId(), taskData!!)
                IncentivesManager.preloadNextTask(taskData)
            }
        }
        // Paired with the unregister in onDestroy so network callbacks stop after destruction.
        NetworkUtils.registerNetworkStatusChangedListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    override fun onBackPressed() {

        // The default back action runs only when no cancel dialog was shown.
        if (!checkToShowCancelDialog()) {
            super.onBackPressed()
        }
    }

}
