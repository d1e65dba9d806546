/*
 * Shows the slots of a template strip. MvVideoItemData slots are either empty or filled with
 * media, and MvDefaultItemData slots are drawn with a locked layout. selectedPosition marks the
 * slot that is currently targeted. It moves when an empty slot or a delete icon is tapped, in
 * refreshData and in reindexAndSelect, and each move is reported through onAddClick.
 * updateItemFromAlbum and clearItem change slot contents without notifying. A later
 * reindexAndSelect call renumbers media indices, picks the next empty slot and rebinds every item.
 */
package com.talriza.chat.camera.mvcut.album

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import options.ImageTransitions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import java.io.File
import kotlin.Pair
import video.info.invisible
import com.tn.incentives.setSafeClickListener
import com.tn.incentives.show

class MvVideoAdapter(private val context: Context,
                     val dataList: MutableList<MvItemData>,
                     private val itemClickListener: MvItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index in dataList of the targeted slot. It starts at the first slot and can only be changed
     * inside the adapter.
     */
    var selectedPosition = 0
        private set
    private var enabled = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):  RecyclerView.ViewHolder {
        // Any view type other than VIDEO_AND_PHOTO gets the locked layout, which is what
        // getItemViewType returns for MvDefaultItemData.
        return when(viewType) {
            ItemType.VIDEO_AND_PHOTO.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.mv_player_media_item, parent, false)
                MvVideoViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.mv_player_lock_item, parent, false)
                MvLockedViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(dataList[position]) {
            is MvVideoItemData -> ItemType.VIDEO_AND_PHOTO.ordinal
            is MvDefaultItemData -> ItemType.LOCKED.ordinal
        }
    }

    /**
     * Scans from startPosition up to, but not including, endPosition. It moves selectedPosition to
     * the first video slot with no media and returns whether one was found. Default slots are
     * filtered out before the cast, so the cast only sees video slots.
     */
    private fun selectEmptyInRange(startPosition: Int, endPosition: Int): Boolean {
        for (i in startPosition until endPosition) {
            if(dataList[i] !is MvDefaultItemData &&  (dataList[i] as MvVideoItemData).mediaInfo == null) {
                selectedPosition = i
                return true
            }
        }
        return false
    }

    /**
     * Counts video slots with media before position by subtracting default and empty slots. For
     * [filled, default, empty, filled] and position 4, loss is 2 and the result is 2.
     */
    fun countFilledBefore(position: Int): Int {
        var loss = 0
        for (i in 0 until position) {
            // 默认Item或数据为null，表示丢失
            when {
                dataList[i] is MvDefaultItemData -> loss++
                (dataList[i] as? MvVideoItemData)?.mediaInfo == null -> loss++
            }
        }
        return position - loss
    }

    /** 加载缩略图到 ImageView */
    private fun loadThumbnail(info: MediaInfo?, view: ImageView) {
        info?.let {
            val uri = Uri.fromFile(File(it.filePath))
            Glide.with(context).load(uri)
                .transform(CenterCrop(), RoundedCorners(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()))
                .transition(ImageTransitions.defaultTransition()).into(view)
        }
    }

    /** 通知外部当前选中项 */
    private fun notifySelected() {
        // A negative selectedPosition skips the callback. Otherwise the listener gets whatever
        // item sits at that index, default or video.
        if (selectedPosition >= 0) {
            itemClickListener.onAddClick(selectedPosition, dataList[selectedPosition])
        }
    }

    /** 绑定视频/照片 ItemView */
    private fun bindVideoItem(position: Int, itemData: MvVideoItemData, holder: MvVideoViewHolder) {
        // Text and visibility are reset on each bind because one holder may serve filled and empty
        // slots in turn.
        holder.durationText.show()
        holder.durationText.text = ""
        if (itemData.mediaInfo != null) {
            // 已填充素材状态
            holder.addIcon.invisible()
            holder.editLayout.show()
            holder.durationText.isSelected = false
        } else {
            // 未填充素材状态
            if (itemData.isVideo) {
                // An empty video slot shows its duration, so 3.5f gives "3.5s". An empty photo
                // slot shows the add icon instead.
                holder.durationText.text = "${itemData.duration}s"
                holder.addIcon.invisible()
            } else {
                holder.addIcon.show()
            }
            holder.editLayout.invisible()
            // Only the empty slot at selectedPosition is highlighted. Filled slots are never
            // marked.
            holder.durationText.isSelected = position == selectedPosition
        }
        // 点击切换选中位置
        holder.itemView.setSafeClickListener(safeClick = {
            if (itemData.mediaInfo == null) {
                // Tapping an empty slot reports it and rebinds every item, which clears the old
                // highlight. A filled slot goes to onItemClick instead.
                selectedPosition = position
                notifySelected()
                notifyDataSetChanged()
            } else {
                itemClickListener.onItemClick(position, itemData)
            }
        })
        // 点击删除Item
        holder.deleteIcon.setSafeClickListener(safeClick = {
            selectedPosition = position
            notifySelected()
            itemClickListener.onDeleteClick(position, itemData)
        })
    }

    private class MvVideoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val durationText: TextView = itemView.findViewById(R.id.tv_duration)
        val addIcon: ImageView = itemView.findViewById(R.id.iv_add)
        val editLayout: RelativeLayout = itemView.findViewById(R.id.rly_edit)
        val coverView: ImageView = itemView.findViewById(R.id.iv_cover)
        val deleteIcon: ImageView = itemView.findViewById(R.id.iv_delete)
    }

    private class MvLockedViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Only inspects data for the first empty video slot. If one exists, it becomes
     * selectedPosition, is reported through onAddClick, and the method returns without
     * notifyDataSetChanged. Otherwise every item is rebound. dataList itself is never replaced.
     */
    fun refreshData(data: List<MvItemData>) {
        data.forEachIndexed { index, itemData ->
            if (itemData is MvVideoItemData && itemData.mediaInfo == null) {
                selectedPosition = index
                notifySelected()
                return
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = dataList[position]
        // The first item gets no start margin and every other item gets 4dp. The margin is set on
        // each bind because a recycled holder may earlier have served position 0.
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = if (position == 0) {
            0
        } else {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()
        }
        when (itemData) {
            is MvVideoItemData -> {
                 val viewHolder = holder as MvVideoViewHolder
                 bindVideoItem(position, itemData, viewHolder)
                 // Locked items only get the margin. loadThumbnail does nothing when mediaInfo is
                 // null.
                 loadThumbnail(itemData.mediaInfo, viewHolder.coverView)
            }
            else -> {}
        }
    }

    fun clearItem(position: Int) {
        // position must hold a video slot, or the cast fails. The slot is emptied without any
        // notify call.
        val itemData = dataList[position] as MvVideoItemData
        itemData.mediaInfo = null
    }

    /** 用相册选中的素材更新指定位置的数据 */
    fun updateItemFromAlbum(pair: Pair<Int, AlbumItem>){
        // The slot stores the result of mediaInfo.copy. It is marked as a photo unless the album
        // item is a VideoAlbumItem. No notify call is made.
        val data = dataList[pair.first] as MvVideoItemData
        data.mediaInfo = pair.second.mediaInfo.copy(pair.second.mediaInfo)
        data.isVideo = pair.second is VideoAlbumItem
    }

    // 重新设置数据的索引并选择一个新的选中项
    fun reindexAndSelect(){
        // Default slots are left out, so each filled slot's media index is its position among
        // video slots, empty ones included. For example, [filled, default, empty, filled] gives
        // indices 0 and 2.
        val itemList = mutableListOf<MvVideoItemData>()
        dataList.forEach {
            if(it is MvVideoItemData) {
                itemList.add(it)
            }
        }
        itemList.forEachIndexed { index, mvVideoItemData ->
            mvVideoItemData.mediaInfo?.run {
                this.index = index
            }
        }
        // Searches after the current slot first, then wraps to the start, including the current
        // slot. With 5 slots and selectedPosition 3, the ranges are 4 to 4, then 0 to 3. With
        // selectedPosition 4, the first range already covers the whole list. If no empty slot
        // exists, slot 0 is selected.
        var selected: Boolean
        // 先找选中位置的下一个位置
        selected = selectEmptyInRange((selectedPosition + 1) % dataList.size, dataList.size)
        // 没有的话再找最前面的
        if (!selected) {
            selected = selectEmptyInRange(0, selectedPosition + 1)
        }
        // 都没有则找第一个
        if (!selected) {
            selectedPosition = 0
        }
        // The new selection is always reported and every item rebound, even when the selection
        // falls back to slot 0.
        notifySelected()
        notifyDataSetChanged()
    }
}
