/*
 * Receives event codes. logEvents defaults to a no-op, while onDynamicEvents must be implemented.
 */
package com.galviza.effect.dynamicso

/**
 *  event 0:成功
 *        1:失败
 *        12 下载流程结束
 */

interface IDynamicSoCallback {

    fun logEvents(
        event: Int?,
        downloadSize: Long?,
        downloadTime: Long?,
        errorCode: String?
    ) {

    }

    fun onDynamicEvents(event: Int?)

}
