package callbacks

interface LoadCallback<T> {
    /**
     * Called when a page has loaded; isLoadMore tells a next page from a first one. result may be
     * null. A failure goes to onError instead.
     */
    fun onResult(isLoadMore: Boolean, result: T?)
    fun onError(code: Int?, msg: String?)
}
