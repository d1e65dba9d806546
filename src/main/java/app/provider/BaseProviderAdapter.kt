/*
 * RecyclerView adapter that hands view creation and binding to the ItemProvider that a
 * ProviderRegistry picks for each item. A null itemList counts as empty. getItem returns null
 * outside the list bounds, and the registry maps a null item to its default type.
 */
package app.provider

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import chat.viewholder.BaseItemViewHolder

open class BaseProviderAdapter<VH : BaseItemViewHolder<T>, T>(
    protected var itemList: MutableList<T>?,
    private val manager: ProviderRegistry<T>
) : RecyclerView.Adapter<BaseItemViewHolder<T>>() {

    fun getItem(position: Int): T? {
        // With three items, positions 0 to 2 return an item, and 3 or -1 return null.
        return if (position >= 0 && position < (itemList?.size ?: 0)) {
            itemList?.get(position)
        } else {
            null
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (itemCount == 0) {
            return manager.emptyViewType
        }
        return manager.getItemViewType(position, getItem(position))
    }

    override fun onBindViewHolder(holder: BaseItemViewHolder<T>, i: Int) {
        val item = getItem(i)
        if (itemCount == 0) {
            manager.emptyViewProvider.bindViewHolder(holder, i, item)
        } else {
            // The type is worked out again from the item rather than taken from the holder, so
            // binding relies on the registry giving the same item the same type each time.
            manager.getProvider(manager.getItemViewType(i, item)).bindViewHolder(holder, i, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<T> {
        val provider =
            if (itemCount == 0) manager.emptyViewProvider else manager.getProvider(viewType)
        return provider.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount() = itemList?.size ?: 0


    fun getItems() = itemList

    fun replaceItems(items: MutableList<T>?) {
        // The caller's list object itself is stored, so later addItems calls change that list.
        this.itemList = items
        notifyDataSetChanged()
    }

    fun addItems(items: MutableList<T>?) {
        if (items == null) return
        if (itemList != null) {
            itemList?.addAll(items)
        } else {
            // When no list is held yet, the given list object becomes the owned list.
            itemList = items
        }
        notifyDataSetChanged()
    }

    fun updateItems(position: Int, items: MutableList<T>?) {
        val oldSize = itemList?.size ?: 0
        itemList = items
        // A full refresh is used when position is not inside the new list or the list size changed.
        if ((itemList?.size ?: 0) > position && oldSize == (itemList?.size ?: 0)) {
            // For example, with an old size of 10, a new size of 10 and position 4, items 4 to 9
            // are refreshed. A new size of 11 causes a full refresh instead.
            notifyItemRangeChanged(position, (itemList?.size ?: 0) - position)
        } else {
            notifyDataSetChanged()
        }
    }
}
