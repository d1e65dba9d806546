/*
 * A plain FrameLayout that AdProvider.bindAdView takes as the ad container; the two- and
 * three-argument constructors pass 0 for the style arguments they lack.
 */
package com.tn.libad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdContentView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
        0
    )
}
