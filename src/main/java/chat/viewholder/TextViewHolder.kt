package chat.viewholder

import android.view.View
import android.widget.TextView
import app.provider.ItemEventListener
import app.res5.ResId
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMTxtMessageBody
import com.talriza.chat.im.model.user.IMChatInfo

/**
 * A text message row: the sender's avatar on received messages, the send state on sent ones, and
 * the text in the bubble (a non-text body shows empty).
 */
open class TextViewHolder(
    itemView: View, itemClickListener: ItemEventListener<IMMessage>?, userInfo: IMChatInfo?
) : ChatMessageViewHolder(itemView, itemClickListener, userInfo) {

    protected val contentView: TextView = itemView.findViewById(ResId.im_chat_content)

    override fun bindItem(item: IMMessage?, pos: Int) {
        super.bindItem(item, pos)
        val message = item ?: return
        val isReceived = message.direct() == IMMessage.Direct.RECEIVE
        bindHead(isReceived, message)
        updateStatus(isReceived, message)
        val body = message.body()
        contentView.text = if (body is IMTxtMessageBody) body.content else ""
        bindItemClicks(contentView, contentView, pos, message)
    }
}
