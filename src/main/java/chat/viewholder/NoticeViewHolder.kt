package chat.viewholder

import android.view.View
import app.provider.ItemEventListener
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody

/**
 * A notice line in the chat ("_notice" tips): the notice text the message carries; a tap goes to the
 * chat's item listener (the chat page's resend/notice handling).
 */
class NoticeViewHolder(itemView: View, itemClickListener: ItemEventListener<IMMessage>?) :
    TipViewHolder(itemView, itemClickListener) {

    override fun bindItem(item: IMMessage?, pos: Int) {
        val message = item ?: return
        val params = (message.body() as? IMCustomMessageBody)?.params
        tipView.text = params?.get("_content") ?: params?.values?.firstOrNull { !it.isNullOrEmpty() } ?: ""
        itemView.setOnClickListener { itemClickListener?.onItemClick(it, pos, message) }
    }
}
