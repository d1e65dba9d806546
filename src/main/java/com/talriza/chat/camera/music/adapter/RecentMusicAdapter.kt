/*
 * Feeds a RecyclerView with recent search queries followed by one extra "clear" row. getItemCount
 * adds that row whenever the list is non-empty, and getItemViewType marks the last position as the
 * clear type. getItem returns null for that row, so each holder binds either a query or null,
 * together with the shared view model. The list can be replaced with setItems or shortened with
 * removeItem.
 */
package com.talriza.chat.camera.music.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R
import app.music.MusicSearchViewModel
import com.talriza.chat.camera.music.database.db.QueryRecentInfo
import java.util.ArrayList

class RecentMusicAdapter(private val context: Context, private val viewModel: MusicSearchViewModel?,
                         private var items:List<QueryRecentInfo>
?): RecyclerView.Adapter<RecentHolder>() {

    companion object {
        private const val ITEM_TYPE_CLEAR = 1
        private const val ITEM_TYPE_NORMAL = 2
    }

    /**
     * Valid item positions stop one before the clear row. For example, with 3 items itemCount is
     * 4, so positions 0 to 2 return an item and position 3 returns null.
     */
    private fun getItem(position: Int): QueryRecentInfo? {
        return if (position in 0 until itemCount - 1) items?.get(position) else null
    }

    override fun getItemViewType(position: Int): Int {
        val count = itemCount
        return when {
            // With no rows, the default view type is used.
            count == 0 -> super.getItemViewType(position)
            position != count - 1 -> ITEM_TYPE_NORMAL
            // the last row is the "clear" row
            else -> ITEM_TYPE_CLEAR
        }
    }

    fun removeItem(item: QueryRecentInfo) {
        items?.let { list ->
            if (list.contains(item)) {
                // Removing the last remaining query clears the list, which also drops the clear
                // row because the count falls to 0.
                if (list.size == 1) setItems(null)
                else if (list.indexOf(item) >= 0) {
                    notifyItemRemoved(list.indexOf(item))
                    if (list is ArrayList) list.remove(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentHolder {
        return when(viewType) {
            ITEM_TYPE_CLEAR -> RecentHolder(View.inflate(context, R.layout.item_recent_clear, null))
            ITEM_TYPE_NORMAL -> RecentHolder(View.inflate(context, R.layout.item_recent_music, null))
            else -> RecentHolder(View.inflate(context, R.layout.item_recent_music, null))
        }
    }

    fun setItems(items: List<QueryRecentInfo>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        val size = items?.size ?: 0
        // one extra row for the "clear" entry when there is any item
        return if (size > 0) size + 1 else size
    }

    override fun onBindViewHolder(holder: RecentHolder, position: Int) {
        holder.bind(getItem(position),viewModel)
    }
}
