/*
 * Drives one timed reward round. getTimerConfig sizes the round from
 * SyriTroConfigManager.circleDuration, and onTick raises the shared lastNetworkTime counter to
 * trigger one-shot tips at 10 000 and 20 000. execute starts an asynchronous report on the
 * activity's lifecycleScope, then blocks its caller on lock until onReset notifies it. A
 * successful report publishes to SyriTroViewModel and sets the next round's duration, so
 * getTimerConfig must run after the previous report to see the new value.
 */
package com.tn.module.syritro.scheduler.task

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.money.MoneyApi
import com.blankj.utilcode.util.ThreadUtils
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.syritro.bean.ViewVideoBody
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.dot.DotManager
import com.tn.module.syritro.scheduler.core.AbsCalcTask
import gold.guide.GoldGuideManager
import app.json2.JsonHelper
import kotlinx.coroutines.launch
import app.listener3.Task
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import init.task.InitTaskParams
import init.task.TaskData2
import init.task.TaskResult
import video.WatchedVideoCache
import video.VideoListProvider
import app.syritro.vm.SyriTroViewModel

class FullSurprisePlayTask(activity: AppCompatActivity) : AbsCalcTask(activity),
    Task {
    private val api by lazy {
        RetrofitServiceGenerator.instance
            .getPlainService(MoneyApi::class.java)
    }

    /**
     * The round length is read fresh on each call, so it reflects the value written by the last
     * successful report.
     */
    override fun getTimerConfig(): InitTaskParams {
        val mgr = SyriTroConfigManager
        val residue = mgr.circleDuration
        Logger2.logger.info(TAG, "getInitParams residue=$residue")
        return InitTaskParams(residue)
    }

    override fun onTick(time: Long) {
        super.onTick(time)
        val mgr = SyriTroConfigManager
        // The counter moves by a fixed 50 per tick, not by the time argument, so 10 000 is reached
        // on the 200th call and 20 000 on the 400th.
        mgr.lastNetworkTime += 50L
        // Only the first matching branch runs on a tick. The flag set in each branch keeps its tip
        // from repeating until something else clears that flag.
        when {
            mgr.lastNetworkTime >= 10_000L && !mgr.isConnected() -> {
                Logger2.logger.info(TAG, "show showTenTips")
                mgr.setConnected(true)
                showTenTips()
            }

            mgr.lastNetworkTime >= 20_000L && !mgr.isAbRefreshing() -> {
                Logger2.logger.info(TAG, "show showTwentyTips")
                mgr.setAbRefreshing(true)
                showTwentyTips()
            }
        }
    }

    /**
     * The calling thread is held inside lock.wait() until onReset runs. The result is Success
     * regardless of how the report went.
     */
    override fun execute(data: TaskData2?): TaskResult {
        super.execute(data)
        Logger2.logger.info(TAG, "惊喜任务接口请求开始")
        reportServerAndIncreaseCoin()
        // Block until onTaskComplete signals that this round is finished
        synchronized(lock) {
            lock.wait()
        }
        return TaskResult.Success(data)
    }

    override fun onReset() {
        Logger2.logger.info(TAG, "最后一个任务完成，可以执行下一圈任务")
        // notify wakes one thread blocked in execute. If no thread is waiting yet, the signal is
        // not kept for later.
        synchronized(lock) {
            lock.notify()
        }
    }

    override fun getTaskName() = TAG

    /**
     * The lock is a plain monitor object shared by execute and onReset.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private val lock = Object()

    private fun reportServerAndIncreaseCoin() {
        activity.lifecycleScope.launch {
            val response = request {
                val param = ViewVideoBody().apply {
                    is_first = false
                    // The video list is read before the watched cache is cleared just below. Those
                    // entries are therefore sent once and then dropped, even if the request later
                    // fails.
                    view_video_list = VideoListProvider.getViewVideoList()
                }
                WatchedVideoCache.getList().clear()
                val requestBody = JsonHelper.toJson(param)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                api.reportMoneyStatus(body = requestBody)
            }
            if (response is ApiResult.Success) {
                val it = response.data
                Logger2.logger.info(TAG, "reportServerAndIncreaseCoin  doSuccess it=$it")
                ThreadUtils.runOnUiThread {
                    ViewModelProvider(activity).get(SyriTroViewModel::class.java).secondReport.value = it
                }
                // A null body, or a missing next_circle_duration, makes the next round last 30
                // 000.
                SyriTroConfigManager.circleDuration = it?.next_circle_duration ?: 30_000L
                DotManager.reportTaskStart()
            }
            if (response is ApiResult.Fail) {
                val code = response.code
                val msg = response.msg
                Logger2.logger.error(TAG, "reportServerAndIncreaseCoin doFail code=$code,msg=$msg")
                ThreadUtils.runOnUiThread {
                    val viewModel = ViewModelProvider(activity).get(SyriTroViewModel::class.java)
                    // Error code 240004 sets flag to false and leaves secondReport untouched. Any
                    // other code, including null, sets secondReport to null.
                    if (code == null || code != 240004) {
                        viewModel.secondReport.value = null
                    } else {
                        viewModel.flag.value = false
                    }
                }
            }
        }
    }

    private fun showTenTips() {
        // When withdrawal showing is not allowed, no request is made, but onTick has already set
        // its flag, so this tip is not retried.
        if (!GoldGuideManager.canShowWithdraw) {
            Logger2.logger.info(TAG, "showTenTips return")
            return
        }
        activity.lifecycleScope.launch {
            val response = request {
                api.getMoney()
            }
            if (response is ApiResult.Success) {
                val it = response.data
                Logger2.logger.info(TAG, "showTenTips:it=$it")
                ThreadUtils.runOnUiThread {
                    ViewModelProvider(activity).get(SyriTroViewModel::class.java).coinInfo.value = it
                }
            }
            if (response is ApiResult.Fail) {
                val code = response.code
                val msg = response.msg
                Logger2.logger.error(TAG, "showTenTips:code=$code,msg=$msg")
            }
        }
    }

    private fun showTwentyTips() {
        ThreadUtils.runOnUiThread {
            // The 20 000 tip only sets text to an empty string on the UI thread.
            ViewModelProvider(activity).get(SyriTroViewModel::class.java).text.value = ""
        }
    }

    companion object {
        private const val TAG = "FullSurprisePlayTask"
    }
}
