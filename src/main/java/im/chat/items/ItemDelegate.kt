/*
 * Base for the chat list delegates: subclasses name a layout and build a holder for it, while this
 * class inflates the row and forwards binding to the holder.
 */
package im.chat.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.provider.ItemProvider
import chat.viewholder.BaseItemViewHolder

abstract class ItemDelegate<T> : ItemProvider<T> {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<T> {
        val inflater = LayoutInflater.from(parent.context)
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it; viewType is not used.
        val itemView = inflater.inflate(getLayoutId(), parent, false)
        return createViewHolder(itemView)
    }

    abstract fun getLayoutId(): Int

    abstract fun createViewHolder(itemView: View): BaseItemViewHolder<T>

    override fun bindViewHolder(holder: BaseItemViewHolder<T>, position: Int, data: T?) {
        // The cast to the erased type T is unchecked, so a null data value reaches bindData
        // unchanged.
        @Suppress("UNCHECKED_CAST")
        holder.bindData(data as T, position)
    }


}
