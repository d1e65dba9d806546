/*
 * Extends RecyclerView to report when a touch gesture on the list begins and ends to an optional
 * HashtagTouchListener. The event is always passed on to the normal RecyclerView handling
 * afterwards.
 */
package com.tn.module.video.widget.hashtag

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 话题页RecyclerView
 */
class HashtagRecyclerview : RecyclerView {

    private var hashtagTouch = false

    private var hashtagTouchListener: HashtagTouchListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Scrolls so that item n sits at the top edge with zero offset. A null manager is ignored.
     */
    fun moveToPosition(manager: LinearLayoutManager?, n: Int) {
        if (null != manager) {
            manager.scrollToPositionWithOffset(n, 0)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // The hashtagTouch flag makes the listener fire only on a change of state, so
                // repeated downs or ups do not report twice.
                if (!hashtagTouch) {
                    hashtagTouchListener?.onTouchStateChanged(true)
                }
                hashtagTouch = true
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (hashtagTouch) {
                    hashtagTouchListener?.onTouchStateChanged(false)
                }
                hashtagTouch = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 话题页触摸监听
     */
    interface HashtagTouchListener {
        /**
         * 状态变化
         */
        fun onTouchStateChanged(down: Boolean)
    }

    fun setHashtagTouchListener(callback: HashtagTouchListener?) {
        hashtagTouchListener = callback
    }

    fun getHashtagTouchListener(): HashtagTouchListener? {
        return hashtagTouchListener
    }

    /**
     * Setting the flag from outside changes whether the next down or up reports a change.
     */
    fun setHashtagTouch(hashtagTouch: Boolean) {
        this.hashtagTouch = hashtagTouch
    }

    fun isHashtagTouch(): Boolean {
        return hashtagTouch
    }
}
