/*
 * Shows hash tags as chips whose look depends on each item's showType. getItemViewType returns
 * showType, and onCreateViewHolder inflates the icon layout for types 1 and 2 and the plain one
 * for anything else. bind then picks backgrounds and icon images for types 0, 1 and 2.
 * replaceHashTags swaps in the data set, and a tap forwards the row's HashTagInfo to listener
 * through the adapter passed to bind.
 */
package adapter

import com.talriza.chat.R
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.data.bean.HashTagInfo
import app.util2.ResultCallback

class HashTagVideoAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<HashTagVideoAdapter.VideoViewHolder>() {

    private val hashTags = mutableListOf<HashTagInfo>()

    var listener: ResultCallback? = null

    fun getHashTag(position: Int): HashTagInfo? {
        return if (position < hashTags.size) hashTags[position] else null
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        if (position >= hashTags.size) {
            Log.e("HashTagVideoAdapter", "position is great than data size")
            return
        }
        // Passing the adapter lets the click handler read listener at tap time, so a listener set
        // after binding is still used.
        holder.bind(getHashTag(position), this)
    }

    /**
     * Any showType other than 1 or 2, including unknown values, falls back to the plain layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // show types 1 and 2 carry an icon, 0 is a plain tag
        val layoutId = if (viewType == 1 || viewType == 2) {
            R.layout.hash_tag_item_cnt_video_content
        } else {
            R.layout.hash_tag_item_cnt_video
        }
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    /**
     * Ids are plain positions, so they shift when the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun replaceHashTags(hashTag: List<HashTagInfo>): Boolean {
        hashTags.clear()
        hashTags.addAll(hashTag)
        notifyDataSetChanged()
        return true
    }

    override fun getItemCount(): Int {
        return hashTags.size
    }

    override fun getItemViewType(position: Int): Int {
        // Unlike getHashTag, this indexes without a bounds check; RecyclerView asks only for
        // positions below getItemCount.
        val item =  hashTags[position]
        return item.showType
    }

    class VideoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private var container: View? = itemView.findViewById(R.id.container)
        private var titleView: TextView? = itemView.findViewById(R.id.title)
        /**
         * Looked up only when itemViewType is not 0, otherwise null; each use below goes through a
         * null-safe call.
         */
        private var iconView: ImageView? = if (itemViewType != 0) {
            itemView.findViewById(R.id.icon)
        } else null

        fun bind(info: HashTagInfo?, adapter: HashTagVideoAdapter?) {
            if(info == null) return
            // A showType outside 0 to 2 gets no background or icon change, so a recycled view
            // keeps whatever the previous item set.
            when(info.showType) {
                0 -> {
                    container?.setBackgroundResource(R.drawable.hash_tag_normal_bg)
                }
                1 -> {
                    iconView?.setImageResource(R.drawable.ic_hash_tag_video)
                    iconView?.setBackgroundResource(R.drawable.hash_tag_video_icon)
                    container?.setBackgroundResource(R.drawable.hash_tag_video_bg)
                }
                2 -> {
                    iconView?.setImageResource(R.drawable.ic_hash_tag_image)
                    iconView?.setBackgroundResource(R.drawable.hash_tag_image_icon)
                    container?.setBackgroundResource(R.drawable.hash_tag_image_bg)
                }
            }

            titleView?.text = info.name
            itemView.tag = info
            // Reports 0, 0 and the tapped HashTagInfo, with listener read when the tap happens.
            itemView.setOnClickListener {
                adapter?.listener?.onResult(0, 0, info)
            }
        }
    }

    companion object
}
