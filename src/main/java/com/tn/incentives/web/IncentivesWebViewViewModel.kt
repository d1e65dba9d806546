/*
 * Handles the share task for an incentives web page. checkToShowShareDialog turns a deeplink URI
 * into a TaskData flow, first sending a start request when the task has not begun. finishShareTask
 * later posts completion in the background. Failures reach the flow's collector as
 * NetworkErrorException, while finishShareTask swallows them.
 */
package com.tn.incentives.web

import android.accounts.NetworkErrorException
import android.app.Application
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.blankj.utilcode.util.GsonUtils
import com.tn.incentives.IncentivesManager
import com.tn.incentives.IncentivesStringIds
import com.tn.incentives.bean.TaskData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class IncentivesWebViewViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 检查是否需要弹出分享任务的弹窗
     */
    fun checkToShowShareDialog(uri: Uri?): Flow<TaskData>? {
        // Only URIs whose ddl_type is "131" yield a flow. A null URI or any other value returns
        // null, so the caller can skip the dialog.
        if (uri != null && "131" == uri.getQueryParameter("ddl_type")) {
            return flowOf(uri.getQueryParameter("taskData"))
                .map {
                    GsonUtils.fromJson(it, TaskData::class.java)
                }
                .map { resp ->
                    if (resp.taskStep == 0) {
                        // Every failure here, including the exceptions thrown below with the
                        // server's message, is rethrown with the generic network-unavailable
                        // string, so result.msg never reaches the collector.
                        try {
                            val result = IncentivesManager.postTaskStartRequest(resp.taskId)
                            if (result != null) {
                                if (!TextUtils.equals("0", result.code)) {
                                    throw NetworkErrorException(result.msg)
                                }
                            } else {
                                throw NetworkErrorException(
                                    getApplication<Application>().getString(IncentivesStringIds.incentives_net_unable)
                                )
                            }
                        } catch (e: Exception) {
                            throw NetworkErrorException(
                                getApplication<Application>().getString(IncentivesStringIds.incentives_net_unable)
                            )
                        }
                    }
                    // The emitted TaskData always has an empty deeplink and taskStep 1, whether or
                    // not a start request was sent.
                    resp.deeplink = ""
                    resp.taskStep = 1
                    resp
                }
        }
        return null
    }

    fun finishShareTask(data: TaskData?) {
        if (data == null) return
        val taskId = data.taskId ?: return
        // Runs on IncentivesManager's scope, not one tied to this ViewModel. checkPostTaskStart
        // runs before the finish request, and the task is only reported and recorded when the
        // response code is "0".
        IncentivesManager.scope.launch {
            IncentivesManager.checkPostTaskStart(data)
            try {
                val response = IncentivesManager.postTaskFinish(taskId)
                if (response != null && response.code == "0") {
                    // 分享完成
                    IncentivesManager.reportTaskEvent("4", 136, data)
                    IncentivesManager.recordFinishedTask(data, response.data)
                }
            } catch (e: Exception) {
                // no-op
            }
        }
    }
}
