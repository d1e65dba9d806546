/*
 * Receives batches of IM messages; the default body ignores them, even null.
 */
package im.callback

import com.talriza.chat.im.model.message.IMMessage

interface MessageListener {
    fun onMessagesReceived(msgs: MutableList<IMMessage>?) {
    }
}
