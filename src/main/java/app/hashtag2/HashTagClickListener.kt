/*
 * Callback for item taps, given position, type and item data.
 */
package app.hashtag2

interface HashTagClickListener {
    fun onItemClick(position: Int, type: Int, data: Any?)
}
