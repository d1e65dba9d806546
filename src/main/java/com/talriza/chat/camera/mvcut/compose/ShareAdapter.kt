/*
 * Binds a fixed list of ShareItem entries into rows that show a title and an icon, and passes each
 * tap to the itemViewClick callback. One enabled flag, changed through setEnabled, applies to
 * every row. It sets each row's enabled state and drops title and icon opacity to 0.3 when the
 * flag is false. The last row gets an 18dp end margin and every other row gets zero.
 */
package com.talriza.chat.camera.mvcut.compose

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.net.R

class ShareAdapter(
    private val context: Context,
    private val dataList: List<ShareItem>,
    private val itemViewClick: (ShareItem) -> Unit,
) : RecyclerView.Adapter<ShareAdapter.ShareViewHolder>() {

    /**
     * Starts false, so rows are dimmed and disabled until setEnabled(true) is called.
     */
    private var enabled = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
        return ShareViewHolder(
            LayoutInflater.from(context).inflate(2131558811, parent, false)
        )
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Rebinds all rows because the flag changes how every row looks, not just one.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
        val data = dataList[position]
        holder.itemView.isEnabled = enabled
        holder.titleView.text = data.title
        holder.iconView.setImageDrawable(context.getDrawable(data.drawable))
        holder.titleView.alpha = if (enabled) 1f else 0.3f
        holder.iconView.alpha = if (enabled) 1f else 0.3f
        holder.rootView.setOnClickListener {
            onItemClick(data, it)
        }
        // The margin is set on every bind because holders are recycled. Without the zero branch, a
        // holder first used for the last position would keep its 18dp margin at other positions.
        val param = holder.rootView.layoutParams as ViewGroup.MarginLayoutParams
        param.marginEnd = if (position == dataList.size - 1) {
            // Converts 18dp to pixels with the system display metrics. For example, at density 2.0
            // this gives 36px.
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                18f,
                Resources.getSystem().displayMetrics
            ).toInt()
        } else {
            0
        }
    }

    private fun onItemClick(data: ShareItem, it: View) {
        itemViewClick(data)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ShareViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val iconView: ImageView = view.findViewById(R.id.iv_icon)
        val rootView: LinearLayout = view.findViewById(R.id.ll_root)
    }
}
