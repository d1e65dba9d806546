/*
 * Shows paged hash-tag search results and keeps track of which query and page they came from.
 * applyResult is the only path for new data: it uses keyword and page to decide whether a
 * HashTagSearchResult replaces the list or is merged into it. It then records the query, page and
 * total and redraws. Binding sets each row's name, formatted view count and selected look, and a
 * tap passes the row's HashTagInfo to the listener given through setListener.
 */
package adapter

import com.talriza.chat.R
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mv.HashTagsViewModel
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.utils.CommonUtils
import app.util2.ResultCallback

class HashTagSearchAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<HashTagSearchAdapter.SearchViewHolder>() {

    val hashTags = mutableListOf<HashTagInfo>()

    // search keyword
    var keyword: String? = null
        private set

    // page id
    var page: Int = 0
        private set

    // total page
    var total: Int = -1
        /**
         * Stays -1 until a result is applied; afterwards it holds result.page.
         */
        private set

    private var listener: ResultCallback? = null

    fun setListener(listener: ResultCallback? ) {
        this.listener = listener
    }

    fun getHashTag(position: Int): HashTagInfo? {
        return if (position < hashTags.size) hashTags[position] else null
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        if (position >= hashTags.size) {
            Log.e("HashTagSearchAdapter", "position is great than data size")
            return
        }
        holder.bind(getHashTag(position), listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        return SearchViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.hash_tag_item_cnt_search, parent, false))
    }

    override fun onViewDetachedFromWindow(holder: SearchViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.recycle()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns false and leaves list, keyword, page and total untouched when result or its hashTags
     * is null.
     */
    fun applyResult(result: HashTagsViewModel.HashTagSearchResult?): Boolean {
        if (result == null) {
            return false
        }
        val hashTags = result.hashTags ?: return false
        // TextUtils.equals treats two nulls as equal, so a result with a null query arriving while
        // keyword is still null counts as the same search.
        if (TextUtils.equals(keyword, result.query)) {
            // Same query with a pageId at or below the current page, for example page 2 and then
            // pageId 1, replaces the list; a higher pageId, for example 2 after 1, takes the merge
            // branch.
            if (page >= result.pageId) {
                this.hashTags.clear()
                this.hashTags.addAll(hashTags)
            } else {
                hashTags.forEach { info ->
                    if (!this.hashTags.any { it.name.equals(info.name, true) }) {
                        this.hashTags.add(info)
                    }
                }
            }
        } else {
            // A different query always starts a fresh list, whatever its pageId.
            this.hashTags.clear()
            this.hashTags.addAll(hashTags)
        }
        // These are updated on every successful apply, so the next result is compared against this
        // one.
        keyword = result.query
        total = result.page
        page = result.pageId
        notifyDataSetChanged()
        return true
    }

    override fun getItemCount(): Int {
        return hashTags.size
    }

    class SearchViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private var icon: ImageView? = itemView.findViewById(R.id.icon)
        private var titleView: TextView? = itemView.findViewById(R.id.title)
        private var countView: TextView? = itemView.findViewById(R.id.desc)

        fun bind(info: HashTagInfo?, listener: ResultCallback?) {
            if (info == null) {
                Log.e("HashTagSearchAdapter", "data is none")
                return
            }
            icon?.isSelected = info.isSelected
            titleView?.isSelected = info.isSelected
            countView?.isSelected = info.isSelected
            titleView?.text = info.name
            // The count is formatted by CommonUtils.formatCount and inserted into the viewd_count
            // string resource.
            countView?.text = countView?.context?.getString(R.string.viewd_count,
                CommonUtils.formatCount(info.viewCount))
            itemView.tag = info
            itemView.setOnClickListener {

                // Always reports 0, 0; the caller tells rows apart only by the HashTagInfo passed.
                listener?.onResult(0, 0, info)
            }
        }

        fun recycle() {

        }
    }

    companion object
}
