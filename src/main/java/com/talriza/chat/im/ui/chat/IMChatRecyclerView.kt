/*
 * Tracks the list's layout bottom to detect when it shrinks, for example when a keyboard opens,
 * and then scrolls to the last item. It reports two touch gestures to an `InputListener`. A finger
 * lift counts while the list is shrunk by exactly the recorded amount. An upward swipe counts at
 * the original bottom when the last item is fully on screen.
 */
package com.talriza.chat.im.ui.chat

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.talriza.chat.im.view.recyclerview.IMRecyclerView

class IMChatRecyclerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : IMRecyclerView(context, attributeSet, defStyle) {
    companion object {
        /**
         * Scrolling by `Int.MAX_VALUE` relies on the layout manager to stop at the end; empty or
         * adapterless lists are left alone.
         */
        @JvmStatic
        private inline fun IMChatRecyclerView.scrollToBottom() {
            val adapterItemCount = adapter?.itemCount
            if ((adapterItemCount != null) && (adapterItemCount > 0)) {
                stopScroll()
                scrollBy(0, Int.MAX_VALUE)
            }
        }
    }

    private var inputListener: InputListener? = null
    private var lastY: Float = 0f
    private var lastX : Float = 0f

    private var isTouchStart = false
    // Height the list shrank by on the first smaller layout, e.g. when the keyboard opened
    private var lastHeight = 0
    /**
     * Bottom from the first layout, kept as the reference; -1 until then.
     */
    private var lastBottom = -1
    private var currentBottom = -1


    init {
        isClickable = true
    }

    private fun isBottomVisible(): Boolean {
        val lm = layoutManager
        var result = false
        if (lm is LinearLayoutManager) {
            val lastItem = adapter?.itemCount?:1
            // A missing adapter gives position 0; zero items give -1, which finds no view and
            // leaves the result false.
            val lastView = lm.findViewByPosition(lastItem - 1)
            lastView?.let {
                val hItem = it.width
                val wItem = it.height
                val targetRect = Rect()
                if (it.getGlobalVisibleRect(targetRect)) {
                    val visibleWidth = targetRect.width()
                    val visibleHeight = targetRect.height()
                    // The last item counts only if its visible rect covers its full size in both
                    // dimensions.
                    if (visibleHeight >= wItem && visibleWidth >= hItem) {
                        result = true
                    }
                }
            }
        }

        return result
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The event is dispatched first and its result returned unchanged, so the checks below
        // only observe it.
        val result = super.dispatchTouchEvent(ev)
        if (lastHeight > 0 && (currentBottom + lastHeight == lastBottom)) {
            when (ev?.action) {
                MotionEvent.ACTION_UP -> {
                    inputListener?.onTouchReleased()
                }
            }
        } else if (currentBottom == lastBottom) {
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = ev.x
                    lastY = ev.y
                    isTouchStart = true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (isBottomVisible()) {
                        // Screen y drops on an upward swipe: a press at 600 released at 540 gives
                        // -60, which passes the 50 px threshold.
                        if (isTouchStart && ev.y - lastY < -50) {
                            isTouchStart = false
                            lastY = 0f
                            lastX = 0f
                            inputListener?.onSwipeUpAtBottom()
                        }
                    }
                }
            }
        }
        return result
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        currentBottom = b
        if (lastBottom == -1) {
            lastBottom = b
        } else {
            // The shrink is recorded once, on the first smaller layout: bottoms 1800 then 1100
            // give 700. A later shrink of another size never matches.
            if (lastHeight == 0 && lastBottom > b) {
                lastHeight = lastBottom - b
            }
        }

        if (lastHeight > 0 && (b + lastHeight == lastBottom)) {
            // Posting defers the scroll until this layout pass has finished.
            post {
                scrollToBottom()
            }
        }
    }

    fun setInputListener(listener : InputListener?){
        this.inputListener = listener
    }
}
