/*
 * Holds the views for one selected-photo row and passes item-touch callbacks on to whoever set
 * selectionListener.
 */
package com.talriza.chat.camera.upload.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R
import app.ui.drag.ItemTouchViewHolder

class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchViewHolder {
    /**
     * Set by PhotoPerViewSelectAdapter on each bind; it receives true when a drag selects the row
     * and false when the row is cleared.
     */
    var selectionListener: ((isSelected: Boolean) -> Unit)? = null
    val imageView: ImageView = itemView.findViewById(R.id.iv)
    val selectedView: ImageView = itemView.findViewById(R.id.iv_selected)
    val deleteView: ImageView = itemView.findViewById(R.id.iv_del)
    private val coverView: View = itemView.findViewById(R.id.cover_image)


    override fun onItemClear() {
        coverView.visibility = View.GONE
        selectionListener?.invoke(false)
    }

    /**
     * Shows the cover overlay while the row is selected for dragging.
     */
    override fun onItemSelected() {
        coverView.visibility = View.VISIBLE
        selectionListener?.invoke(true)
    }

}
