package app.listener3

/**
 * Lifecycle callbacks; both do nothing unless overridden.
 */
interface LifecycleListener {
    /**
     * Empty default bodies let an implementer override only the callback it needs.
     */
    fun onResume() {}
    fun onPause() {}
}
