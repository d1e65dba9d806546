/*
 * Runs one float ValueAnimator at a time and forwards its start, per-frame values and end to an
 * AnimationCallback. Each start() first cancels and detaches the previous animator, so events from
 * an older run stop reaching the new callback. release() does the same cancel and also drops the
 * animator, after which isRunning() reports false. The private state field is written by the
 * listener callbacks and by cancelAnimator.
 */
package app.animation

import android.animation.Animator
import android.animation.ValueAnimator

/**
 * Controller for managing animations
 */
internal class AnimatorController {

    private var state = STATE_IDLE
    private var animator: ValueAnimator? = null

    /**
     * Cancel runs before the listeners are removed, so the old run's listener still sees the
     * cancel and passes onEnd to its callback once. The state is set back to idle after that.
     */
    private fun cancelAnimator() {
        animator?.run {
            cancel()
            removeAllUpdateListeners()
            removeAllListeners()
            state = STATE_IDLE
        }
    }

    /**
     * Release animator
     */
    fun release() {
        cancelAnimator()
        animator = null
    }

    /**
     * Start animation
     */
    fun start(from: Float, to: Float, duration: Long, callback: AnimationCallback?) {
        // Interrupting a running animation this way gives the old callback its onEnd before the
        // new animator is created.
        cancelAnimator()
        state = STATE_RUNNING
        animator = ValueAnimator.ofFloat(from, to)
        animator?.addListener(object : Animator.AnimatorListener {
            // Each start() gets a fresh flag. A cancelled run already delivered onEnd from
            // onAnimationCancel, and the framework then also calls onAnimationEnd, so the flag
            // keeps onEnd from firing twice.
            private var cancelled = false

            override fun onAnimationStart(animation: Animator) {
                state = STATE_START
                callback?.start()
            }

            override fun onAnimationEnd(animation: Animator) {
                state = STATE_END
                if (!cancelled) callback?.onEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                state = STATE_CANCEL
                cancelled = true
                callback?.onEnd()
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        // The cast holds because the animator was built with ofFloat, so each frame passes a value
        // between from and to.
        animator?.addUpdateListener { animation -> callback?.onProgress(animation.animatedValue as Float) }
        animator?.setDuration(duration)
        animator?.start()
    }

    /**
     * Return true means currently running
     */
    fun isRunning() = animator?.isStarted ?: false

    companion object {
        private const val STATE_IDLE = 1
        private const val STATE_RUNNING = 2
        private const val STATE_START = 3
        private const val STATE_END = 4
        private const val STATE_CANCEL = 5
    }
}
