/*
 * A FrameLayout row whose content child slides left to reveal a menu child. It is driven by touch
 * events a caller passes in, not by its own touch handling. swipe moves the content by each
 * event's horizontal delta, clamped between -maxSwipeWidth and 0. swipeCancel ends the gesture by
 * animating fully open or closed, based on position and fling speed. The children are found by ids
 * read from XML on the first swipe, and lastRawX plus the VelocityTracker carry state between the
 * calls of one gesture.
 */
package com.talriza.chat.im.view.recyclerview

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.FrameLayout
import app.res5.R
import kotlin.math.abs
import kotlin.math.min

/**
 *   swipe layout
 */
class ItemSwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {}

    private var lastRawX = -1f
    private var contentView: View? = null
    private var menuView: View? = null
    /**
     * The ids and the width in pixels are read once in the init block, and each defaults to 0 when
     * its attribute is absent. With a width of 0, the content cannot move left at all.
     */
    private val contentResId: Int
    private val menuResId: Int
    private val maxSwipeWidth: Int

    private var velocityTracker: VelocityTracker? = null

    /**
     * Snaps the content back to 0 without animation and hides the menu. It does nothing before
     * swipe has looked up contentView.
     */
    fun init() {
        contentView?.let {
            if (it.translationX != 0f) {
                setContentTranslation(it, 0f)
                updateMenuVisibility(it)
            }
        }

    }

    /**
     * The animated counterpart to init. The menu stays visible until the final applyOffset(0)
     * hides it.
     */
    fun reset() {
        contentView?.let {
            if (it.translationX != 0f)
                animateTo(it.translationX, 0f)
        }

    }

    // 重置按钮显示或者隐藏
    private fun updateMenuVisibility(view: View) {
        if (view.translationX == 0f) {
            menuView?.visibility = View.GONE
        } else {
            menuView?.visibility = View.VISIBLE
        }
    }

    // 实时移动内容连
    private fun moveContent(dx: Float): Boolean {

        if (contentView != null) {
            val willDx = contentView!!.translationX + dx

            // With width 200 at -180, a dx of -40 gives -220, which clamps to -200 and returns
            // false. From -20, a dx of +50 gives 30, which min turns into 0.
            if (willDx < -maxSwipeWidth) {
                setContentTranslation(contentView!!, -maxSwipeWidth.toFloat())
                updateMenuVisibility(contentView!!)
                return false
            }

            setContentTranslation(contentView!!, min(willDx, 0f))
            updateMenuVisibility(contentView!!)
            return true
        }
        return false
    }

    // 根据偏移积累进行偏移，滑动注意限制值
    private fun applyOffset(willDx: Float): Boolean {
        contentView?.let {
            if (willDx < -maxSwipeWidth) {
                setContentTranslation(it, -maxSwipeWidth.toFloat())
                updateMenuVisibility(it)
                return false
            }

            setContentTranslation(it, min(willDx, 0f))
            updateMenuVisibility(it)
            return true
        }

        return false
    }

    /**
     * target animation to target value
     * from start to target
     * through [ValueAnimator]
     */
    private fun animateTo(start: Float, target: Float) {
        // Every frame, plus end or cancel, goes through applyOffset, so the content lands exactly
        // on target and the menu visibility follows.
        ValueAnimator.ofFloat(start, target).apply {
            duration = 300
            start()
            addUpdateListener { animator ->
                applyOffset(animator.animatedValue as Float)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    applyOffset(target)
                }

                override fun onAnimationCancel(animation: Animator) {
                    applyOffset(target)
                }

                override fun onAnimationStart(animation: Animator) {

                }

            })
        }.start()
    }

    /**
     * 滑动菜单项目
     * 如果有效，true，会继续消耗事件，否则不进行滑动
     */
    fun swipe(e: MotionEvent): Boolean {
        if (contentView == null) {
            contentView = findViewById(contentResId)
        }

        if (contentView == null) return false


        if (menuView == null) {
            menuView = findViewById(menuResId)
        }

        // The menu is shown for the whole drag; moveContent hides it again whenever the content
        // rests at 0.
        menuView?.visibility = View.VISIBLE

        // The first event of a gesture only sets the baseline, giving a dx of 0.
        if (lastRawX == -1f) {
            lastRawX = e.rawX
        }

        // Created on the first swipe of a gesture and recycled in swipeCancel.
        velocityTracker?.let {
            it.addMovement(e)
        } ?: kotlin.run {
            velocityTracker = VelocityTracker.obtain().apply {
                addMovement(e)
            }
        }

        val dx = e.rawX - lastRawX
        lastRawX = e.rawX

        return moveContent(dx)
    }

    /**
     * 滑动松手了，进行偏移进行补足
     */
    fun swipeCancel(e: MotionEvent) {
        var xVelocity = 0
        velocityTracker?.run {
            addMovement(e)
            // A unit of 1000 gives pixels per second; negative values mean a leftward fling.
            computeCurrentVelocity(1000)
            xVelocity = velocityTracker?.xVelocity?.toInt() ?: 0
        }

        contentView?.let {
            // The row opens unless it is flung right at 600 or more, provided it is past half the
            // width or flung left faster than 600. With width 200 and velocity 0, -120 opens and
            // -80 closes; velocity 800 always closes.
            if (xVelocity < 600 && (abs(it.translationX) > maxSwipeWidth / 2 || xVelocity < -600)) {
                animateTo(it.translationX, -maxSwipeWidth.toFloat())
            } else if (xVelocity >= 600 || abs(it.translationX) <= maxSwipeWidth / 2) {
                animateTo(it.translationX, 0f)
            }
        }

        // Clears the per-gesture state so the next swipe starts with a fresh baseline and tracker.
        lastRawX = -1f
        velocityTracker?.recycle()
        velocityTracker = null
    }


    private fun setContentTranslation(view: View, translation: Float) {
        view.translationX = translation
    }

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ItemSwipeLayout,
            defStyleAttr,
            0
        ).run {
            contentResId = getResourceId(R.styleable.ItemSwipeLayout_Swipe_Content_resId, 0)
            menuResId = getResourceId(R.styleable.ItemSwipeLayout_Swipe_Menu_resId, 0)
            maxSwipeWidth =
                getDimensionPixelSize(R.styleable.ItemSwipeLayout_Swipe_Max_width, 0)
            recycle()
        }

        lastRawX = -1f
    }
}
