/*
 * Recognises notice tips, custom messages whose body event is the notice marker, and shows them in
 * the notice tip layout through a NoticeViewHolder that gets the optional click listener but no
 * chat info.
 */
package im.chat.items

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.NoticeViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody

class NoticeTipDelegate(
    private val clickListener: ItemEventListener<IMMessage>?
) : ItemDelegate<IMMessage>() {


    override fun getLayoutId(): Int {
        return ResLayout.im_chat_tip_notice
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return NoticeViewHolder(itemView, clickListener)
    }

    /**
     * Only a CUSTOM IMMessage with a non-null IMCustomMessageBody can match; the literal is
     * compared on the left, so a null event yields false rather than failing.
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
            return "_notice" == msgBody.event
        }
    }

}
