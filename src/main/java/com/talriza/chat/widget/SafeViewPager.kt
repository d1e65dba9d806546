/*
 * A ViewPager whose touch handling swallows any Exception thrown by the base onTouchEvent and
 * reports the event as not consumed instead.
 */
package com.talriza.chat.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.Keep
import androidx.viewpager.widget.ViewPager

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
open class SafeViewPager(context: Context, attributeSet: AttributeSet?) :
    ViewPager(context, attributeSet) {


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Code-only constructor, delegating with a null AttributeSet.
     */
    constructor(context: Context) : this(context, null)
}
