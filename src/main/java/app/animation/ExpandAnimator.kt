/*
 * Runs a 200 ms animation that grows a view's height from its top edge while cross-fading and
 * rotating two icon views and fading a label, another view and a tab layout. prepare() must run
 * before expand() or collapse(). Those two methods flip the expanded flag and then play the same
 * animator forward or in reverse. The start and end handlers read the flag, which already holds
 * the target state, to choose the starting and final visibility of every view. They also notify
 * listener: onStop when expanding begins, and onStart when collapsing has finished.
 */
package app.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import app.camera.music.MusicPlaybackCallback

/**
 * Expand and collapse animation
 */
internal class ExpandAnimator {
    private var expanded = false
    private var animator: ValueAnimator? = null

    var listener: MusicPlaybackCallback? = null

    /**
     * Called on every frame in both directions. Forward play gives values from 0 to 1, and reverse
     * play gives values from 1 to 0.
     */
    private fun updateFrame(
        maxHeight: Int,
        view: View,
        expandIv: View,
        upwardIv: View,
        expandTypeTv: View,
        planarTexView: View,
        tabLayout: View,
        animation: ValueAnimator
    ) {
        var fraction = animation.animatedValue as Float
        val picHeight = (fraction * maxHeight).toInt()
        // The fraction is recomputed from the whole-pixel height so that alphas match the drawn
        // size. With maxHeight 300 and value 0.505, picHeight is 151, and the fraction becomes
        // about 0.503.
        fraction = picHeight / maxHeight.toFloat()
        fraction = if (fraction < 0) 0f else if (fraction > 1f) 1f else fraction
        // The top edge stays fixed and only the bottom moves, so the view opens downward.
        view.bottom = view.top + picHeight
        // The two icons swap as the fraction runs. expandIv fades out while upwardIv fades in, and
        // both turn from 0 to 90 degrees.
        expandIv.alpha = 1 - fraction
        upwardIv.alpha = fraction
        expandIv.rotation = 90 * fraction
        upwardIv.rotation = 90 * fraction
        expandTypeTv.alpha = fraction
        planarTexView.alpha = fraction
        tabLayout.alpha = 1 - fraction
        // The main view fades in only while expanding. When collapsing, it keeps the alpha of 1
        // set in the start handler and only shrinks.
        if (expanded) {
            view.alpha = fraction
        }
    }

    /**
     * Prepare animator
     */
    fun prepare(
        maxHeight: Int,
        view: View,
        upwardIv: View,
        expandTypeTv: View,
        expandIv: View,
        tabLayout: View,
        planarTexView: View
    ) {
        // Create the animator only once
        animator?.run {

        } ?: kotlin.run {
            // The 0-to-1 range is what updateFrame multiplies by maxHeight. The same animator
            // serves expansion forward and collapse in reverse.
            animator = ValueAnimator.ofFloat(0f, 1f)
            animator?.duration = 200
        }
        // Listeners are added on every call to prepare, while the animator itself is created only
        // once.
        animator?.addUpdateListener { animation ->
            updateFrame(
                maxHeight,
                view,
                expandIv,
                upwardIv,
                expandTypeTv,
                planarTexView,
                tabLayout,
                animation
            )
        }

        animator?.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                // A reversed animator also reports a start, so this handler runs for both
                // directions. The flag tells them apart because expand() and collapse() set it
                // before playing.
                if (isExpanded()) {
                    view.run {
                        visibility = View.VISIBLE
                        // The view starts at zero height and fully transparent, which matches
                        // fraction 0 in updateFrame.
                        bottom = top
                        alpha = 0f
                    }

                    tabLayout.run {
                        alpha = 1f
                        visibility = View.VISIBLE
                    }

                    expandTypeTv.run {
                        alpha = 0f
                        visibility = View.VISIBLE
                    }

                    planarTexView.run {
                        alpha = 0f
                        visibility = View.VISIBLE
                    }

                    upwardIv.run {
                        alpha = 0f
                        rotation = 0f
                        visibility = View.VISIBLE
                    }

                    expandIv.run {
                        alpha = 0f
                        rotation = 1f
                        visibility = View.VISIBLE
                    }
                    // Expansion is starting.
                    listener?.onStop()
                } else {
                    // When collapsing, every view starts from its fully expanded look, and
                    // updateFrame then fades each one back toward fraction 0.
                    view.run {
                        alpha = 1f
                        visibility = View.VISIBLE
                    }

                    tabLayout.run {
                        alpha = 0f
                        visibility = View.VISIBLE
                    }

                    expandTypeTv.run {
                        alpha = 1f
                        visibility = View.VISIBLE
                    }

                    planarTexView.run {
                        alpha = 1f
                        visibility = View.VISIBLE
                    }

                    upwardIv.run {
                        alpha = 1f
                        rotation = 0f
                        visibility = View.VISIBLE
                    }

                    expandIv.run {
                        alpha = 0f
                        rotation = 0f
                        visibility = View.VISIBLE
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // After a collapse, the expanded content is hidden and both icons are reset to
                // upright and opaque. planarTexView is not changed here, so it keeps the alpha of
                // 0 from the last frame.
                if (!isExpanded()) {
                    view.visibility = View.GONE
                    upwardIv.visibility = View.GONE
                    expandTypeTv.visibility = View.GONE
                    tabLayout.visibility = View.VISIBLE
                    expandIv.visibility = View.VISIBLE
                    upwardIv.alpha = 1f
                    expandIv.alpha = 1f
                    upwardIv.rotation = 0f
                    expandIv.rotation = 0f

                    // Collapse has finished.
                    listener?.onStart()
                } else {
                    upwardIv.visibility = View.VISIBLE
                    // INVISIBLE keeps expandIv's layout space while only the upward icon shows.
                    expandIv.visibility = View.INVISIBLE
                    upwardIv.alpha = 1f
                    expandIv.alpha = 1f
                    upwardIv.rotation = 0f
                    expandIv.rotation = 0f
                }
            }

            // A cancel is still followed by onAnimationEnd, so the end handler decides the final
            // state.
            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationRepeat(animation: Animator) = Unit
        })
    }

    /**
     * Expand
     */
    fun expand() {
        // Repeated expand calls are ignored until a collapse. start() plays from fraction 0.
        if (!expanded) {
            expanded = true
            animator?.start()
        }
    }

    /**
     * Collapse
     */
    fun collapse() {
        if (expanded) {
            expanded = false
            // reverse() plays back toward fraction 0. If the expansion is still running, it turns
            // around from the current point.
            animator?.reverse()
        }
    }

    /**
     * Return true means expand
     */
    fun isExpanded() = expanded
}
