/*
 * Forwards float-play events to StreamFloatManager: showing resets the manager before displaying
 * the item, interception is decided by the manager, and dismissal runs the listener's default
 * handling first.
 */
package com.transsion.videodetail

import com.transsion.videodetail.util.StreamFloatManager
import floatinfo.FloatInfo
import floatplay.FloatPlayListener

class FloatManagerCallback : FloatPlayListener {

    override fun onShow(item: FloatInfo?) {
        StreamFloatManager.run {
            reset()
            show(item)
        }

    }

    override fun onIntercept(item: FloatInfo?): Boolean {
        return StreamFloatManager.intercept(item)
    }

    override fun onDismiss(item: FloatInfo?) {
        super.onDismiss(item)
        StreamFloatManager.dismiss(item)
    }
}
