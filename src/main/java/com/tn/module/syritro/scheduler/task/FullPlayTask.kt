/*
 * Runs one round of a timed coin task. execute reports the watched videos to the money API, then
 * blocks its calling thread on lock until onReset wakes it. onTick adds to a shared counter in
 * SyriTroConfigManager and, once it reaches a threshold, fetches coin info. Results are posted to
 * SyriTroViewModel LiveData on the UI thread, and a successful report sets the duration that
 * getTimerConfig uses next round. Because lifecycleScope runs on the main dispatcher, calling
 * execute on the main thread would stall the coroutines it launches.
 */
package com.tn.module.syritro.scheduler.task

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ThreadUtils
import com.tn.lib.net.flow.doFail
import com.tn.lib.net.flow.doSuccess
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
import logging.Logger
import app.money.MoneyApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import init.task.InitTaskParams
import init.task.TaskData2
import init.task.TaskResult
import video.VideoListProvider
import video.WatchedVideoCache
import app.syritro.vm.SyriTroViewModel

/**
 * 功能：纯净金币任务主类
 */
class FullPlayTask(activity: AppCompatActivity) : AbsCalcTask(activity), Task {
    companion object {
        private const val TAG = "FullPlayTask"
    }

    /**
     * Created on first use and shared by both requests.
     */
    private val api by lazy { RetrofitServiceGenerator.getInstance().getPlainService(MoneyApi::class.java) }

    private fun showTenTips() {
        // Skips the coin-info request entirely when withdraw display is not allowed.
        if (!GoldGuideManager.canShowWithdraw) {
            Logger.i(TAG, "canShowUserWithdraw return")
            return
        }
        activity.lifecycleScope.launch {
            val result = request {
                api.getMoney()
            }
            result.doSuccess {
                Logger.i(TAG, "it=${it}")
                // The LiveData setValue call must run on the main thread, so the result is posted
                // there.
                ThreadUtils.runOnUiThread {
                    ViewModelProvider(activity).get(SyriTroViewModel::class.java).coinInfo.setValue(
                        it
                    )
                }
            }.doFail { code, msg ->
                Logger.w(TAG, "code=$code,msg=$msg")
            }
        }
    }

    override fun getTimerConfig(): InitTaskParams {
        // The duration comes from config, which a successful reportAndIncreaseCoin overwrites, so
        // each round uses the previous report's value.
        return InitTaskParams(totalTaskTime = SyriTroConfigManager.getCircleDuration())
    }

    override fun getTaskName(): String {
        return "FullPlayTask"
    }

    override fun onTick(time: Long) {
        super.onTick(time)
        with(SyriTroConfigManager) {
            // Each tick adds 50, so starting from 0 the counter reaches 10000 after 200 ticks.
            lastNetworkTime += 50
            if (lastNetworkTime >= 10000) {
                Logger.i(TAG,"show showTenTips")
                showTenTips()
            }
        }
    }

    override fun onReset() {
        Logger.i(TAG, "最后一个任务完成，可以执行下一圈任务")
        // notify must be called while holding the same monitor that execute waits on.
        synchronized(lock) {
            lock.notify()
        }
    }

    //阻塞当前线程，直到 onFinished 唤醒
    private val lock = Object()
    override fun execute(data: TaskData2?): TaskResult {
        super.execute(data)
        //开始上报
        Logger.i(TAG, "普通任务接口请求开始")
        // The report is asynchronous, so this returns at once and execution continues to the wait
        // below.
        reportAndIncreaseCoin()
        synchronized(lock) {
            // wait releases lock and blocks this thread until onReset calls notify.
            lock.wait()
        }
        Logger.i(TAG, "普通任务动画执行完毕")
        return TaskResult.Success(data)
    }

    private fun reportAndIncreaseCoin() {
        activity.lifecycleScope.launch {
            val result = request {
                val body = ViewVideoBody()
                body.view_video_list = VideoListProvider.getViewVideoList()
                // The watched cache is cleared after the list has been read and before the request
                // is sent.
                WatchedVideoCache.getList().clear()
                val json = JsonHelper.toJson(body)
                val requestBody =
                    json.toRequestBody("application/json".toMediaTypeOrNull())
                api.reportMoneyStatus(body = requestBody)
            }
            result.doSuccess {
                Logger.i(TAG, "reportServerAndIncreaseCoin  doSuccess it=$it")
                ThreadUtils.runOnUiThread {
                    ViewModelProvider(activity).get(SyriTroViewModel::class.java).secondReport.setValue(
                        it
                    )
                }
                // With a null response the duration falls back to 30000.
                SyriTroConfigManager.setCircleDuration(it?.next_circle_duration ?: 30000)
                DotManager.reportTaskStart()
            }.doFail { code, msg ->
                Logger.w(TAG, "reportServerAndIncreaseCoin doFail code=$code,msg=$msg")
                ThreadUtils.runOnUiThread {
                    // Code 240004 only sets flag to false and leaves secondReport unchanged. Any
                    // other failure posts null to secondReport.
                    if (code != null && code == 240004) {
                        ViewModelProvider(activity).get(SyriTroViewModel::class.java).flag.setValue(false)
                        return@runOnUiThread
                    }
                    ViewModelProvider(activity).get(SyriTroViewModel::class.java).secondReport.setValue(null)
                }
            }
        }
    }

}
