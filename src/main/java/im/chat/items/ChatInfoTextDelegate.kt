/*
 * Inflates the text-message row and wraps it in an UnknownMessageViewHolder that gets no click
 * listener, only the chat info given at construction.
 */
package im.chat.items

import android.view.View
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.UnknownMessageViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo

class ChatInfoTextDelegate(private val userInfo: IMChatInfo?) : ItemDelegate<IMMessage>() {

    override fun getLayoutId(): Int {
        return ResLayout.im_chat_text_item
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return UnknownMessageViewHolder(itemView,null, userInfo)
    }

    /**
     * Returns false for every input, including IMMessage instances and null.
     */
    override fun isForData(data: Any?): Boolean {
        return false
    }

}
