/*
 * A horizontal RecyclerView that snaps to the nearest item boundary whenever scrolling stops, and
 * reports that item's index to a ProgressListener. It tracks its own running x offset: the inner
 * listener adds each scroll dx to totalDx and copies it to lastDx, and on the idle state
 * snapToCenter rounds lastDx to an item. init must be called first, because it sets the item
 * stride and attaches the listener.
 */
package com.talriza.chat.camera.widget

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import app.util2.AndroidUtils

open class AdsorptionCenterRecyclerView : RecyclerView {
    private var totalDx = 0
    private var lastDx = 0
    private var forceSnap = false

    /**
     * Item width plus spacing; snapToCenter divides by it and by its half, so init must give at
     * least 2.
     */
    private var itemWidth = 1
    
    private val reverseLayout = AndroidUtils.isRtlLayout()

    private val scrollListener = ScrollListener()

    private var centerListener: ProgressListener? = null

    private var flingMultipleX = 1f
    private var flingMultipleY = 1f

    fun setFlingMultiple(flingMultipleX: Float, flingMultipleY: Float) {
        this.flingMultipleX = flingMultipleX
        this.flingMultipleY = flingMultipleY
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
    }

    /**
     * 居中设置
     * @param view View
     * @param state RecyclerView的当前状态
     */
    private fun snapToCenter(view: RecyclerView, state: Int) {

        if (state == SCROLL_STATE_IDLE) {
            // MIN_VALUE means no scroll has happened since the last snap, so a repeated idle state
            // does nothing; the next onScrolled overwrites it.
            if (lastDx == Int.MIN_VALUE) return
            var index = lastDx % itemWidth
            // With itemWidth 100, lastDx 260 gives index 60 and offset 3, and since 60 > 50 the
            // list scrolls +40 to 300. lastDx 230 gives offset 2 and scrolls -30 to 200. In RTL,
            // -260 becomes 60 and 3 and scrolls -40.
            var offset = lastDx / itemWidth + index / (itemWidth / 2)
            if (reverseLayout) {
                index = abs(index)
                offset = abs(offset)
            }
            if (reverseLayout) {
                if (index > itemWidth / 2) index += -itemWidth else if (index <= 0) index = 0
            } else {
                if (index > itemWidth / 2) index = itemWidth - index else if (index > 0) index =
                    -index else index = 0
            }
            // An offset that is already aligned and non-zero, such as 300, is not reported again
            // unless forceSnap is set.
            if (index != 0 || lastDx == 0 || forceSnap) {
                centerListener?.onProgress(offset)
            }
            lastDx = Int.MIN_VALUE
            view.smoothScrollBy(index, 0)
        }
    }

    private fun addScrollOffset(dx: Int) {
        totalDx += dx
        lastDx = totalDx
    }

    fun init(itemWidth: Int, offset: Int, listener: ProgressListener?) {
        init(itemWidth, offset, false, listener)
    }

    fun init(itemWidth: Int, offset: Int, forceSnap: Boolean, listener: ProgressListener?) {
        this.itemWidth = itemWidth + offset
        this.centerListener = listener
        this.forceSnap = forceSnap
        // 先移除,有的时候会重复添加
        removeOnScrollListener(scrollListener)
        addOnScrollListener(scrollListener)
    }

    fun setLastDx(lastDx: Int) {
        this.lastDx = 0
        // The given value becomes the running offset. lastDx is zeroed, so an idle state before
        // any scroll reports index 0.
        this.totalDx = lastDx
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val bundle = state as Bundle
        val subData = bundle.getParcelable<Parcelable>("data")
        totalDx = bundle.getInt("dx")
        super.onRestoreInstanceState(subData)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val out = Bundle()
        out.putParcelable("data", super.onSaveInstanceState())
        out.putInt("dx", totalDx)
        return out;
    }

    fun scrollPositionToCenter(
        position: Int, interpolator: Interpolator?, duration: Int
    ) {
        scrollPositionToCenter(position, interpolator, duration, true)
    }

    fun scrollPositionToCenter(
        position: Int,
        interpolator: Interpolator?,
        duration: Int,
        callListener: Boolean
    ) {

        val dx: Int
        if (reverseLayout) {
            // dx is the target minus the current offset: position 3 at totalDx 120 gives 180, and
            // in RTL with totalDx -120 it gives -180.
            dx = -(itemWidth * position + totalDx)
        } else {
            dx = itemWidth * position - totalDx
        }
        // The scroll is posted, so the listener hears the new position before the scroll has run.
        post { smoothScrollWithInterpolator(this, dx, interpolator, duration) }
        if (callListener) {
            centerListener?.onProgress(position)
        }
    }

    companion object {
        private fun smoothScrollWithInterpolator(
            view: AdsorptionCenterRecyclerView,
            dx: Int,
            interpolator: Interpolator?,
            duration: Int
        ) {
            view.smoothScrollBy(dx, 0, interpolator, duration)
        }
    }

    /**
     * Zeroes the counters without scrolling, so they are right only if the list is already at its
     * start.
     */
    open fun reset() {
        totalDx = 0;
        lastDx = 0;
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // A multiplier of 0.5 halves the fling velocity, and toInt truncates toward zero.
        val x = (velocityX * flingMultipleX).toInt()
        val y = (velocityY * flingMultipleY).toInt()
        return super.fling(x, y)
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            snapToCenter(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            addScrollOffset(dx)
        }
    }

}
