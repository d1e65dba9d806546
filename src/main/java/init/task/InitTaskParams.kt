/*
 * Carries a single total task time value, defaulting to zero.
 */
package init.task

data class InitTaskParams(
    val totalTaskTime: Long = 0
)
