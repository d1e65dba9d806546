package guide

/**
 * Remembers the last tab position added, plus every added position in a lazily created list.
 */
class TabPositionTracker {
    private var lastPosition: Int? = null

    private var positions: ArrayList<Int>? = null

    fun clearPosition(position: Int) {
        // Clears the last position only when the argument matches it, so a stale clear cannot wipe
        // a newer position.
        lastPosition?.let {
            if (it == position)
                lastPosition = null
        }
    }

    fun addPosition(position: Int) {
        lastPosition = position
        // Creates the list on the first add. The list is only appended to, never cleared here.
        positions?.add(position)?: let {
            positions = ArrayList()
            positions?.add(position)
        }
    }

    companion object {
        private var instance: TabPositionTracker? = null
        fun clearInstance() {
            instance = null
        }

        fun getOrCreate() : TabPositionTracker{
            instance?.let {
                return it
            }

            return TabPositionTracker().also {
                instance = it
            }
        }
    }
}
