/*
 * Provides a WebView for H5 ads that takes touches only inside rectangles sent by the page. Once a
 * drag turns horizontal, it stops every ancestor from intercepting, so the ad keeps horizontal
 * swipes. updateArea replaces the rectangles from a bracketed string and converts them from dp to
 * px. Those bounds are compared against raw screen coordinates. reset sends the view back to a
 * blank local page between uses.
 */
package com.tn.module.video.ad.webad

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SizeUtils
import com.tn.module.video.api.IPopularProvider
import kotlin.math.abs

class AdWebView(context: Context): WebView(context) {

    /**
     * 记录手势动作按下的位置
     */
    private var downX = 0
    /**
     * Also moved to the latest point once a direction is locked, so later deltas are measured from
     * the last event.
     */
    private var downY = 0

    /**
     * 判断是否点击在了无效区域
     */
    private val areas = ArrayList<Pair<Point, Point>>()
    /**
     * Drag distance in px that must be passed before a direction is locked.
     */
    private var touchSlop: Int

    /**
     * Whether the current gesture's down event was handled by the WebView; later events are passed
     * on only when it is true.
     */
    private var touchConsumed: Boolean? = null
    /**
     * null until the slop is passed; true means horizontal, false means vertical.
     */
    private var directionLocked: Boolean? = null

    /**
     * Bounds are inclusive. With no areas every point is outside, so no gesture is taken.
     */
    private fun isOutsideAreas(view: View, x: Int, y: Int):Boolean {
        areas.forEach {pair ->
            if (x >= pair.first.x && x <= pair.second.x && y >= pair.first.y && y <= pair.second.y) {
                return false
            }
        }
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        //对坐标区域内的才处理
        if (event == null || event.y < 0 || event.x < 0) {
            return super.onTouchEvent(event)
        }
        // Adds 0.5 before truncating so that positive coordinates round to the nearest pixel.
        val touchX = (event.rawX + 0.5f).toInt()
        val touchY = (event.rawY + 0.5f).toInt()
        if (event.action == MotionEvent.ACTION_DOWN) {
            //当手指第一次按下的时候，准备好接收后续的滑动事件
            downX = touchX
            downY = touchY
            directionLocked = null
            touchConsumed = try {
                // Returning false for a down outside every area tells the parent this view does
                // not want the gesture.
                if (isOutsideAreas(this, downX, downY)) false else super.onTouchEvent(event)
            } catch (e: Throwable) {
                e.printStackTrace()
                super.onTouchEvent(event)
            }
            return touchConsumed ?: false
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            //当手指移动的时候需要尝试确定手指滑动的方向
            val currentX = touchX
            val currentY = touchY
            val dX = abs(downX - currentX)
            val dY = abs(downY - currentY)
            if (directionLocked == null) {
                // Horizontal is checked first, so if both deltas pass the slop on the same event,
                // the lock is horizontal.
                if (dX >= touchSlop) {
                    directionLocked = true
                } else if (dY >= touchSlop) {
                    directionLocked = false
                }
            }
            if (directionLocked != null) {
                downX = currentX
                downY = currentY
            }

        }

        if (directionLocked == true) { //如果是左右滑动，强制拦截事件
            requestDisallowIntercept(this)
        }

        //这里的true只是告诉系统事件已经处理，不代表一定拦截了滑动事件
        //滑动拦截的控制见requestDisallowIntercept
        return if (touchConsumed == true) { super.onTouchEvent(event) } else false
    }

    /**
     * Walks up the hierarchy and sets the flag on each ViewGroup ancestor, up to the first parent
     * that is not a ViewGroup.
     */
    private fun requestDisallowIntercept(group: ViewGroup) {
        group.requestDisallowInterceptTouchEvent(true)
        if (group.parent is ViewGroup) {
            group.parent.run { requestDisallowIntercept(this as ViewGroup) }
        }
    }

    private val provider by lazy {
        ARouter
            .getInstance()
            .navigation(IPopularProvider::class.java)
    }

    private val emptyUrl = "file:///android_asset/html/ad_empty_h5.html"

    fun reset() {
        // Does nothing when no page has loaded yet or the blank page is already showing.
        if (url == null || url == emptyUrl) return

        // Replaces the clients before loading the blank page, so the previous ad's callbacks no
        // longer get its events.
        webViewClient = WebViewClient()
        webChromeClient = WebChromeClient()
        loadUrl(emptyUrl)
        provider?.setTabIndex(-1)
    }


    /**
     * Drops the first and last two characters, turns "][" into commas, and reads groups of four
     * numbers. For example, "[[0,0,100,50][0,60,100,120]]" gives 8 values and 2 rectangles, each
     * as top-left and bottom-right in dp.
     */
    fun updateArea(melt: String?) {
        areas.clear()
        if (melt == null) return

        try {
            val trueMelt = melt.substring(2, melt.length - 2)

            val target = trueMelt.replace("][", ",")
            val points = target.split(",")

            // Values beyond the last full group of four are ignored.
            val pairCount = points.size / 4
            for (i in 0 until pairCount) {
                val point1 = Point()
                point1.x = SizeUtils.dp2px(points[i * 4 + 0].toFloat())
                point1.y = SizeUtils.dp2px(points[i * 4 + 1].toFloat())
                val point2 = Point()
                point2.x = SizeUtils.dp2px(points[i * 4 + 2].toFloat())
                point2.y = SizeUtils.dp2px(points[i * 4 + 3].toFloat())
                areas.add(Pair(point1, point2))
            }

        } catch (e: Exception) {
            return
        }
    }

    init {
        ViewConfiguration.get(context)
        // 3dp converted to px.
        touchSlop = SizeUtils.dp2px(3.0f)
    }
}
