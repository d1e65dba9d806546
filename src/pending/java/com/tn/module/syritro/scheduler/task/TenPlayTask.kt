/*
 * Defines a scheduler task that fetches coin info when it finishes and passes the result to the
 * activity's GoldPlayViewModel. The request runs in the activity's lifecycleScope, so it is
 * cancelled if the activity is destroyed. safeRequest turns the outcome of the call into Success
 * or Failure. Nothing is fetched when WithdrawManager says the user withdraw cannot be shown.
 */
package com.tn.module.syritro.scheduler.task

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import api.GoldPlayApi
import com.blankj.utilcode.util.ThreadUtils
import com.tn.lib.net.flow.NetResult
import com.tn.lib.net.flow.safeRequest
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.syritro.scheduler.core.BaseTask
import kotlinx.coroutines.launch
import logging.Logger
import taskconfig.TaskConfig
import viewmodel.GoldPlayViewModel
import withdraw.WithdrawManager

class TenPlayTask(activity: AppCompatActivity) : BaseTask(activity) {
    override fun getTaskConfig() = TaskConfig(10 * 1000L)

    /**
     * The service is created on first use, which happens only after the withdraw check passes.
     */
    private val api by lazy {
        RetrofitServiceGenerator.instance.getService(GoldPlayApi::class.java)
    }

    override fun onTaskFinished() {
        // The base finish handling runs first, even when the fetch is then skipped.
        super.onTaskFinished()
        if (!WithdrawManager.canShowUserWithdraw()) {
            Logger.debug(TAG, "canShowUserWithdraw return")
            return
        }
        activity.lifecycleScope.launch {
            when (val result = safeRequest {
                api.fetchCoinInfo()
            }) {
                is NetResult.Success -> {
                    val it = result.data
                    Logger.debug(TAG, "it=$it")
                    ThreadUtils.runOnUiThread {
                        // ViewModelProvider(activity) returns the activity-scoped
                        // GoldPlayViewModel, so anything else using that activity shares it.
                        ViewModelProvider(activity).get(GoldPlayViewModel::class.java).coinInfoLiveData.o(it)
                    }
                }

                is NetResult.Failure -> {
                    // Failures are only logged and are not retried.
                    val errorCode = result.code
                    val errorMsg = result.message
                    Logger.error(TAG, "code=$errorCode,msg=$errorMsg")
                }
            }
        }
    }

    override fun getTaskName(): String = TAG

    companion object {
        private const val TAG = "TenPlayTask"
    }
}
