/*
 * Fetches the user's coin info in the background and publishes it to the activity's shared view
 * model as a scheduler task. Calling execute starts the request and returns success straight away,
 * so the task result never reflects whether the fetch worked. The request runs only when the
 * config manager says the entry should show. A success updates the view model on the UI thread,
 * and a failure is only logged. initTask and cancel do nothing.
 */
package com.tn.module.syritro.scheduler.task

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.money.MoneyApi
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ThreadUtils
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.scheduler.common.PlayerState
import com.tn.module.syritro.scheduler.core.SchedulerTask
import com.tn.module.main.api.IAppProvider
import ad.model.FeedItem
import kotlinx.coroutines.launch
import logging.Logger
import media.player.Player3
import init.task.TaskData2
import init.task.TaskResult
import app.syritro.vm.SyriTroViewModel

class InitUserTask(val activity: AppCompatActivity) : SchedulerTask {

    private val api: MoneyApi by lazy {
        RetrofitServiceGenerator.getInstance().getPlainService(MoneyApi::class.java)
    }

    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    override fun initTask(player: Player3?, playerState: PlayerState, item: FeedItem?) {

    }

    private fun requestGetMoney() {
        // Only fetch the coin info when the gold-play entry is enabled
       if(!SyriTroConfigManager.shouldShowEntry()) {
            return
        }
        // The coroutine is tied to the activity's lifecycle, so it is cancelled if the activity is
        // destroyed before the response arrives.
        activity.lifecycleScope.launch {
            val result = request { SyriTroConfigManager.getMoney() }
            if (result is ApiResult.Success) {
                val it = result.data
                Logger.i("InitUserTask", "it=$it")
                // New users get only their coin_num written to count. Every other case, including
                // a null payload, writes the whole data object, possibly null, to coinInfo.
                if (it != null && it.is_new_user) {
                    ThreadUtils.runOnUiThread {

                        // Using the activity as the owner returns the same view model instance
                        // that the activity's other observers use, so they see this update.
                        val viewModel = ViewModelProvider(activity).get(SyriTroViewModel::class.java)
                        viewModel.count.value = it.coin_num
                    }

                } else {
                    ThreadUtils.runOnUiThread {

                        val viewModel = ViewModelProvider(activity).get(SyriTroViewModel::class.java)
                        viewModel.coinInfo.value = it
                    }
                }
            }
            // A failure leaves the view model unchanged and is not retried.
            if (result is ApiResult.Fail) {
                val code = result.code
                val msg = result.msg
                Logger.e("InitUserTask", "code=$code,msg=$msg")
            }
        }
    }

    override fun execute(data: TaskData2?): TaskResult {
       
        requestGetMoney()

        // Success is returned with the input data unchanged, before the launched request has
        // completed.
        return TaskResult.Success(data)
    }

    override fun cancel() {

    }

    override fun getTaskName(): String {
        return "InitUserNewTask"
    }

    companion object

}
