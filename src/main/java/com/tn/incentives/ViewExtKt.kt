/*
 * Adds View extensions that hide or show a view, or set a click listener wrapped in
 * DebouncedClickListener with a default interval of 1000.
 */
package com.tn.incentives

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.setSafeClickListener(interval: Long = 1000, safeClick: View.OnClickListener) {
    setOnClickListener(DebouncedClickListener(interval, safeClick))
}
