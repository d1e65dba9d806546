package com.galviza.lannetro

/**
 * onComposeStart is optional. Progress, error and completion callbacks must be implemented.
 */
interface ComposeCallBack {

    fun onComposeStart(json: String?) {

    }
    /**
     * 合成回调
     * @param progress
     */
    fun onComposeProgress(progress: Int)

    /**
     * 合成回调
     * @param errorMsg
     */
    fun onComposeError(errorMsg: String, errorCode: Int)

    /**
     * 合成回调
     */
    fun onComposeCompleted()

}
