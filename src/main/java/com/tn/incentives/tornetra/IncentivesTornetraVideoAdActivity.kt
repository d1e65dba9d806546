/*
 * Reads a task as JSON from the intent, fetches a video ad for it and binds the ad into the
 * container, then asks the view model to finish the task when onAdExposed fires. The view model's
 * taskResult drives retries: a result whose code is not "0" sets needsReload and, if the device is
 * offline, registers a network listener whose onConnected posts the finish again. Once rewarded is
 * set, onClicked files at most one extra click task worth extraAwardCoin. onDestroy releases the
 * ad provider and unregisters the network listener.
 */
package com.tn.incentives.tornetra

import logging.Logger2
import android.os.Bundle
import android.util.Log
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import binding.TornetraVideoAdBinding
import com.blankj.utilcode.util.NetworkUtils
import com.tn.incentives.IncentivesManager
import com.tn.incentives.IncentivesStringRes
import com.tn.incentives.bean.TaskData
import com.tn.incentives.hide
import com.tn.incentives.show
import com.tn.lib.widget.toast.core.ToastController
import com.tn.libad.ViewBinderConfig
import com.tn.libad.ViewListener2
import kotlinx.coroutines.launch

class IncentivesTornetraVideoAdActivity : AppCompatActivity(), ViewListener2, NetworkUtils.OnNetworkStatusChangedListener {
    /**
     * Assigned in onCreate before fetchVideoAd runs, which the binding!! in the ad coroutine
     * relies on.
     */
    private var binding: TornetraVideoAdBinding? = null
    private var adProviderResult: IncentivesTornetraAdProvider.VideoAdInfo? = null
    private var taskDataString: String? = null
    private var taskData: TaskData? = null
    /**
     * True after a failed finish result; onConnected reads it to decide whether to post the finish
     * again.
     */
    private var needsReload = false
    private var viewModel: IncentivesTornetraVideoAdViewModel? = null
    /**
     * Set only in onAdExposed; until then onClicked files no extra award.
     */
    private var rewarded = false
    /**
     * Non-null once the extra click task has been filed, so later clicks do not file it again.
     */
    var extraTaskData: TaskData? = null

    private val TAG: String = "IncentivesVideoAdAct"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        taskDataString = intent.getStringExtra("taskData")

        val binding = TornetraVideoAdBinding.inflate(layoutInflater)
        setContentView(binding.root)
        this.binding = binding

        fetchVideoAd()

        val viewModel = ViewModelProvider(this).get(IncentivesTornetraVideoAdViewModel::class.java)
        viewModel.taskResult.observe(this) { baseDto ->
            if (baseDto?.code != "0") {
                ToastController.show(IncentivesStringRes.incentives_failed)
                needsReload = true
                if (!NetworkUtils.isConnected()) {
                    // The listener is registered only while offline, so a failure while still
                    // connected schedules no retry here.
                    NetworkUtils.registerNetworkStatusChangedListener(this)
                }
            } else {
                needsReload = false
            }
        }
        viewModel.adPlacement = getAdPlacement()
        this.viewModel = viewModel
    }

    override fun onDestroy() {
        super.onDestroy()
        adProviderResult?.provider?.release()
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
        Logger2.Companion.log(TAG, "onDestroy  ")
    }

    private fun fetchVideoAd() {
        showLoading()
        lifecycleScope.launch {
            // Parsing happens inside the coroutine; a null result closes the activity before any
            // event is reported.
            taskData = TaskData.taskDataFromJson(taskDataString)
            val taskData = taskData

            if (taskData == null) {
                Log.e(TAG, "taskData is null")
                finish()
                return@launch
            }
            // 开始请求广告
            IncentivesManager.reportTaskEvent("2", getAdPlacement(), taskData)

            adProviderResult = IncentivesTornetraAdProvider.getAdProvider(taskData)
            // A null adProviderResult makes errorCode null, which falls through to the error
            // branch.
            when (adProviderResult?.errorCode) {
                0 -> {
                    hideAdContainer()
                    val viewBinderConfig = ViewBinderConfig.Builder().setListener(this@IncentivesTornetraVideoAdActivity).build()
                    // The force unwraps require a provider with non-null adInfo whenever errorCode
                    // is 0.
                    adProviderResult?.provider?.bindAdView(binding!!.adContainer, adProviderResult!!.provider!!.adInfo!!, viewBinderConfig)
                    IncentivesManager.reportTaskEvent("3", getAdPlacement(), taskData)
                    // 开始预加载
                    IncentivesManager.preloadNextTask(taskData)
                }

                // Code 1 leaves the loading view showing as it is.
                1 -> {}

                else -> {
                    showError(IncentivesStringRes.incentives_get_ad_failed)
                }
            }
            // Runs for every non-null task, whatever the ad outcome was.
            IncentivesManager.checkPostTaskStart(taskData)
        }
    }

    // region 加载状态
    private fun showLoading() {
        binding?.progressBar?.show()
        binding?.clLoading?.show()
        binding?.tvLoadStatus?.setText(IncentivesStringRes.loding)
    }

    /**
     * Keeps clLoading visible and hides only the spinner, so the message stays on screen.
     */
    private fun showError(@StringRes errorMessage: Int) {
        binding?.progressBar?.hide()
        binding?.clLoading?.show()
        binding?.tvLoadStatus?.setText(errorMessage)
    }

    private fun hideAdContainer() {
        binding?.clLoading?.hide()
    }
    // endregion

    override fun onViewShown() {

    }

    override fun onAdReleased() {
        Logger2.Companion.log(TAG, "onShow")
    }

    override fun onClicked() {
        Logger2.Companion.log(TAG, "onClicked")
        if (rewarded) {
            val taskData = taskData
            // Copies taskId, sets ddlType to 0 and uses extraAwardCoin as coins; no extra task is
            // filed when the coin count is zero or less.
            if (taskData != null && taskData.extraAwardCoin > 0) {
                // A click while offline files nothing and leaves extraTaskData null, so a later
                // click can still file the task.
                if (extraTaskData == null && NetworkUtils.isConnected()) {
                    val extraTaskData = TaskData()
                    extraTaskData.taskId = taskData.taskId
                    extraTaskData.ddlType = 0
                    extraTaskData.coins = taskData.extraAwardCoin
                    viewModel?.clickTask(extraTaskData)
                    this.extraTaskData = extraTaskData
                }
            }
        }
    }

    override fun onViewHidden() {
        Logger2.Companion.log(TAG, "onSkip")
    }

    override fun onAdClicked() {
        Logger2.Companion.log(TAG, "onClosed")
        // This callback closes the activity.
        finish()
    }

    override fun onAdExposed() {
        super.onAdExposed()
        Logger2.Companion.log(TAG, "onRewarded  ")
        rewarded = true
        // Each call to onAdExposed posts the finish again.
        finishCurrentTask()
        taskData?.let { IncentivesTornetraClickGuideActivity.showGuide(this, it.extraAwardCoin) }
    }

    override fun onDisconnected() {
    }

    override fun onConnected(type: NetworkUtils.NetworkType) {
        // Retries only when the last result failed.
        if (needsReload) {
            finishCurrentTask()
        }
    }

    private fun finishCurrentTask() {
        viewModel?.finishTask(taskData)
    }

    override fun onResume() {
        super.onResume()
        IncentivesManager.trackPageView(getAdPlacement(), TAG, null)
    }

    /**
     * The same constant feeds task events, page tracking and the view model's adPlacement.
     */
    private fun getAdPlacement(): Int = 137
}
