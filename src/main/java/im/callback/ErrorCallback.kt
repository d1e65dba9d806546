package im.callback

interface ErrorCallback {
    /**
     * errMsg is nullable, so handle a missing message and branch on code.
     */
    fun onError(code: Int, errMsg: String?)
}
