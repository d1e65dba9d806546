/*
 * Implements a pull-to-refresh header for a RecyclerView whose visible size is the height in its
 * own layout params, which starts at 0. onMove grows or shrinks that height as the user drags.
 * While no refresh is running, it also switches the state between 0 and 1 around maxHeight. On
 * release, releaseAction compares the height with normalHeight to decide whether to enter state 2,
 * then animates to normalHeight or to 0. refreshComplete ends a refresh by animating back to 0 and
 * returning to state 0.
 */
package com.talriza.chat.im.view.recyclerview.header

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.refresh.RefreshHeader

import app.res5.DimenIds
import app.res5.ResId
import app.res5.ResLayout

class IMRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), RefreshHeader {
    private var progressBar: ProgressBar? = null
    private var refreshText: TextView? = null

    // 0: 普通, 1: 超过最大高度, 2: 刷新中, 3: 刷新完成
    private var state = 0

    private var maxHeight: Int = 0
    private var normalHeight: Int = 0

    /**
     * Animates from the current visible height to the target over 300 ms, passing each frame
     * through applyAnimatedHeight into setVisibleHeight.
     */
    private fun animateToHeight(height: Int) {
        ValueAnimator.ofInt(getVisibleHeight(), height).apply {
            duration = 300
            start()
            addUpdateListener { applyAnimatedHeight(this@IMRefreshHeader, it) }
            start()
        }
    }

    override fun onMove(distance: Float) {
        // Upward drags are ignored while the header is hidden, so a pull only starts with a
        // positive distance; once visible, negative distances shrink it, clamped at 0 (20 visible
        // and distance -30 gives 0).
        if (getVisibleHeight() > 0 || distance > 0) {
            setVisibleHeight(distance.toInt() + getVisibleHeight())

            if (state <= 1) { // 未处于刷新状态时，按下拉高度更新状态
                if (getVisibleHeight() > maxHeight) {
                    setState(1)
                } else {
                    setState(0)
                }
            }
        }
    }

    override fun refreshComplete() {
        setState(3)
        // reset puts the state back to 0 right after it is set to 3, so state 3 only lasts between
        // these two calls.
        reset()
    }

    override fun getView(): View = this

    override fun getState(): Int = state

    /**
     * 重置状态
     */
    fun reset() {
        animateToHeight(0)
        setState(0)
    }

    fun setState(newState: Int) {
        if (newState == state) return

        state = newState
    }

    fun setVisibleHeight(height: Int) {
        // Writes the clamped height into the existing params and assigns them back so the view
        // lays out again; this relies on init having set layoutParams.
        layoutParams.apply {
            setHeight(Math.max(0, height))
            layoutParams = this
        }
    }

    override fun getVisibleHeight(): Int = layoutParams.getHeight()

    private fun ViewGroup.LayoutParams.getHeight(): Int = this.height

    private fun ViewGroup.LayoutParams.setHeight(height: Int) {
        this.height = height
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {

    }

    override fun releaseAction(): Boolean {
        var isOnRefresh = false

        val oldVisibleHeight = getVisibleHeight()
        // A refresh starts when released past normalHeight, not maxHeight, so state 0 can also
        // become 2; with normalHeight 100, releasing at 120 enters state 2 and animates back to
        // 100.
        val mOnRefresh = getVisibleHeight() > normalHeight

        if (mOnRefresh && state < 2) {
            isOnRefresh = true
            setState(2)
        }

        val mState = state

        // When a refresh is already running but the header was released below normalHeight, the
        // height is left as it is and false is returned.
        if (mState == 2 && oldVisibleHeight < normalHeight) {
            return false
        }

        animateToHeight(if (mState == 2) normalHeight else 0)

        return isOnRefresh
    }

    init {
        LayoutInflater.from(context).inflate(ResLayout.im_refresh_header, this, true)
        // Width -1 and height 0 make the header span the full width and stay hidden until pulled.
        val lp = layoutParams ?: RecyclerView.LayoutParams(-1, 0)
        lp.height = 0
        lp.width = -1
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = lp
        measure(-2, -2)
        // Both limits come from dimension resources in pixels and are what onMove and
        // releaseAction compare against.
        maxHeight = context.resources.getDimensionPixelOffset(DimenIds.im_refresh_head_height_max)
        normalHeight =
            context.resources.getDimensionPixelOffset(DimenIds.im_refresh_head_height_normal)

        progressBar = findViewById(ResId.im_chat_loading)
        refreshText = findViewById(ResId.im_chat_refresh_txt)
    }


}

private fun applyAnimatedHeight(refreshView: IMRefreshHeader, value: ValueAnimator) {
    refreshView.setVisibleHeight((value.animatedValue as Int))
}
