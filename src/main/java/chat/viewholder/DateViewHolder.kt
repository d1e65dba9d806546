package chat.viewholder

import android.text.format.DateUtils
import android.view.View
import com.talriza.chat.im.model.message.IMMessage

/**
 * The date line between chat messages ("_date" tips): the message's time, as the time of day when it
 * is today, else with its date.
 */
class DateViewHolder(itemView: View) : TipViewHolder(itemView, null) {

    override fun bindItem(item: IMMessage?, pos: Int) {
        val message = item ?: return
        val flags = if (DateUtils.isToday(message.msgTime)) {
            DateUtils.FORMAT_SHOW_TIME
        } else {
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
        }
        tipView.text = DateUtils.formatDateTime(itemView.context, message.msgTime, flags)
    }
}
