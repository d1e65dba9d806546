/*
 * Shows HashTagInfo entries in a RecyclerView and picks each row's layout from the entry's
 * showType: 1 and 2 get the sticker layout, and every other value gets the hashtag layout.
 * setHashTags replaces the whole list and reports it as a full removal followed by a full
 * insertion. Each bound row keeps its HashTagInfo in the view tag. A tap forwards that entry to
 * whatever listener the adapter holds at that moment.
 */
package app.hashtag2

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.data.bean.HashTagInfo
import app.video.res.VideoDrawableRes
import app.video.res.VideoIdRes
import app.video.res.VideoLayoutRes

class HashTagAdapter : RecyclerView.Adapter<HashTagAdapter.HashTagViewHolder>() {
    /**
     * The adapter owns this list; setHashTags copies entries into it, so later changes to the
     * caller's list are not seen here.
     */
    private val hashTags = ArrayList<HashTagInfo>()
    /**
     * Read when a row is tapped, not when it is bound, so it can be set or replaced after binding;
     * null makes taps do nothing.
     */
    var listener: HashTagClickListener? = null

    /**
     * Returns null for a position at or past the end instead of throwing; for example, position 3
     * on a 3-item list gives null.
     */
    fun getItem(position: Int): HashTagInfo? {
        return if (position < hashTags.size) hashTags[position] else null
    }

    fun setHashTags(hashTags: List<HashTagInfo>) {
        val removed = this.hashTags.size
        this.hashTags.clear()
        // Sent before the new items are added, so observers see the old count removed from index
        // 0; an empty old list reports a range of 0 items.
        notifyItemRangeRemoved(0, removed)
        // The old items were just reported removed, so start is always 0 and the whole new list
        // is reported inserted from the top.
        val start = this.hashTags.size
        this.hashTags.addAll(hashTags)
        notifyItemRangeInserted(start, hashTags.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashTagViewHolder {
        var res = VideoLayoutRes.video_item_video_hashtag
        // show types 1 (sticker) and 2 (duet) share the sticker layout
        if (viewType == 1 || viewType == 2) {
            res = VideoLayoutRes.video_item_video_sticker
        }
        val view = LayoutInflater.from(parent.context).inflate(res, parent, false)
        return HashTagViewHolder(view)
    }

    override fun onBindViewHolder(holder: HashTagViewHolder, position: Int) {
        // A stale position leaves the holder showing its previous content instead of crashing.
        if (position >= hashTags.size) {
            Log.e("HashTagVideoAdapter", "position is great than data size")
            return
        }
        holder.bind(getItem(position), this)
    }

    override fun getItemCount(): Int {
        return hashTags.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so an entry's id changes whenever the list is replaced or
        // reordered.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // The raw showType is the view type, and onCreateViewHolder maps it to a layout.
        return hashTags[position].showType
    }

    class HashTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemRoot: View? = itemView.findViewById(VideoIdRes.hashtag_item_root)
        private val tagName: TextView? = itemView.findViewById(VideoIdRes.tv_hashtag)
        private var icon: ImageView? = null

        init {
            if (getItemViewType() != 0) {
                icon = itemView.findViewById(VideoIdRes.iv_hashtag)
            }
        }

        fun bind(hashTagInfo: HashTagInfo?, hashTagVideoAdapter: HashTagAdapter?) {
            if (hashTagInfo == null) {
                return
            }
            when (hashTagInfo.showType) {
                1 -> {
                    icon?.setImageResource(VideoDrawableRes.video_ic_sticker_fill_small)
                    icon?.setBackgroundResource(VideoDrawableRes.video_bg_sticker_icon_normal)
                    itemRoot?.setBackgroundResource(VideoDrawableRes.video_bg_sticker_normal)
                }
                2 -> {
                    icon?.setImageResource(VideoDrawableRes.video_ic_duet_fill_small)
                    icon?.setBackgroundResource(VideoDrawableRes.video_bg_duet_icon_normal)
                    itemRoot?.setBackgroundResource(VideoDrawableRes.video_bg_duet_normal)
                }
                0 -> itemRoot?.setBackgroundResource(VideoDrawableRes.video_bg_hashtag_normal)
            }
            tagName?.text = hashTagInfo.name

            // Lets code that holds only the row view reach the bound entry.
            itemView.tag = hashTagInfo
            // The listener always receives 0 for both position and type, so only the data argument
            // identifies the tapped entry.
            itemView.setOnClickListener { v: View? ->
                val listener = hashTagVideoAdapter?.listener
                listener?.onItemClick(0, 0, hashTagInfo)
            }
        }
    }
}
