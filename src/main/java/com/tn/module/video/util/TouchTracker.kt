/*
 * Tracks vertical drag movement for a view from MotionEvent history.
 */
package com.tn.module.video.util

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class TouchTracker {

    private var startY: Float = 0f
    /**
     * The JVM name keeps the property getter from clashing with the explicit getDeltaY function.
     */
    @get:JvmName("deltaYValue")
    var deltaY: Float = 0f

    fun onVerticalMove(view: View, event: MotionEvent): Boolean {
        val dy: Float
        return if (event.historySize == 0) {
            false
        } else {
            // Compares the first pointer's current position with its oldest sample in this event.
            // For example, y moving from 100 to 112 while x changes by 5 gives deltaY 12 and
            // returns true.
            dy =event.getY(0) - event.getHistoricalY(0, 0)
            if (abs(event.getX(0) - event.getHistoricalX(0, 0)) > abs(dy)) {
                false
            } else {
                startY = view.translationY
                deltaY = dy
                true
            }
        }
    }

    fun getDeltaY(): Float {
        return deltaY
    }
}
