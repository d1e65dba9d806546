/*
 * Caches screen width, screen height and status bar height in process-wide fields, loading each
 * through the blankj utilities on first use. It also toggles the keep-screen-on window flag.
 */
package com.tn.module.video.util

import android.app.Activity
import android.view.WindowManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils

class ScreenSizeUtils {

    companion object {

        private var screenWidth = 0
        private var screenHeight = 0
        private var statusBarHeight = 0

        fun widthOrLoad(): Int {
            // A value of 0 or less counts as not loaded, so a failed read is tried again. Once the
            // value is positive, the cached value is returned and the screen is not read again.
            if (screenWidth > 0) {
                return screenWidth
            }
            screenWidth = ScreenUtils.getScreenWidth()
            return screenWidth
        }

        fun heightOrLoad(): Int {
            if (screenHeight > 0) {
                return screenHeight
            }
            screenHeight = ScreenUtils.getScreenHeight()
            return screenHeight
        }

        fun statusBarOrLoad(): Int {
            if (statusBarHeight > 0) {
                return statusBarHeight
            }
            statusBarHeight = BarUtils.getStatusBarHeight()
            return statusBarHeight
        }

        fun setKeepScreenOn(activity: Activity?, keep: Boolean) {
            // A null activity or window makes the call do nothing.
            val window = activity?.window
            if (keep) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }
}
