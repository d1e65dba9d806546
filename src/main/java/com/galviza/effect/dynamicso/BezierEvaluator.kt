/*
 * Computes a point on a quadratic Bézier curve that runs from start to end and bends toward a
 * fixed control point, for use as an animator's type evaluator.
 */
package com.galviza.effect.dynamicso

import android.animation.TypeEvaluator
import android.graphics.Point

class BezierEvaluator(private val controlPoint: Point) : TypeEvaluator<Point> {

    override fun evaluate(t: Float, startValue: Point, endValue: Point): Point {

        //B(t) = p0 * (1 - t) ^ 2 + 2 * t * (1 - t) * p1 + t * t * p2 ,t ∈ [0,1]
        val x = ((1 - t) * (1 - t) * startValue.x
                + 2 * t * (1 - t) * controlPoint.x
                + t * t * endValue.x).toInt()
        val y = ((1- t) * (1 - t) * startValue.y
                + 2 * t * (1 - t) * controlPoint.y
                + t * t * endValue.y).toInt()
        // For example, with start (0,0), control (100,0), end (100,100) and t = 0.5, the result is
        // (75,25); toInt truncates fractions toward zero.
        return Point(x, y)
    }
}
