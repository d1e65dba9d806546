/*
 * Builds ObjectAnimator instances for common View properties without starting them, so the caller
 * must start them or add them to a set. Each helper creates the animator with
 * ObjectAnimator.ofFloat on one property and sets a linear timing curve, a start delay and a
 * duration. fadeAlpha, translateY and animateProperty differ only in the property they animate.
 */
package com.tn.module.video.util

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/**
 * 属性动画工具类
 */
object AnimatorUtils {

    /**
     * 透明度渐变动画
     */
    fun fadeAlpha(
        view: View,
        from: Float,
        to: Float,
        time: Long,
        delayTime: Long
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "alpha", from, to).apply {
            interpolator = LinearInterpolator()
            this.startDelay = delayTime
            this.duration = time
        }
    }

    /**
     * Accepts any number of rotation keyframes in degrees, for example 0f, 360f for one full turn.
     * The lambda interpolator returns its input unchanged, so the timing is linear like in the
     * other helpers.
     */
    fun rotate(
        view: View,
        time: Long,
        delayTime: Long,
        vararg values: Float
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "rotation", *values).apply {
            this.duration = time
            this.startDelay = delayTime
            this.interpolator = Interpolator { it }
        }
    }

    /**
     * propertyName must match a float setter on the view, for example "scaleX" drives setScaleX.
     */
    fun animateProperty(
        view: View,
        propertyName: String,
        from: Float,
        to: Float,
        time: Long,
        delayTime: Long
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, propertyName, from, to).apply {
            interpolator = LinearInterpolator()
            this.startDelay = delayTime
            this.duration = time
        }
    }

    fun translateY(
        view: View,
        from: Float,
        to: Float,
        time: Long,
        delayTime: Long
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "translationY", from, to).apply {
            interpolator = LinearInterpolator()
            this.startDelay = delayTime
            this.duration = time
        }
    }
}
