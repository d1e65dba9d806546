/*
 * Item delegate that accepts every data item and binds it to a PlaceholderViewHolder inflated from
 * the placeholder layout.
 */
package app.placeholder

import com.talriza.chat.R
import android.view.View
import chat.viewholder.BaseItemViewHolder
import im.chat.items.ItemDelegate

class PlaceholderDelegate<T> : ItemDelegate<T>() {
    /**
     * Returns true for any input, null included.
     */
    override fun isForData(data: Any?): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_item_placeholder
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<T> {
        return PlaceholderViewHolder(itemView)
    }
}
