/*
 * Click and long-click callbacks for list items. Every method has a default body, so implementers
 * override only the ones they need, and the Boolean ones return false unless overridden.
 */
package app.provider

import android.view.View

interface ItemEventListener<T> {

    fun onItemClick(view: View, position: Int, data: T?) {
    }

    fun onItemLongClick(view: View, position: Int, data: T?): Boolean {
        return false
    }

    fun onContentLongClick(
        view: View,
        contentView: View,
        itemView: View,
        position: Int,
        data: T?
    ): Boolean {
        return false
    }

    fun onItemChildClick(view: View, position: Int, data: T?): Boolean {
        return false
    }
}
