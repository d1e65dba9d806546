/*
 * Sends update-dialog tracking events to whatever IUpdateSdkDotProvider ARouter resolves. When no
 * provider resolves, the ?. call skips the report without error.
 */
package com.transsion.updatesdk

import com.alibaba.android.arouter.launcher.ARouter

object UpdateSdkDotReporter {

    fun reportShow(itemType: String?) {
        ARouter.getInstance().navigation(IUpdateSdkDotProvider::class.java)?.report(
            100323,
            itemType,
            null,
            null
        )
    }

    /**
     * Fills the two trailing slots that reportShow leaves null: the result string and the duration
     * as text.
     */
    fun reportResult(dur: Long, result: String, itemType: String?) {
        ARouter.getInstance().navigation(IUpdateSdkDotProvider::class.java)?.report(
            100324,
            itemType,
            result,
            dur.toString()
        )
    }

    /**
     * A null showDuration is passed on as null, not as the text "null".
     */
    fun reportDuration(showDuration: Long?, itemType: String?) {
        ARouter.getInstance().navigation(IUpdateSdkDotProvider::class.java)?.report(
            100325,
            itemType,
            null,
            showDuration?.toString()
        )
    }

}
