package callbacks

interface LoadCallback<T> {
    /**
     * Called for both success and failure; result may be null either way.
     */
    fun onResult(isSuccess: Boolean, result: T?)
    fun onError(code: Int?, msg: String?)
}
