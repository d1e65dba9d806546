/*
 * Shows album media as a grid of thumbnails and sends taps to an AlbumItemClickListener. The
 * adapter reads the caller's albumItems list directly, so addItems appends to that same list and
 * notifies only the new range. On each bind, the listener's canSelect answer decides two things:
 * what a tap does and whether the cell is dimmed. isLimitReached then picks the toast that
 * explains a refused tap. With a null listener, every tap shows the selected-max toast and edit
 * taps do nothing.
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
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import options.ImageTransitions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.talriza.chat.R
import app.util2.AndroidUtils
import app.util2.ToastUtils2
import java.io.File
import video.info.invisible
import com.tn.incentives.setSafeClickListener
import com.tn.incentives.show

class AlbumGridAdapter(private val context: Context,
                       private val albumItems: MutableList<AlbumItem>,
                       private val clickListener: AlbumItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.mv_item_music_ly, parent, false)
        return AlbumGridViewHolder(view)
    }

    override fun getItemCount(): Int {
        return albumItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as AlbumGridViewHolder, position)
    }

    /**
     * Appends after the current end. With 10 items and 5 added, positions 10 to 14 are reported as
     * inserted, so existing cells are not rebound.
     */
    fun addItems(data: List<AlbumItem>) {
        val prevSize = albumItems.size
        albumItems.addAll(data)
        notifyItemRangeInserted(prevSize, data.size)
    }

    /** 加载缩略图到 ImageView */
    private fun loadThumbnail(file: File, view: ImageView) {
        // The 4dp corner radius is converted with the system display metrics. CenterCrop runs
        // before RoundedCorners, so the corners are cut from the already cropped image.
        val uri = Uri.fromFile(file)
        Glide.with(context).load(uri)
            .transform(CenterCrop(), RoundedCorners(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()))
            .transition(ImageTransitions.defaultTransition()).into(view)
    }

    /** 绑定Item的数据 */
    private fun bindItem(holder: AlbumGridViewHolder, position: Int) {
        val albumItem = albumItems[position]
        val item = albumItems[position]
        loadThumbnail(File(item.mediaInfo.filePath), holder.thumbnailView)    // 加载封面
        // 点击回调
        holder.itemView.setSafeClickListener(safeClick = {
            if (clickListener != null && clickListener.canSelect(position, albumItem)) {
                clickListener.onItemSelected(position, albumItem)
            } else {
                // A refused tap shows the video-limit string when the listener reports the limit
                // reached, and the selected-max string in every other case.
                ToastUtils2.getInstance().showToast(context, if (clickListener != null && clickListener.isLimitReached()){
                    R.string.string_video_limit
                }else{
                    R.string.string_selected_max
                })
            }
        })
        // 点击剪切部分
        holder.editIcon.setSafeClickListener(safeClick = {
            clickListener?.onEditClick(position, albumItem)
        })
        // 选中状态
        when {
            // Each branch sets both selectedIcon and coverView visibility because holders are
            // recycled and would otherwise keep an earlier item's state.
            item.isSelected -> {
                holder.coverView.setBackgroundResource(R.drawable.mv_bg_player_location_frame)
                holder.selectedIcon.visibility = View.VISIBLE
                holder.coverView.visibility = View.VISIBLE
            }
            else -> {
                holder.selectedIcon.visibility = View.GONE
                // An unselected item that the listener refuses gets the mb_cover_bg overlay. With
                // a null listener the cover is hidden.
                if (clickListener != null && !clickListener.canSelect(position, albumItem)){
                    holder.coverView.setBackgroundResource(R.drawable.mb_cover_bg)
                    holder.coverView.visibility = View.VISIBLE
                }else{
                    holder.coverView.visibility = View.GONE
                }
            }
        }

        // 视频时显示时长
        when (item) {
            is VideoAlbumItem -> {
                // A zero duration hides the text. Any other value is shown and formatted by
                // AndroidUtils.setTimeText.
                when (albumItem.mediaInfo.duration) {
                    0 -> holder.durationText.invisible()
                    else -> {
                        holder.durationText.show()
                        AndroidUtils.setTimeText(holder.durationText, albumItem.mediaInfo.duration)
                    }
                }
            }
            is PhotoAlbumItem -> {
                holder.durationText.invisible()
            }
        }
    }

    /**
     * Looks up the cell's child views once per holder, so bindItem can reuse them on every rebind.
     */
    class AlbumGridViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val thumbnailView: ImageView = itemView.findViewById(R.id.iv_thumbnail)      // 缩略图
        val selectedIcon: ImageView = itemView.findViewById(R.id.iv_selected)   // 选中icon
        val editIcon: ImageView = itemView.findViewById(R.id.iv_edit)           //剪切部分
        val coverView: View = itemView.findViewById(R.id.cover)
        val durationText: TextView = itemView.findViewById(R.id.tv_duration)    // 时长文本
    }
}
