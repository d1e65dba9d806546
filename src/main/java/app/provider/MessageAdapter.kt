/*
 * Adapter for IMMessage lists that applies list changes through DiffUtil instead of a full
 * refresh. updateList hands the new list to the diff callback and computes the diff while itemList
 * still holds the old contents. Only then does it copy in the new items and dispatch the changes.
 * The order matters because the callback reads itemList directly for the old side. Messages are
 * matched by msgId only.
 */
package app.provider

import androidx.recyclerview.widget.DiffUtil
import chat.viewholder.BaseItemViewHolder
import com.talriza.chat.im.model.message.IMMessage

/**
 * Adapter: message adapter
 */
open class MessageAdapter(
    data: MutableList<IMMessage>?,
    manager: ProviderRegistry<IMMessage>
) : BaseProviderAdapter<BaseItemViewHolder<IMMessage>, IMMessage>(data, manager) {

    private val diffCallback = MessageDiffCallback()

    open fun updateList(list: List<IMMessage>?) {
        diffCallback.newList = list
        // Must run before itemList changes. Moves are not detected, so a reordered message shows
        // up as a removal plus an insertion.
        val diffResult = DiffUtil.calculateDiff(diffCallback, false)

        (list ?: emptyList()).run {
            // The contents are copied into an owned list, so the caller's list is not retained. A
            // null list empties it, as the diff counts it.
            if (itemList == null) {
                itemList = arrayListOf()
            }
            itemList?.clear()
            itemList?.addAll(this)
        }
        diffResult.dispatchUpdatesTo(this)
    }

    fun updateItemAt(position: Int, item: IMMessage) {
        // The item is replaced in place without notifying the RecyclerView, so the caller must
        // trigger the redraw. Out-of-range positions are ignored.
        if (position >= 0 && position < (itemList?.size ?: 0)) {
            itemList?.removeAt(position)
            itemList?.add(position, item)
        }
    }

    inner class MessageDiffCallback: DiffUtil.Callback() {
        var newList: List<IMMessage>? = null

        override fun getNewListSize(): Int {
            return newList?.size ?: 0
        }

        override fun getOldListSize(): Int {
            return itemList?.size ?: 0
        }

        /**
         * Contents are compared by msgId alone, so a message that keeps its id but changes other
         * fields is not reported as changed.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldId = itemList?.get(oldItemPosition)?.msgId
            val newId = newList?.get(newItemPosition)?.msgId
            return oldId == newId
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldId = itemList?.get(oldItemPosition)?.msgId
            val newId = newList?.get(newItemPosition)?.msgId
            return oldId == newId
        }
    }
}
