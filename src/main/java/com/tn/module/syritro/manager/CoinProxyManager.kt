/*
 * Drives the coin reward box of an activity. It reports video-view status to the server, puts the
 * result into the activity's SyriTroViewModel, and then starts, resumes or restarts play on the
 * TaskScheduler. Observers on the view model's report, secondReport and flag raise pendingInit.
 * The network listener registered at construction uses that flag to rerun the report when
 * connectivity returns, at most three times per manager. startPlay is the usual entry, fetchMoney
 * loads coin info on its own, handleLogin stops the scheduler, and release removes the network
 * listener.
 */
package com.tn.module.syritro.manager

import logging.Logger2
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.syritro.vm.SyriTroViewModel
import app.json2.JsonHelper
import app.money.MoneyApi
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.syritro.bean.ViewVideoBody
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.scheduler.TaskScheduler
import com.tn.module.main.api.IAppProvider
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class CoinProxyManager(
    private val activity: AppCompatActivity,
    private var taskScheduler: TaskScheduler?
) {

    /**
     * Counts network-recovery retries. It is never reset, so once it reaches 3, onConnected stops
     * retrying for the rest of this manager's life.
     */
    private var exceptionCount = 0
    /**
     * Raised by the view-model observers and cleared just before a retry, so one raise allows at
     * most one retry.
     */
    private var pendingInit = false
    private val tag = "CoinProxyManager"
    private val api: MoneyApi by lazy {
        RetrofitServiceGenerator.getInstance().getPlainService(MoneyApi::class.java)
    }
    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    private val connectionListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onDisconnected() {
            Logger2.debug(tag, "onDisconnected-------------->")
        }

        override fun onConnected(networkType: NetworkUtils.NetworkType?) {
            Logger2.debug(tag, "onConnected-------------->")
            // All three must hold: the entry is enabled, fewer than three retries have run, and an
            // observer has raised pendingInit since the last retry.
            if (SyriTroConfigManager.shouldShowEntry() && exceptionCount < 3 && pendingInit) {
                Logger2.debug(tag, "onConnected exceptionCount=${exceptionCount}")
                // Cleared before the call, so a second onConnected that arrives before a new
                // observer event does not start another report.
                pendingInit = false
                //网络恢复后最多重试3次
                exceptionCount = exceptionCount.plus(1)
                initCoinViewData(isResumeTask = true, isFirstStartApp = true, isSurprise = true)
            }
        }
    }

    /**
     * Observers are attached before the listener, so pendingInit is already tracked when the first
     * connectivity event arrives.
     */
    init {
        observeViewModel()
        registerListener()
    }

    private fun observeViewModel() {
        // ViewModelProvider(activity) returns the same activity-scoped instance on each call, so
        // every getter in this class shares one view model. A report with next_play_style 0 asks
        // for a retry; the report that initCoinViewData sets on success also passes through here.
        ViewModelProvider(activity).get(SyriTroViewModel::class.java).report.observe(activity) {
            if (it != null && it.next_play_style == 0) {
                Logger2.debug(tag, "firstStartAppLiveDataSuccess----------->")
                pendingInit = true
            }
        }

        ViewModelProvider(activity).get(SyriTroViewModel::class.java).secondReport.observe(activity) {
            // Unlike report, a null secondReport also raises the flag.
            if (it == null || it.next_play_style == 0) {
                Logger2.debug(tag, "finishPlayTaskLiveDataSuccess----------->")
                pendingInit = true
            }
        }

        ViewModelProvider(activity).get(SyriTroViewModel::class.java).flag.observe(activity) {
            //playTask判断是否是首次启动app
            Logger2.debug(tag, "isFristStartApp----------->")
            pendingInit = true
        }
    }

    private fun requestGetMoney() {
        if (!SyriTroConfigManager.shouldShowEntry())
            return
        activity.lifecycleScope.launch {
            val rep = request { SyriTroConfigManager.getMoney() }
            if (rep is ApiResult.Success) {
                val it = rep.data
                Logger2.debug(tag, "it=$it")
                // A null body takes the else branch, so coinInfo is then set to null. New users
                // get only count, taken from coin_num; others get the whole object in coinInfo.
                if (null != it && it.is_new_user) {
                    // LiveData values must be set on the main thread, and runOnUiThread posts the
                    // update there whatever thread the request returned on.
                    ThreadUtils.runOnUiThread {
                        ViewModelProvider(activity).get(SyriTroViewModel::class.java).count.value = it.coin_num
                    }
                } else {
                    ThreadUtils.runOnUiThread {
                        ViewModelProvider(activity).get(SyriTroViewModel::class.java).coinInfo.value = it
                    }
                }
            }
            if (rep is ApiResult.Fail) {
                val code = rep.code
                val msg = rep.msg
                Logger2.error(tag, "code=$code,msg=$msg")
            }
        }
    }

    private fun unregisterListener() {
        NetworkUtils.unregisterNetworkStatusChangedListener(connectionListener)
    }

    private fun registerListener() {
        NetworkUtils.registerNetworkStatusChangedListener(connectionListener)
    }

    /**
     * Undoes the registration made in init; the listener holds this manager and, through it, the
     * activity.
     */
    fun release() {
        unregisterListener()
    }

    /**
     * 视频金币小盒子上报初始化数据
     *
     * @param isFirstStartApp 是否是首次启动app
     * @param isResumeTask true-恢复任务
     * @param isSurprise true-启动惊喜播放 false-启动全屏播放
     */
    fun initCoinViewData(isResumeTask: Boolean, isFirstStartApp: Boolean = false, isSurprise: Boolean) {
        // Runs in the activity's lifecycleScope, so the request is cancelled if the activity is
        // destroyed.
        activity.lifecycleScope.launch {
            val rep = request {
                val body = ViewVideoBody()
                // Marked as the first report when isFirstStartApp is set; network-recovery retries pass true.
                body.is_first = isFirstStartApp//是否是第一次上报
                val viewVideoBody = JsonHelper.toJson(body)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                api.reportMoneyStatus(body = viewVideoBody)
            }
            if (rep is ApiResult.Success) {
                val it = rep.data
                ViewModelProvider(activity).get(SyriTroViewModel::class.java).report.value = it
                // A null body or a null next_circle_duration falls back to 30L * 1000 = 30000,
                // because the multiplication binds before the elvis operator.
                instance_setCircleDuration(it?.next_circle_duration ?: 30L * 1000)

                // Resuming a stopped scheduler returns early and skips the start calls below. If
                // the scheduler is not stopped, or isResumeTask is false, play is started afresh.
                if (isResumeTask && taskScheduler?.isStopped() == true) {
                    taskScheduler?.resumeTask()
                    return@launch
                }

                if (isSurprise) {
                    taskScheduler?.startSurprisePlay()
                } else {
                    taskScheduler?.startFullPlay()
                }
            }

            if (rep is ApiResult.Fail) {
                val code = rep.code
                val msg = rep.msg
                Logger2.error(tag, "reportServerAndIncreaseCoin code=$code,msg=$msg")

                // A failed report still starts play, with the same surprise-or-full choice as on
                // success but no resume check.
                if (isSurprise) {
                    taskScheduler?.startSurprisePlay()
                } else {
                    taskScheduler?.startFullPlay()
                }
                // Code 240004 sets flag to isFirstStartApp, and the flag observer turns that into
                // pendingInit = true. Any other code sets timestamp to -1.
                when (code) {
                    240004 -> {
                        ViewModelProvider(activity).get(SyriTroViewModel::class.java).flag.value = isFirstStartApp
                    }

                    else -> {
                        ViewModelProvider(activity).get(SyriTroViewModel::class.java).timestamp.value = -1
                    }
                }
            }
        }
    }

    private fun instance_setCircleDuration(duration: Long) {
        SyriTroConfigManager.setCircleDuration(duration)
    }

    fun fetchMoney() {
        requestGetMoney()
    }

    /**
     * Starts the coin play flow for the entry (CoinBaseView): the surprise flow when the round is
     * shown, the full flow otherwise; a scheduler stopped by handleLogin is resumed afresh. With
     * isGuide the coin info is fetched too, whose observers show the new-user award and withdraw
     * guides. isProxy marks the entry's own start at app launch (the first-start flag of the report).
     */
    fun startPlay(isGuide: Boolean, isProxy: Boolean = false, isShowRound: Boolean) {
        // With the entry disabled nothing runs, not even the coin fetch.
        if (!SyriTroConfigManager.shouldShowEntry()) {
            return
        }
        if (isGuide) {
            fetchMoney()
        }
        // The coin fetch and the report run as separate coroutines, so their results may arrive in
        // either order.
        initCoinViewData(isResumeTask = true, isFirstStartApp = isProxy, isSurprise = isShowRound)
    }

    /**
     * A login changes the account the running round counts for: the round is stopped, and the
     * following startPlay resumes the scheduler from a fresh queue.
     */
    fun handleLogin() {
        // With a null taskScheduler this does nothing.
        taskScheduler?.stopTask()
    }
}
