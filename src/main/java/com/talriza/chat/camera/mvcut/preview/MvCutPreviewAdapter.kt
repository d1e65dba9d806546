/*
 * Shows a list of MvItemData as cells of two kinds: media slots that are filled or empty, and
 * locked default cells. Two indexes set how each cell looks. selectedPosition is set when a media
 * cell is tapped. highlightedPosition is set by the caller through setHighlightedPosition. Every
 * change to either index, or to the list, calls notifyDataSetChanged, so every visible cell binds
 * again. Taps on either kind of cell go to itemViewClick with the position and the item.
 */
package com.talriza.chat.camera.mvcut.preview

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import options.ImageTransitions
import com.bumptech.glide.Glide

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.talriza.chat.camera.mvcut.album.ItemType
import com.talriza.chat.camera.mvcut.album.MvDefaultItemData
import com.talriza.chat.camera.mvcut.album.MvItemData
import com.talriza.chat.camera.mvcut.album.MvVideoItemData
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.net.R

import app.file.MediaInfoUtils.isImage

import java.io.File

import video.info.invisible
import com.tn.incentives.setSafeClickListener
import com.tn.incentives.show

class MvCutPreviewAdapter(
    private val context: Context,
    private val dataList: MutableList<MvItemData>,
    private val isMvCutType: Boolean,
    private val itemViewClick: ((pos: Int, itemData: MvItemData) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the media cell tapped last. It only marks the duration text of empty slots as
     * selected, and it starts at 0, so the first cell begins selected.
     */
    private var selectedPosition = 0
    /**
     * Cell that gets the selected background. Locked cells use it every time, but media cells use
     * it only when isMvCutType is true.
     */
    private var highlightedPosition = 0
    private val defaultPosition = -1
    private var isReady = true

    /**
     * The when has no else branch, so it relies on MvItemData having only these two subtypes. The
     * ordinal it returns is what onCreateViewHolder compares against.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is MvVideoItemData -> ItemType.VIDEO_AND_PHOTO.ordinal

            is MvDefaultItemData -> ItemType.LOCKED.ordinal
        }
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes too, and
     * then binds every cell again.
     */
    fun setItems(list: List<MvItemData>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the VIDEO_AND_PHOTO ordinal gets the locked layout.
        if (viewType == ItemType.VIDEO_AND_PHOTO.ordinal) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_mv_cut_preview_layout, parent, false)
            return VideoViewHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_mv_cut_preview_default_layout, parent, false)
            return DefaultViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Set on every bind because recycled views change position. The first cell gets no gap,
        // and each later cell gets 4dp of gap, which is 8px at density 2.0.
        layoutParams.marginStart = if (position == 0) 0 else TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics
        ).toInt()
        when (item) {
            is MvVideoItemData -> {
                // This cast holds because getItemViewType gives MvVideoItemData the
                // VIDEO_AND_PHOTO type, and that type is inflated as VideoViewHolder.
                holder as VideoViewHolder
                bindVideoItem(position, item, holder)
                loadCover(item.mediaInfo, holder.getCoverImage())
            }

            is MvDefaultItemData -> {
                holder as DefaultViewHolder
                // 设置背景
                if (position == highlightedPosition) {
                    holder.getLockIcon().setBackgroundResource(R.drawable.ic_mv_cut_preview_selected_bg)
                } else {
                    holder.getLockIcon().setBackgroundColor(Color.TRANSPARENT)
                }
                // The listener keeps the position from bind time. Unlike media cells, a tap here
                // neither changes selectedPosition nor rebinds.
                holder.itemView.setSafeClickListener {
                    itemViewClick?.invoke(position, item)
                }
            }
        }
    }

    private fun bindVideoItem(
        position: Int,
        item: MvVideoItemData,
        holder: VideoViewHolder
    ) {
        // Shows the duration with a suffix, for example a duration of 5 gives "5s".
        holder.getDurationText().text = "${item.duration}s"
        holder.getDurationText().setTextColor(context.resources.getColor(R.color.color_333333))
        // A filled slot shows the edit controls and hides the duration and add button. An empty
        // slot does the reverse.
        if (item.mediaInfo != null) {
            holder.getEditLayout().show()
            holder.getOverlayImage().show()
            holder.getDurationText().invisible()
            holder.getAddButton().invisible()
        } else {
            holder.getEditLayout().invisible()
            holder.getOverlayImage().invisible()
            holder.getDurationText().show()
            holder.getDurationText().isSelected = position == selectedPosition
            // An empty video slot shows only its duration. An empty photo slot blanks the duration
            // text and shows the add button instead.
            if (item.isVideo) {
                holder.getAddButton().invisible()
            } else {
                holder.getAddButton().show()
                holder.getDurationText().text = ""
            }
        }

        // This block runs after the one above and overrides the overlay's visibility. A filled
        // slot keeps its overlay only when it is highlighted and isMvCutType is true, and
        // otherwise the overlay is hidden.
        if (highlightedPosition == position && isMvCutType) {
            holder.getOverlayImage().setBackgroundResource(R.drawable.ic_mv_cut_preview_selected_bg)
            holder.getClickToEditLayout().show()
            holder.getOverlayImage().show()
        } else {
            holder.getOverlayImage().setBackgroundColor(context.resources.getColor(R.color.black_30_p))
            holder.getClickToEditLayout().invisible()
            holder.getOverlayImage().invisible()
        }

        // Saves the tapped index, reports it, and then binds everything again so the selected look
        // moves to the new cell.
        holder.itemView.setSafeClickListener {
            selectedPosition = position
            itemViewClick?.invoke(position, item)
            notifyDataSetChanged()
        }
    }

    /**
     * There is no range check, so an index outside the list simply leaves every cell
     * unhighlighted.
     */
    fun setHighlightedPosition(position: Int) {
        highlightedPosition = position
        notifyDataSetChanged()
    }

    private fun loadCover(mediaInfo: MediaInfo?, imageView: ImageView) {
        if (mediaInfo == null) {
            // Cancels any pending load, so a recycled view cannot later show the previous item's
            // image, and then removes the drawable.
            Glide.with(context).clear(imageView)
            imageView.setImageResource(0)
        } else {
            // Images use the cropped file when one exists and fall back to the original. Videos
            // always load filePath.
            val filePath = if (mediaInfo.isImage()) {
                mediaInfo.cropFilePath ?: mediaInfo.filePath
            } else {
                mediaInfo.filePath
            }
            // Crops to fill the view first, then rounds the corners by 4dp.
            Glide.with(context).load(Uri.fromFile(File(filePath))).transform(
                CenterCrop(),
                RoundedCorners(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics
                    ).toInt()
                )
            ).transition(ImageTransitions.defaultTransition())
                .into(imageView)
        }

    }

    private class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)

        fun getLockIcon(): ImageView {
            return lockIcon
        }
    }

    /**
     * Looks up the child views once for each holder, so binds do not search the layout again.
     */
    private class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)

        private val addButton: ImageView = itemView.findViewById(R.id.iv_add)
        private val editLayout: RelativeLayout = itemView.findViewById(R.id.rly_edit)

        private val durationText: TextView = itemView.findViewById(R.id.tv_duration)
        private val deleteButton: ImageView = itemView.findViewById(R.id.iv_delete)

        private val overlayImage: ImageView = itemView.findViewById(R.id.iv_overlay)
        private val clickToEditLayout: LinearLayout = itemView.findViewById(R.id.ll_click_to_edit)

        fun getAddButton(): ImageView {
            return addButton
        }

        fun getCoverImage(): ImageView {
            return coverImage
        }

        fun getOverlayImage(): ImageView {
            return overlayImage
        }

        fun getClickToEditLayout(): LinearLayout {
            return clickToEditLayout
        }

        fun getEditLayout(): RelativeLayout {
            return editLayout
        }

        fun getDurationText(): TextView {
            return durationText
        }
    }

    /**
     * Returns the live list and not a copy, so changes made through it stay hidden until the
     * caller notifies the adapter.
     */
    fun getItems() = dataList

    fun getHighlightedPosition(): Int = highlightedPosition

    override fun getItemCount(): Int {
        return dataList.size
    }
}
