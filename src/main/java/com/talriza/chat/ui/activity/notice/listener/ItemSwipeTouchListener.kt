/*
 * Lets a RecyclerView row that is an ItemSwipeLayout be dragged sideways, while vertical scrolling
 * and taps on other rows pass through. On a down event it finds the touched row and remembers
 * where the touch began. On each move it checks whether the drag is mainly horizontal and past a
 * threshold; if so, it intercepts the gesture and forwards later moves to the row's swipe(e). Up,
 * cancel and any other action end the swipe through swipeCancel(e). State carries over between
 * gestures, so touching a different row closes the one opened before.
 */
package com.talriza.chat.ui.activity.notice.listener

import android.graphics.Rect
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.im.view.recyclerview.ItemSwipeLayout
import kotlin.math.abs

/**
 * 列表项侧滑
 */
class ItemSwipeTouchListener : RecyclerView.OnItemTouchListener {

    /**
     * Raw screen coordinates of the down event on a swipe row; they stay zero when the touched row
     * is not an ItemSwipeLayout.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Set once the drag passes the threshold; while it is true, moves are intercepted and
     * forwarded to swipeLayout.
     */
    private var swiping = false
    /**
     * Kept across gestures and cleared only by reset() or by touching a different row, so an
     * opened row can be closed later.
     */
    private var swipeLayout: ItemSwipeLayout? = null

    companion object {
        /**
         * Horizontal travel in raw pixels. A move of 30 px right and 10 px down starts a swipe; a
         * move of 20 px right does not.
         */
        const val ACTION_CANCEL_MIN_DISTANCE = 25
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                resetState()
                val x = e.rawX
                val y = e.rawY
                val childCount = rv.childCount

                val location = IntArray(2)
                rv.getLocationOnScreen(location)
                // Raw coordinates are relative to the screen, but child hit rects use RecyclerView
                // coordinates, so the RecyclerView's on-screen origin is subtracted.
                val xInternal = x.toInt() - location[0]
                val yInternal = y.toInt() - location[1]

                var hitRect = Rect()
                for (i in 0 until childCount) {
                    val child = rv.getChildAt(i)
                    child.getHitRect(hitRect)
                    if (hitRect.contains(xInternal, yInternal)) {
                        // Touching another child closes the previously opened row; touching the
                        // same row leaves it as it is.
                        if (swipeLayout != null && swipeLayout != child) {
                            swipeLayout?.reset()
                            swipeLayout = null
                        }
                        if (child is ItemSwipeLayout) {
                            downX = x
                            downY = y
                            swipeLayout = child
                        }
                        break
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (swipeLayout != null) {
                    val xOffset = e.rawX - downX
                    val yOffset = e.rawY - downY

                    // This runs only on the first move that crosses the threshold; swipe(e)
                    // decides whether the gesture is intercepted.
                    if (abs(xOffset) > abs(yOffset) && !swiping) {
                        if (abs(xOffset) > ACTION_CANCEL_MIN_DISTANCE) {
                            swiping = true
                            return swipeLayout?.swipe(e) ?: true
                        }
                    }

                    // Once swiping, moves are intercepted for as long as the row accepts them.
                    if (continueSwipe(e)) {
                        return true
                    }
                }
            }
            else -> if (handleSwipeCancel(e)) return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {

            }
            MotionEvent.ACTION_MOVE -> {
                // After interception, later moves arrive here instead of at onInterceptTouchEvent.
                continueSwipe(e)
            }
            else -> handleSwipeCancel(e)
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    /**
     * Drops the reference without calling swipeLayout.reset(), so an opened row keeps its state.
     */
    fun reset() {
        resetState()
        swipeLayout = null
    }

    /**
     * Returns true only when a swipe was in progress, so the caller consumes the ending event.
     * Otherwise it clears the coordinates and keeps swipeLayout.
     */
    private fun handleSwipeCancel(e: MotionEvent): Boolean {
        return if (swiping) {
            swiping = false
            swipeLayout?.swipeCancel(e)
            true
        } else {
            resetState()
            false
        }
    }

    private fun continueSwipe(e: MotionEvent): Boolean {
        // Both conditions must hold: a swipe must be in progress and the row must return true from
        // swipe(e).
        return swiping && swipeLayout?.swipe(e) == true
    }

    private fun resetState() {
        swiping = false
        downX = 0f
        downY = 0f
    }

}
