/*
 * Task outcome type; its only case, Success, wraps an optional TaskData2.
 */
package init.task

sealed class TaskResult {
    data class Success(val data: TaskData2?) : TaskResult()
}
