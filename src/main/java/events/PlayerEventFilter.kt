package events

/**
 * Receives the player's progress ticks (all in milliseconds).
 */
interface PlayerEventFilter {
    fun onTimeUpdate(position: Long, duration: Long, bufferedPosition: Long) {
    }
}
