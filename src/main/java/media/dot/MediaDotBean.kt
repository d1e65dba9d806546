/*
 * Holds per-playback tracking state: two startup flags, a timestamped event list and the play
 * duration. clone makes an independent copy by cloning every event into a new list. reset clears
 * the events and duration, optionally keeping the startup flags.
 */
package media.dot

import java.util.concurrent.CopyOnWriteArrayList

class MediaDotBean : Cloneable {
    @Volatile var firstRendered: Boolean = false
    @Volatile var playerInit: Boolean = false
    /**
     * Copy-on-write lets one thread iterate the events while another appends.
     */
    @Volatile var eventList: CopyOnWriteArrayList<MediaDotEvent> = CopyOnWriteArrayList()
    var playDuration: Long = 0

    public override fun clone(): Any {
        val copy = super.clone() as MediaDotBean
        copy.playDuration = this.playDuration
        copy.firstRendered = this.firstRendered
        copy.playerInit = this.playerInit

        val newEventList = CopyOnWriteArrayList<MediaDotEvent>()
        for (event in eventList) {
            newEventList.add(event.clone() as MediaDotEvent)
        }
        copy.eventList = newEventList
        return copy
    }

    /**
     * skipFirst true keeps playerInit and firstRendered, so only the event list and duration are
     * cleared.
     */
    fun reset(skipFirst: Boolean) {
        eventList.clear()
        playDuration = 0
        if (!skipFirst) {
            playerInit = false
            firstRendered = false
        }
    }

    override fun toString(): String {
        return "MediaDotBean(" +
                "isFirstRendered=$firstRendered, " +
                "isPlayerInit=$playerInit, " +
                "eventList=$eventList, " +
                "playDuration=$playDuration)"
    }
}
