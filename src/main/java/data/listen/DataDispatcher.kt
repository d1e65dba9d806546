package data.listen

/**
 * Picks entries out of a cache and hands each accepted one over: handleData says whether an entry
 * is an L, and addListener receives every accepted entry once the scan is done.
 */
interface DataDispatcher<L> {
    fun handleData(data: Any): Boolean

    fun addListener(listener: L)
}
