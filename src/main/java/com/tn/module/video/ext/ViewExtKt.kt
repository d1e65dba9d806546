/*
 * Small View visibility helpers plus a main-thread runner; hide takes the view out of layout,
 * whereas makeInvisible keeps its space.
 */
package com.tn.module.video.ext

import android.view.View
import com.blankj.utilcode.util.ThreadUtils

internal fun View.hide() {
    visibility = View.GONE
}

internal fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

internal fun View.isGone(): Boolean {
    return visibility == View.GONE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun runOnMainThread(runnable: Runnable) {
    ThreadUtils.runOnUiThread(runnable)
}

fun View.show() {
    visibility = View.VISIBLE
}
