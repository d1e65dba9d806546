/*
 * Shows a list of hash tags as single-choice toggles. replaceHashTags swaps in the data set and
 * redraws, and onBindViewHolder hands each HashTagInfo plus the adapter itself to NewViewHolder. A
 * tap on a row rewrites isClicked across the adapter's shared list and then calls listener. Those
 * isClicked flags are the selection state that each later bind reads back.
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

class HashTagNewAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<HashTagNewAdapter.NewViewHolder>() {

    private val hashTags = mutableListOf<HashTagInfo>()

    var listener: ResultCallback? = null

    /**
     * Returns null instead of throwing for a position at or past the end; a negative position is
     * not guarded.
     */
    fun getHashTag(position: Int): HashTagInfo? {
        return if (position < hashTags.size) hashTags[position] else null
    }

    override fun onBindViewHolder(holder: NewViewHolder, position: Int) {
        // Skips a bind for a position the list no longer holds, leaving the holder's old content
        // on screen.
        if (position >= hashTags.size) {
            Log.e("HashTagNewAdapter", "position is great than data size")
            return
        }
        holder.bind(getHashTag(position), this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewViewHolder {
        return NewViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.hash_tag_item_cnt_new, parent, false))
    }

    override fun onViewDetachedFromWindow(holder: NewViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.recycle()
    }

    /**
     * Ids are plain positions, so they shift when the list is replaced and do not follow a
     * particular tag.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter; the result is always true.
     */
    fun replaceHashTags(hashTag: List<HashTagInfo>): Boolean {
        hashTags.clear()
        hashTags.addAll(hashTag)
        notifyDataSetChanged()
        return true
    }

    override fun getItemCount(): Int {
        return hashTags.size
    }

    class NewViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private var container: View? = itemView.findViewById(R.id.container)
        private var titleView: TextView? = itemView.findViewById(R.id.title)
        private var checkView: ImageView? = itemView.findViewById(R.id.check)

        /**
         * The adapter is passed in so the click handler can reach its private list and its
         * listener.
         */
        fun bind(info: HashTagInfo?, adapter: HashTagNewAdapter?) {
            if (info == null) {
                Log.e("HashTagNewAdapter", "data is none")
                return
            }
            // isClicked drives both the selected background and the check mark, so the two agree
            // after each bind.
            container?.isSelected = info.isClicked
            titleView?.text = info.name
            checkView?.visibility = if (info.isClicked) View.VISIBLE else View.GONE
            itemView.tag = info
            // Names are compared ignoring case, so with tags "Cat" and "cat" in the list both flip
            // together on one tap.
            itemView.setOnClickListener {
                // toggle the clicked tag, clear all others
                adapter?.let { item ->
                    item.hashTags.forEach { data ->
                        if (data.name.equals(info.name, true)) {
                            // A second tap on the same tag flips it back to false, so a row can be
                            // deselected and none stays chosen.
                            data.isClicked = !data.isClicked
                        } else {
                            data.isClicked = false
                        }
                    }
                }
                // The first argument is 1 when checkView was visible as last bound, read from the
                // view rather than from the flag just changed, otherwise 0; the second argument is
                // always 0.
                adapter?.listener?.onResult(if (checkView?.visibility == View.VISIBLE) 1 else 0,
                    0, info)
            }
        }

        fun recycle() {

        }
    }

    companion object
}
