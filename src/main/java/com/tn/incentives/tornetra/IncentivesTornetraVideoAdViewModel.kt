/*
 * Posts task completions on IncentivesManager.getScope(). Both methods return early when the task
 * or its taskId is null, and they record the finished task only when the response code is "0".
 * finishTask publishes every response, or null on an exception, through taskResult. clickTask
 * publishes nothing and ignores exceptions.
 */
package com.tn.incentives.tornetra

import logging.Logger2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tn.incentives.IncentivesManager
import com.tn.incentives.bean.TaskData
import com.tn.lib.net.bean.BaseDto
import kotlinx.coroutines.launch

class IncentivesTornetraVideoAdViewModel: ViewModel() {

    /**
     * postValue hands each result to the main thread, whatever dispatcher the scope runs on.
     */
    private var mutableTaskResult = MutableLiveData<BaseDto<TaskData>>()
    val taskResult : LiveData<BaseDto<TaskData>>
        get() = mutableTaskResult

    /**
     * Stays 0 until the activity assigns it; finishTask sends it with the success event.
     */
    var adPlacement : Int = 0

    fun clickTask(taskData: TaskData?) {
        val taskData = taskData ?: return
        val taskId  = taskData.taskId ?: return
        IncentivesManager.getScope().launch {
            try {
                val baseDto = IncentivesManager.finishClickTask(taskId)
                if (baseDto?.code == "0") {
                    IncentivesManager.recordFinishedTask(taskData, baseDto.data)
                    Logger2.Companion.write("IncentivesVideoAdAct", "任务点击完成，")
                }
            } catch (e: Exception) {
            }
        }
    }

    fun finishTask(taskData: TaskData?) {
        val taskData = taskData ?: return
        val taskId  = taskData.taskId ?: return
        IncentivesManager.getScope().launch {
            // Awaited before the finish request is sent.
            IncentivesManager.checkPostTaskStart(taskData)
            try {
                val baseDto = IncentivesManager.postTaskFinish(taskId)
                mutableTaskResult.postValue(baseDto)
                if (baseDto?.code == "0") {
                    IncentivesManager.reportTaskEvent("4", adPlacement, taskData)
                    IncentivesManager.recordFinishedTask(taskData, baseDto.data)
                    Logger2.Companion.write("IncentivesVideoAdAct", "任务完成")
                }
            } catch (e: Exception) {
                // Posting null lets the observer treat the exception as a failed result.
                mutableTaskResult.postValue(null)
            }
        }
    }
}
