/*
 * Base RecyclerView holder: bindData clears the item view's click and long-click listeners, then
 * hands the item to bindItem, an empty hook that subclasses override.
 */
package chat.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.provider.ItemEventListener

open class BaseItemViewHolder<T>(itemView: View, protected val itemClickListener: ItemEventListener<T>?) :
	RecyclerView.ViewHolder(itemView) {

	fun bindData(item: T, pos: Int) {
		itemView.setOnClickListener(null)
		itemView.setOnLongClickListener(null)
		bindItem(item, pos)
	}

	/**
	 * 子类实现这个接口来实现数据的绑定
	 */
	open fun bindItem(item: T?, pos: Int) {

	}
}
