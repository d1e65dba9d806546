/*
 * Shows the selected photos as thumbnails and keeps exactly one highlighted through selectedItem,
 * which is set from the first bound row or from selectItem. Taps on a row or its delete icon, and
 * drag select/clear events from SelectViewHolder, are turned back into positions with indexOfItem
 * and passed to the two callbacks. selectItem moves the highlight by updating visible holders
 * directly and falling back to notifyItemChanged for rows that are not laid out, which needs the
 * RecyclerView captured in onCreateViewHolder.
 */
package com.talriza.chat.camera.upload.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialog3.RoundedOutlineProvider
import com.bumptech.glide.Glide
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import app.util2.AndroidUtils
import com.tn.incentives.setSafeClickListener

class PhotoPerViewSelectAdapter(private val selectedList: List<MediaInfo>,
                                private val delClickListener: (selectedIndex: Int, isRemove: Boolean) -> Unit,
                                private val longClickListener: (selectedIndex: Int, isSelected: Boolean) -> Unit) :
        RecyclerView.Adapter<SelectViewHolder>() {

    /**
     * The highlighted item; it stays null until the first bind or the first selectItem call.
     */
    private var selectedItem: MediaInfo? = null

    /**
     * Linear scan matching on both id and index, so -1 comes back when nothing in selectedList
     * matches.
     */
    private fun indexOfItem(item: MediaInfo?): Int {
        for ((index, info) in selectedList.withIndex()) {
            if (item?.id == info.id && item?.index == info.index) {
                return index
            }
        }
        return -1
    }

    private var recyclerView: RecyclerView? = null

    override fun onBindViewHolder(holder: SelectViewHolder, i: Int) {
        val selectItem = selectedList[i]
        // Until something is selected, the first row to be bound becomes the highlighted one.
        if (selectedItem == null) {
            selectedItem = selectItem
        }
        Glide.with(holder.imageView)
                .load(selectItem.filePath)
                .into(holder.imageView)

        // The check icon shows only for the highlighted item with the same index; every other row
        // hides it.
        holder.selectedView.visibility = if (selectItem == selectedItem && selectItem.index == selectedItem?.index) View.VISIBLE else View.GONE

        // The position is looked up from the item when the click happens rather than taken from i,
        // so the callback gets the item's place in selectedList at that moment; isRemove is true
        // here.
        holder.deleteView.setSafeClickListener(1000) {
            val index = indexOfItem(selectItem)
            delClickListener(index, true)
        }
        // A row tap moves the highlight to this item and reports it through the same callback with
        // isRemove false.
        holder.itemView.setSafeClickListener(1000) {
            val index = indexOfItem(selectItem)
            selectItem(selectItem)
            delClickListener(index, false)
        }
        // Forwards the holder's drag select (true) and clear (false) events together with the
        // item's current position.
        holder.selectionListener = {
            val indexP = indexOfItem(selectItem)
            longClickListener(indexP, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectViewHolder {
        // Keeps the parent list so selectItem can look up visible holders by layout position.
        if (recyclerView == null && parent is RecyclerView) {
            recyclerView = parent
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selected_photo, parent, false)
        // Rounds each row's corners to 8dp, and clipToOutline makes the image follow that outline.
        view?.outlineProvider = RoundedOutlineProvider(AndroidUtils.dpToPxInt(parent.context, 8).toFloat())
        view?.clipToOutline = true
        return SelectViewHolder(view)
    }

    /**
     * Does nothing when the item is already highlighted. The old position must be read before
     * selectedItem is replaced, because indexOfItem(selectedItem) would otherwise find the new
     * item.
     */
    fun selectItem(selItem: MediaInfo) {
        if (selectedItem == selItem && selectedItem?.index == selItem.index) {
            return
        }
        val nextIndex = indexOfItem(selItem)
        val currentIndex = indexOfItem(selectedItem)
        selectedItem = selItem
        val nextHolder = recyclerView?.findViewHolderForLayoutPosition(nextIndex)
        val currentHolder = recyclerView?.findViewHolderForLayoutPosition(currentIndex)
        // A holder that is not laid out is refreshed through a rebind, and onBindViewHolder then
        // sets the check icon from selectedItem.
        if (currentHolder == null) {
            notifyItemChanged(currentIndex)
        } else {
            updateHolderVisibility(currentHolder as SelectViewHolder, false)
        }
        if (nextHolder == null) {
            notifyItemChanged(nextIndex)
        } else {
            updateHolderVisibility(nextHolder as SelectViewHolder, true)
        }
    }

    override fun getItemCount(): Int {
        return selectedList.size
    }


    fun updateHolderVisibility(viewHolder: SelectViewHolder, isVisibility: Boolean) {
        viewHolder.selectedView.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }
}
