/*
 * Declares one callback, onRefresh, for code that must react when a refresh starts.
 */
package app.refresh

interface RefreshListener {

    /**
     * 刷新
     */
    fun onRefresh()


}
