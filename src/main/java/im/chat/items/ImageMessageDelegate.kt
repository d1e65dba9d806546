/*
 * Maps IMAGE messages to the image row layout, bound by a ChatImageViewHolder that gets the
 * optional click listener and chat info.
 */
package im.chat.items

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.ChatImageViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo

class ImageMessageDelegate (
    private val clickListener: ItemEventListener<IMMessage>?, private val userInfo: IMChatInfo?
) : ItemDelegate<IMMessage>() {

    override fun getLayoutId(): Int {
        return ResLayout.im_chat_image_item
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return ChatImageViewHolder(itemView, clickListener,userInfo)
    }

    /**
     * Selection uses only the message type; the body is not inspected.
     */
    override fun isForData(data: Any?): Boolean {
        return (data is IMMessage) && (data.type() == IMMessage.Type.IMAGE)
    }

}
