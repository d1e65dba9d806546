/*
 * Holds two channel ids that only this companion may reassign, two null channel values and an
 * action string.
 */
package notify

class NotifyConstants {
    companion object {
        var channel_one: String = "11"
            private set
        var channel_two: String = "12"
            private set
        val fallbackChannel: String? = null
        val defaultChannel: String? = null
        val permanentStartAction = "com.talriza.chat.notify.permanent.start"
    }
}
