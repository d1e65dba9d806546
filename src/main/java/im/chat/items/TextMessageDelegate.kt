/*
 * Binds plain text messages to the text row layout through a TextViewHolder carrying the optional
 * listener and chat info.
 */
package im.chat.items

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.TextViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo

class TextMessageDelegate(
    private val clickListener: ItemEventListener<IMMessage>?, private val userInfo: IMChatInfo?
) : ItemDelegate<IMMessage>() {


    override fun getLayoutId(): Int {
        return ResLayout.im_chat_text_item
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return TextViewHolder(itemView, clickListener, userInfo)
    }

    /**
     * Matches on type TXT alone; of the three delegates sharing this layout, only this one ever
     * returns true.
     */
    override fun isForData(data: Any?): Boolean {
        return (data is IMMessage) && (data.type() == IMMessage.Type.TXT)
    }

}
