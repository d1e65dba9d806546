package app.data2

/**
 * Not a data class, so keys are equal only when they are the same instance.
 */
class SearchPageKey(
        private val searchStr: String,
        private val tabIndex: Int,
        private val size: Int,
        val page: Long
) {
    /** True when this key asked for [page] of [keyword], the page and query a tab now waits for. */
    fun isFor(keyword: String, page: Long): Boolean = this.page == page && searchStr == keyword
}
