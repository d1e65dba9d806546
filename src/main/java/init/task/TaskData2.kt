package init.task

/**
 * What one scheduled task hands on to the next through TaskResult.Success. The scheduler gives
 * the first task an empty one.
 */
class TaskData2
