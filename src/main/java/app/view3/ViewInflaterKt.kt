/*
 * Inflates a layout using this group for its layout params, without attaching the view to it.
 */
package app.view3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate2(layoutResId: Int): View =
    LayoutInflater.from(context).inflate(layoutResId, this, false)
