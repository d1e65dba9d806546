/*
 * Contract for one kind of list item: isForData claims matching data, then the provider creates
 * and binds its view holder.
 */
package app.provider

import android.view.ViewGroup
import chat.viewholder.BaseItemViewHolder

interface ItemProvider<T> {

    fun onCreateViewHolder(parent: ViewGroup, position: Int): BaseItemViewHolder<T>

    fun bindViewHolder(holder: BaseItemViewHolder<T>, position: Int, data: T?)

    fun isForData(data: Any?): Boolean
}
