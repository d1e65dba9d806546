package com.talriza.chat.me.setting.settings.cache.auto

/**
 * Auto clean of the made (demo) videos and recording leftovers, VsAutoCleanManager.getDemoVideo().
 * Every call only posts work to the cleaner's own thread.
 */
interface AutoCleanScheduler {
    /** true schedules the MV clean after the configured delay; false only cancels it. */
    fun scheduleMvClean(isDelayed: Boolean)

    /** true schedules the image crop clean; false only cancels it. */
    fun scheduleImageClean(isDelayed: Boolean)

    fun scheduleFullClean(reset: Boolean)

    /** Cleans what is older than the time given by setCutoffTime. */
    fun scheduleResetClean()

    /** Cleans the recording cache, keeping [paths]. */
    fun scheduleCleanPaths(paths: Array<String>?)

    fun scheduleCleanOnLaunch()

    fun scheduleRecordClean()

    fun scheduleRecordEditClean()

    /** false suspends the magic video clean (counted), true resumes it. */
    fun setCleanSuspendedForCache(isSuspend: Boolean)

    fun setCleanSuspended(isSuspend: Boolean)

    fun setCleanSuspendedForDisplay(isSuspend: Boolean)

    fun setCutoffTime(cutoff: Long)

    /** A path the clean must keep. */
    fun addExcludePath(path: String?)
}
