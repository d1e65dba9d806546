/*
 * Bundles a task's status text, button label, and current and following TaskData records.
 */
package com.tn.incentives.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TaskStatusBean : Serializable {
    /**
     * Reads through taskData, giving 0 when it is absent.
     */
    val coin: Int
        get() = taskData?.coins ?: 0

    var pageId: Int = 136
    var btnText: String? = null
    var taskStatus: String? = null
    var taskData: TaskData? = null
    var nextTaskData: TaskData? = null


    var allDdl: String? = null
    var allTaskId: String? = null
}
