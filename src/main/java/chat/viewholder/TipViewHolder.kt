package chat.viewholder

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.provider.ItemEventListener
import com.talriza.chat.im.model.message.IMMessage

/**
 * A centred grey line in the chat list (date, notice and recall tips). The tip layouts hold only
 * their root frame, so the text view is added to it here.
 */
open class TipViewHolder(itemView: View, itemClickListener: ItemEventListener<IMMessage>?) :
    BaseItemViewHolder<IMMessage>(itemView, itemClickListener) {

    protected val tipView: TextView = TextView(itemView.context).apply {
        setTextColor(Color.parseColor("#FF8A8A8A"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        gravity = Gravity.CENTER
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, itemView.resources.displayMetrics).toInt()
        setPadding(pad * 2, pad, pad * 2, pad)
    }

    init {
        itemView.layoutParams = itemView.layoutParams?.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        (itemView as? ViewGroup)?.addView(
            tipView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
    }
}
