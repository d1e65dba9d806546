package app.animation

/**
 * Callback: animation callback
 */
internal interface AnimationCallback {
    /**
     * Start animation
     */
    fun start()

    /**
     * Animation progress
     */
    fun onProgress(progress: Float)

    /**
     * End animation
     */
    fun onEnd()
}
