/*
 * Computes FrameLayout.LayoutParams that fit a video of a given pixel width and height into the
 * screen, with 9:16 as the reference aspect ratio. The two public entry points differ only in the
 * height they fit against. getVideoLayoutParams uses the screen height minus the navigation and
 * status bars. getVideoLayoutParamsWithMargin uses a height chosen by getScreenVisibleHeight,
 * which also sets statusBarIsGone and calls IAppProvider.openTab. Measured heights live in
 * companion-object fields shared by all callers, so they stay fixed until reset() or, for the
 * content height, until the navigation bar height changes.
 */
package com.tn.module.video.util

import logging.Logger2
import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.view.Gravity
import android.widget.FrameLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.tn.module.main.api.IAppProvider

class VideoSizeUtils {

    companion object {

        private const val TAG = "VideoSizeUtils"

        // 首页可视区域
        private var visibleHeight = 0

        /**
         * -1 means not read yet. isNavigationBarHeightUnchanged treats -1 as changed, so a
         * cached contentHeight is recomputed.
         */
        private var navigationBarHeight = -1

        /**
         * Set by getScreenVisibleHeight to true exactly in the branches whose stored height leaves
         * out the tab bar. getVideoLayoutParamsWithMargin then gives bottom-aligned frames a
         * tab-bar bottom margin. It keeps its old value when getScreenVisibleHeight returns early.
         */
        private var statusBarIsGone = false

        // 目标宽高比 9:16
        const val W_H_RATE = 9f / 16f

        //首页tabBar高度
        private var tabBarHeight = 0

        // 减去导航栏和状态栏后的内容高度
        private var contentHeight = 0

        /**
         * Fits against the cached content height and the full screen width. The result is either
         * full width and centered, or full content height and bottom-aligned, and it may be wider
         * than the screen.
         */
        fun getVideoLayoutParams(activity: Activity?, width: Int, height: Int): FrameLayout.LayoutParams {
            val rootContentHeight = getScreenContentHeight(activity)
            val rootContentWidth = ScreenSizeUtils.widthOrLoad()
            var mWidth = rootContentWidth
            var mHeight = rootContentHeight
            var isScreenCenter = false
            // With height 0 the ratio is Infinity, so the first branch runs and yields a frame 0
            // px high.
            var realVideoRate = width.toFloat() / height
            Logger2.log(TAG, "getVideoLayoutParams 首次计算视频比例 realVideoRate:$realVideoRate")
            // Ratios from 0.56 to 0.57 are snapped to exactly 0.5625. For example, 720x1279
            // (0.5629) then takes the 9:16 path instead of the wider-than-9:16 one.
            if (realVideoRate in 0.56f..0.57f) {
                realVideoRate = W_H_RATE
            }

            Logger2.log(TAG, "getVideoLayoutParams width:" + width + ",height:" + height + ",realVideoRate:" + realVideoRate)

            // Wider than 9:16: width fills the screen and height scales by the same factor. For
            // example, 1920x1080 on a 1080-px-wide screen gives 1080/(1920/1080) = 607 px,
            // centered.
            if (realVideoRate > W_H_RATE) {
                mHeight = (height.toFloat() / (width.toFloat() / rootContentWidth)).toInt()
                isScreenCenter = true
            } else {
                Logger2.log(TAG, "getVideoLayoutParams visibleWidth:" + rootContentWidth + ",visibleHeight:" + rootContentHeight + ",屏幕比例:" + (rootContentWidth.toFloat() / rootContentHeight.toFloat()))

                // Between the area's ratio and 9:16, height fills and width scales, possibly past
                // the screen edge. For example, 720x1280 in a 1080x2000 area (ratio 0.54) gives
                // 720/(1280/2000) = 1125 px wide, bottom-aligned.
                if (realVideoRate >= (rootContentWidth.toFloat() / rootContentHeight.toFloat())) {
                    //情况2,高度充满宽度不充满
                    mWidth = (width.toFloat() / (height.toFloat() / rootContentHeight)).toInt()
                } else {
                    //情况3,宽度充满,高度不充满
                    val fitHeight = (height.toFloat() / (width.toFloat() / rootContentWidth)).toInt()
                    // Because the video ratio is below the area's, the scaled height normally
                    // exceeds rootContentHeight. The frame then keeps the full content width and
                    // height and stays bottom-aligned.
                    if (fitHeight <= rootContentHeight) {
                        mHeight = fitHeight
                        isScreenCenter = true
                    }
                }
            }
            Logger2.log(TAG, "getVideoLayoutParams 最终宽高 mWidth:$mWidth, mHeight:$mHeight")

            var lp = FrameLayout.LayoutParams(mWidth, mHeight)
            if (isScreenCenter) {
                lp.gravity = Gravity.CENTER
            } else {
                lp.gravity = Gravity.BOTTOM
            }
            return lp

        }

        /**
         * Same fitting as getVideoLayoutParams, but against getScreenVisibleHeight. That call must
         * come first, because it sets statusBarIsGone, which later decides the bottom margin.
         */
        fun getVideoLayoutParamsWithMargin(activity: Activity?, width: Int, height: Int): FrameLayout.LayoutParams {
            Logger2.log(TAG, "getVideoLayoutParams 视频实际宽高 width=$width height=$height")
            val rootContentHeight = getScreenVisibleHeight(activity)
            val rootContentWidth = ScreenSizeUtils.widthOrLoad()
            Logger2.log(TAG, "getVideoLayoutParams 可显示区域高度=" + rootContentHeight + " 可显示区域宽度=" + rootContentWidth)
            var mWidth = rootContentWidth
            var mHeight = rootContentHeight
            var isScreenCenter = false
            var realVideoRate = width.toFloat() / height
            Logger2.log(TAG, "getVideoLayoutParams 首次计算视频比例 realVideoRate:$realVideoRate")

            if (realVideoRate in 0.56f..0.57f) {
                realVideoRate = W_H_RATE
            }

            Logger2.log(TAG, "getVideoLayoutParams width:" + width + ",height:" + height + ",realVideoRate:" + realVideoRate)

            if (realVideoRate > W_H_RATE) {
                //宽高比例大于目标比例肯定全屏
                mHeight = (height.toFloat() / (width.toFloat() / rootContentWidth)).toInt()
                isScreenCenter = true
            } else {

                Logger2.log(TAG, "getVideoLayoutParams visibleWidth:" + rootContentWidth + ",visibleHeight:" + rootContentHeight + ",屏幕比例:" + (rootContentWidth.toFloat() / rootContentHeight.toFloat()))

                if (realVideoRate >= (rootContentWidth.toFloat() / rootContentHeight.toFloat())) {
                    //情况2,高度充满宽度不充满
                    mWidth = (width.toFloat() / (height.toFloat() / rootContentHeight)).toInt()
                    // Unlike getVideoLayoutParams, this height-filling case is centered.
                    isScreenCenter = true
                } else {
                    //宽度充满,高度不充满
                    val fitHeight = (height.toFloat() / (width.toFloat() / rootContentWidth)).toInt()
                    if (fitHeight > rootContentHeight) {
                        isScreenCenter = false
                    } else {
                        mHeight = fitHeight
                        isScreenCenter = true
                    }

                }
            }
            Logger2.log(TAG, "getVideoLayoutParams 最终宽高 mWidth:$mWidth, mHeight:$mHeight")

            var lp = FrameLayout.LayoutParams(mWidth, mHeight)
            if (isScreenCenter) {
                lp.gravity = Gravity.CENTER
            } else {
                // statusBarIsGone reflects the branch getScreenVisibleHeight took when it computed
                // visibleHeight, so the margin matches the height it subtracted.
                if (statusBarIsGone) {
                    //减去了状态栏，底部留出tab栏高度
                    lp.bottomMargin = getTabBarHeight()
                }
                lp.gravity = Gravity.BOTTOM
            }
            return lp
        }

        /**
         * Tries ever larger subtractions from the screen height (nav bar, then status bar, then
         * tab bar) until screen width over the reduced height reaches 9:16. The result is cached
         * in visibleHeight. With no cache and a null activity, it returns the full screen height
         * without caching or touching statusBarIsGone.
         */
        private fun getScreenVisibleHeight(activity: Activity?): Int {
            if (visibleHeight > 0) {
                return visibleHeight
            } else {
                if (activity == null) return ScreenSizeUtils.heightOrLoad()
                var navHeight = 0
                if (hasNavigationBar(activity)) {
                    navHeight = updateNavigationBarHeight()
                }
                val statusBarHeight = getStatusBarHeight()
                // Here `width` holds heightOrLoad and `height` holds widthOrLoad, so every rate
                // below is screen width divided by a reduced screen height.
                val width = ScreenSizeUtils.heightOrLoad()
                val height = ScreenSizeUtils.widthOrLoad()
                val appProvider = ARouter.getInstance().navigation(IAppProvider::class.java)
                val heightWithoutNav = width - navHeight
                val rate = height.toFloat() / heightWithoutNav
                Logger2.log(TAG, "减去菜单栏的结果: visibleHeight=$heightWithoutNav,rate=$rate")
                // Example: a 1080x2040 screen with a 126-px nav bar gives 1080/1914 = 0.564, which
                // passes, so visibleHeight becomes 1914.
                if (rate >= W_H_RATE) {
                    statusBarIsGone = false
                    appProvider?.openTab(activity, 3)
                    visibleHeight = heightWithoutNav
                    return visibleHeight
                } else {
                    //减去菜单栏后达不到预期，减去状态栏
                    val heightWithoutStatusBar = width - statusBarHeight
                    val rate1 = height.toFloat() / heightWithoutStatusBar
                    Logger2.log(TAG, "减去状态栏的结果: visibleHeight=$heightWithoutStatusBar,rate=$rate1")
                    if (rate1 >= W_H_RATE) {
                        statusBarIsGone = true
                        appProvider?.openTab(activity, 2)
                        visibleHeight = width - getTabBarHeight() - navHeight
                        return visibleHeight
                    } else {
                        //减去状态栏后达不到预期，减去底部tab栏
                        val heightWithoutTab = width - getTabBarHeight()
                        val rate2 = height.toFloat() / heightWithoutTab
                        Logger2.log(TAG, "减去状态栏和tab的结果: visibleHeight=$heightWithoutTab,rate=$rate2")
                        if (rate2 > W_H_RATE) {
                            statusBarIsGone = true
                            appProvider?.openTab(activity, 2)
                            visibleHeight = width - getTabBarHeight() - navHeight
                            return visibleHeight
                        } else {
                            // Example: 1080x2400, no nav bar, an 80-px status bar and a 144-px tab
                            // bar. The rates 0.45, 0.466 and 0.479 all fail, so visibleHeight =
                            // 2400-144-0-80 = 2176.
                            statusBarIsGone = true
                            appProvider?.openTab(activity, 4)
                            visibleHeight = width - getTabBarHeight() - navHeight - statusBarHeight
                            return visibleHeight
                        }
                    }
                }
            }
        }

        /**
         * Returns screen height minus nav and status bar heights, reused while BarUtils reports
         * the same nav height as the last read. The activity is only null-checked, and a null one
         * returns heightOrLoad without caching. The nav height is subtracted here without
         * consulting hasNavigationBar.
         */
        private fun getScreenContentHeight(activity: Activity?): Int {
            if (contentHeight > 0 && isNavigationBarHeightUnchanged()) {
                return contentHeight
            }
            if (activity == null) {
                return ScreenSizeUtils.heightOrLoad()
            }

            var navHeight = updateNavigationBarHeight()

            val statusBarHeight = getStatusBarHeight()

            contentHeight = ScreenSizeUtils.heightOrLoad() - navHeight - statusBarHeight

            return contentHeight
        }

        /**
         * Also stores the height, and that stored value is what isNavigationBarHeightUnchanged
         * compares against.
         */
        private fun updateNavigationBarHeight(): Int {
            navigationBarHeight = getNavigationBarHeight()
            Logger2.log(TAG, "getNavigationBarHeight:$navigationBarHeight ")
            return navigationBarHeight
        }


        /**
         * 获取首页tabBar高度
         */
        private fun getTabBarHeight(): Int {
            // Converts 48dp once and caches it; reset() zeroes the cache so the next call converts
            // again.
            if (tabBarHeight == 0) {
                tabBarHeight = SizeUtils.dp2px(48f)
            }
            return tabBarHeight
        }

        /**
         * 获取手机屏幕是否设置了底部伪函数键
         */
        private fun hasNavigationBar(activity: Activity): Boolean {

            // Compares the real display height with the bottom of the window's visible frame. Any
            // gap at the bottom, not only a navigation bar, makes this true.
            val defaultDisplay = activity.window.windowManager.defaultDisplay
            val point = Point()
            defaultDisplay.getRealSize(point)
            val decorView = activity.window.decorView
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)

            return rect.bottom != point.y


        }

        /**
         * 导航栏高度与当前一致
         */
        private fun isNavigationBarHeightUnchanged() =
            navigationBarHeight == getNavigationBarHeight()

        /**
         * 获取底部导航栏高度
         */
        private fun getNavigationBarHeight() = BarUtils.getNavBarHeight()

        /**
         * 获取顶部状态栏高度
         */
        private fun getStatusBarHeight() = BarUtils.getStatusBarHeight()


        /**
         * Clears the visible height, the flag and the tab height so the next calls measure again.
         * contentHeight is kept, but -1 no longer matches any read nav height, so it gets
         * recomputed.
         */
        fun reset() {
            visibleHeight = 0
            navigationBarHeight = -1
            statusBarIsGone = false
            tabBarHeight = 0
        }
    }
}
