/*
 * Renders date tips, custom messages whose body event is the date marker, with a DateViewHolder
 * that takes neither a listener nor chat info.
 */
package im.chat.items

import android.view.View
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.DateViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody

class DateTipDelegate : ItemDelegate<IMMessage>() {


    override fun getLayoutId(): Int {
        return ResLayout.im_chat_tip_date
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return DateViewHolder(itemView)
    }

    /**
     * Each guard returns false early: a non-message, a non-CUSTOM type, a missing body or a body
     * of another class; only then is the event compared, and a null event simply fails the
     * comparison.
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
            return "_date" == msgBody.event
        }
    }

}
