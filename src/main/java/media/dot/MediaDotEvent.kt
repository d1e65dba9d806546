/*
 * Named, timestamped tracking event whose time defaults to its creation time in epoch
 * milliseconds. clone copies both fields and shares the name reference.
 */
package media.dot

import com.snail.sdk.player.core.bean.MediaDotEventName

class MediaDotEvent(
    var name: MediaDotEventName? = null,
    var time: Long = System.currentTimeMillis()
) : Cloneable {
    public override fun clone(): Any {
        val copy = super.clone() as MediaDotEvent
        copy.name = name
        copy.time = time
        return copy
    }

    override fun toString(): String {
        return "MediaDotEvent(name=$name, time=$time)"
    }
}
