/*
 * Shows a fixed unknown-message string as the content. It is set after the TextViewHolder binding
 * runs, so it replaces any text that binding wrote.
 */
package chat.viewholder

import android.view.View
import app.provider.ItemEventListener
import app.res5.StringRes
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo

class UnknownMessageViewHolder(
    itemView: View, itemClickListener: ItemEventListener<IMMessage>?, userInfo: IMChatInfo?
) : TextViewHolder(itemView, itemClickListener, userInfo) {

	override fun bindItem(message: IMMessage?, pos: Int) {
		super.bindItem(message, pos)
		contentView.setText(StringRes.im_unknown_msg)
	}

}
