/*
 * Feeds a list of ImageSelectInfo into a RecyclerView, inflating one cell layout per item and
 * giving every cell the same optional listener. The adapter keeps the list by reference, and
 * appendData grows it in place.
 */
package com.talriza.chat.camera.recorder.activity.album

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo

class ImageSelectAdapter(
    private val context: Context,
    data: MutableList<ImageSelectInfo> = mutableListOf(),
    private val imageItemListener: ImageItemListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: MutableList<ImageSelectInfo> = data
        private set

    var multiSelectMode: Boolean = false

    /**
     * The cast holds because onCreateViewHolder only creates ImageItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImageItemViewHolder).bind(data[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageItemViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_image_select,
                parent,
                false
            ), imageItemListener
        )
    }

    override fun getItemCount(): Int = data.size

    /**
     * Adds to the held list itself, so a caller that passed in its own list sees it grow.
     * notifyDataSetChanged then rebinds every visible cell.
     */
    fun appendData(newData: List<ImageSelectInfo>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }
}
