/*
 * Shows recalled messages: custom messages whose body event is the recall marker go to the recall
 * layout, bound by a RecallViewHolder with the optional listener and chat info.
 */
package im.chat.items

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.RecallViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.user.IMChatInfo

/**
 * 撤回消息
 */
class RecallDelegate(
        private val clickListener: ItemEventListener<IMMessage>?,private val userInfo: IMChatInfo?) :
        ItemDelegate<IMMessage>() {

    override fun getLayoutId(): Int {
        return ResLayout.im_chat_recall
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return RecallViewHolder(itemView, clickListener,userInfo)
    }

    /**
     * A message is claimed only when it is CUSTOM, has a non-null body, that body is an
     * IMCustomMessageBody and its event equals the recall marker; failing any step returns false
     * at once, and a null event fails the final comparison.
     */
    override fun isForData(data: Any?): Boolean {
        if (data !is IMMessage) return false
        if (data.type() != IMMessage.Type.CUSTOM) {
            return false
        }

        val msgBody = data.body() ?: return false

        if (msgBody !is IMCustomMessageBody) {
            return false
        } else {
            return "_recall" == msgBody.event
        }
    }

}
