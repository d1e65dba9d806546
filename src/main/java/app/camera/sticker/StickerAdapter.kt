/*
 * Feeds a list of RearSticker items into a RecyclerView. Each row is inflated from the sticker
 * selection layout and handed to StickerViewHolder.bind along with the one shared
 * OnItemCheckedListener, so checkbox changes from any row reach the same callback. Replacing
 * stickers refreshes the whole list.
 */
package app.camera.sticker

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R
import com.talriza.chat.camera.edit.bean.RearSticker

/**
 * Sticker 列表选择适配器
 */
internal class StickerAdapter constructor(
    context: Context,
    _items: List<RearSticker>?,
    itemClickListener: OnItemCheckedListener?
) : RecyclerView.Adapter<StickerViewHolder>() {

    private val mContext: Context = context

    /**
     * Assigning a new list, including null, redraws every row, and a null list counts as zero
     * rows.
     */
    var stickers: List<RearSticker>? = _items
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var mListener: OnItemCheckedListener? = itemClickListener

    /**
     * 根据positin 获取Item
     */
    private fun getStickerAt(position: Int): RearSticker? {
        // Out-of-range positions give null instead of throwing, and bind then shows an unchecked
        // row with an empty size label.
        return if (position < 0 || position >= itemCount) null else stickers?.get(position)
    }

    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        return StickerViewHolder(LayoutInflater.from(mContext)
            .inflate(R.layout.biz_camera_item_sticker_selection, parent, false))
    }

    /**
     * 列表数量
     */
    override fun getItemCount(): Int {
        return stickers?.size ?: 0
    }

    /**
     * 绑定ViewHolder
     */
    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        holder.bind(getStickerAt(position), mListener)
    }

}
