package chat.viewholder

import android.view.View
import app.provider.ItemEventListener
import app.res5.StringRes
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo

/**
 * The line left where a message was recalled ("_recall" tips): "you recalled a message" for one of
 * ours, else the other side's recall with their name. A long press goes to the chat's item listener
 * (the long-press menu offers removing the line).
 */
class RecallViewHolder(
    itemView: View,
    itemClickListener: ItemEventListener<IMMessage>?,
    private val userInfo: IMChatInfo?
) : TipViewHolder(itemView, itemClickListener) {

    override fun bindItem(item: IMMessage?, pos: Int) {
        val message = item ?: return
        tipView.text = if (message.direct() == IMMessage.Direct.SEND) {
            itemView.context.getString(StringRes.im_recall_send)
        } else {
            itemView.context.getString(StringRes.im_recall_receiver, userInfo?.name ?: "")
        }
        itemView.setOnLongClickListener { itemClickListener?.onItemLongClick(it, pos, message) ?: false }
    }
}
