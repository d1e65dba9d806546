package com.talriza.chat.location.net

/**
 * Receives locationReport's outcome: success for code 0, otherwise an error message.
 */
interface LocationApiCallback {
    fun onSucceed()
    fun onError(msg: String)
}
