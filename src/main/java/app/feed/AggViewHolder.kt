/*
 * Finds the views of one aggregate row once, when the holder is made, so binding need not search
 * again. Every field is nullable because findViewById gives null for an id the layout lacks.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.net.R
import com.talriza.chat.net.R as NetR

class AggViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val container: View? = itemView.findViewById(R.id.agg_root)
    val titleView: TextView? = itemView.findViewById(NetR.id.tv_title)
    val viewCountView: TextView? = itemView.findViewById(R.id.tv_watch_num)
    private val iconView: ImageView? = itemView.findViewById(R.id.iv_user_avatar)

    val coverView: ImageView? = itemView.findViewById(R.id.iv_cover)

    val typeIconView: ImageView? = itemView.findViewById(R.id.iv_agg_flip)
}
