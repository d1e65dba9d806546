/*
 * Forwards a click only when more than interval milliseconds have passed since the last accepted
 * click, so rapid repeat taps are dropped.
 */
package com.tn.incentives

import android.view.View

/**
 * 防抖
 */
class DebouncedClickListener(
    private val interval: Long,
    private val safeClick: View.OnClickListener
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        if (System.currentTimeMillis() - lastClickTime > interval) {
            lastClickTime = System.currentTimeMillis()
            v?.let {
                safeClick.onClick(it)
            }
        }
    }
}
