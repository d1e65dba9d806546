package app.data2

/**
 * Not a data class, so keys are equal only when they are the same instance.
 */
class SearchPageKey(
        val searchStr: String,
        private val tabIndex: Int,
        private val size: Int,
        val page: Long
)
