/*
 * Base binding data for bindAdView: a layout id, a prebuilt view and a listener.
 */
package com.tn.libad

import android.view.View

open class ViewBinder2 {
    var layoutId = 0
    var view: View? = null
    var listener: ViewListener2? = null
}
