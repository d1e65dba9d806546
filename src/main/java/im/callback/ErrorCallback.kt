package im.callback

interface ErrorCallback {
    /**
     * errMsg is nullable, so handle a missing message and branch on code.
     */
    fun onError(code: Int, errMsg: String?)

    /** Called once a chat message has been sent; the default does nothing. */
    fun onSuccess() {}
}
