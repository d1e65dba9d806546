/*
 * Lists text colour choices for a sticker text editor and marks the selected one by scaling it to
 * 1.2. Item 0 always shows a local drawable; every other item loads its cover URL through Glide. A
 * tap stores the index, rebinds every row so the scaling moves, and then notifies each registered
 * listener with the position, the colour bean and the edit tab given at construction.
 */
package app.sticker3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.talriza.chat.R
import com.talriza.chat.camera.edit.bean.TextEditorColorBean
import com.talriza.chat.camera.recorder.activity.record.photo.sticker.text.StickerTextDialog
import logging.Logger

/**
 * @brief Text Edit Color Adapter
 */
class TextColorAdapter(
    private val context: Context?,
    private val textEditEnum: StickerTextDialog.TextEditEnum
) : RecyclerView.Adapter<TextColorAdapter.ColorViewHolder>() {
    private val colors: MutableList<TextEditorColorBean.DataBean> = ArrayList()
    private val listeners: MutableList<ColorSelectedListener> = ArrayList()
    /**
     * Starts at 0, so the first colour counts as selected until a tap changes it; setColors does
     * not reset it.
     */
    var selectedIndex: Int = 0
        private set

    fun addListener(listener: ColorSelectedListener?) {
        // Null listeners and duplicates are ignored, so each listener is called once per tap.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * @brief get selected color
     * @return selected color data bean
     */
    fun getSelectedColor(): TextEditorColorBean.DataBean? {
        // Returns null for an empty list, or when a new, shorter list leaves the old index out of
        // range, e.g. index 5 with 3 colours.
        return if (selectedIndex < colors.size && selectedIndex >= 0) {
            colors[selectedIndex]
        } else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_text_color, parent, false)
        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, i: Int) {
        if (i == 0) {
            // Cancels any Glide load still pending from the holder's previous use, so a late image
            // cannot replace the local drawable.
            Glide.with(holder.imageView).clear(holder.imageView)
            holder.imageView.setImageResource(R.drawable.video_bg_color0)
        } else {
            // When context is null, the colour is not loaded and the recycled view keeps whatever
            // image it had.
            if (context != null) {
                Glide.with(context)
                    .load(colors[i].coverUrl)
                    .dontAnimate()
                    .into(holder.imageView)
            } else {
                Logger.log("TextEditAdapter", "context is null and load color fail")
            }
        }
        // Both branches set the scale because holders are recycled and may still carry the 1.2
        // scale from a selected row.
        if (selectedIndex == i) {
            holder.imageView.scaleX = 1.2f
            holder.imageView.scaleY = 1.2f
        } else {
            holder.imageView.scaleX = 1.0f
            holder.imageView.scaleY = 1.0f
        }
        // The index i is captured at bind time, which stays correct because every tap calls
        // notifyDataSetChanged and so rebinds every row.
        holder.imageView.setOnClickListener { view: View? ->
            selectedIndex = if (i >= colors.size) 0 else i
            notifyDataSetChanged()
            if (listeners.size > 0) {
                for (listener in listeners) {
                    listener.onColorSelected(i, colors[i], textEditEnum)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    fun setColors(date: List<TextEditorColorBean.DataBean>) {
        colors.clear()
        colors.addAll(date)
        // The whole list is rebound, since the new colours may differ in count and order.
        notifyDataSetChanged()
    }

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        val imageView: RoundedImageView = itemView.findViewById(R.id.item_input_color_image)
    }

    interface ColorSelectedListener {
        /**
         * position and data identify the tapped colour; tab is the adapter's textEditEnum.
         */
        fun onColorSelected(position: Int, data: TextEditorColorBean.DataBean?, tab: StickerTextDialog.TextEditEnum?)
    }
}
