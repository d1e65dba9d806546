/*
 * RecyclerView that reports the start and end of each touch gesture through callbackListener while
 * still passing every event to the normal dispatch. isHashtagTouch makes each report fire once. A
 * DOWN while the flag is already set sends nothing, and an UP or CANCEL without an earlier DOWN
 * sends nothing.
 */
package com.talriza.chat.recommend.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.ResultCallback

class HashtagRecyclerview : RecyclerView {
    var isHashtagTouch = false
    var callbackListener: ResultCallback? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)



    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!isHashtagTouch) callbackListener?.onResult(0, 0, true)
                isHashtagTouch = true
            }
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                if (isHashtagTouch) callbackListener?.onResult(0, 0, false)
                isHashtagTouch = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Scrolls so item n sits at the very top with zero offset. A null layout manager makes this a
     * no-op.
     */
    fun moveToPosition(mLinearLayoutManager: LinearLayoutManager?, n: Int) {
        mLinearLayoutManager?.scrollToPositionWithOffset(n, 0)
    }
}
