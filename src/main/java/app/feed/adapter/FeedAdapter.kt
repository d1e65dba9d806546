/*
 * Feed adapter for AfVideoInfo items, built on BaseProviderMultiAdapter with three item providers
 * and the load-more module. The multiItemType values 1 and 2 become view types 1 and 2, and these
 * rows stretch across every column of a staggered grid. Any other value becomes type 0. The
 * adapter shares urlIndexMap with NearbyItemProvider, lets callers ask whether a url is marked,
 * and records the last position whose type was looked up.
 */
package app.feed.adapter

import android.content.Context
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.home.nearby.PlaceholderProvider
import app.home.nearby.LikeButtonProvider
import app.home.nearby.NearbyItemProvider
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.utils.CommonUtils
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Adapter: feed list adapter
 */
class FeedAdapter(
        context: Context
) : BaseProviderMultiAdapter<AfVideoInfo>(), LoadMoreModule {

    /**
     * The same map is handed to NearbyItemProvider by reference, so clearUrlMap also clears the
     * provider's view of it.
     */
    private val urlIndexMap: HashMap<String, Int> = HashMap()
    /**
     * Updated on every getItemType call, so it holds the most recently queried position, which is
     * not always the last row shown.
     */
    private var lastPosition = 0

    init {
        val colors = CommonUtils.getDefaultColorArray(context)
        addItemProvider(NearbyItemProvider(urlIndexMap, colors))
        addItemProvider(LikeButtonProvider())
        addItemProvider(PlaceholderProvider())
    }

    override fun getItemType(list: List<AfVideoInfo>, position: Int): Int {
        lastPosition = position
        // Only 1 and 2 keep their value. For example, 0, 3 or -1 all map to type 0.
        return when (list[position].multiItemType) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            else -> {
                0
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder.itemViewType) {
            1, 2 -> {
                val lp = holder.itemView.layoutParams
                // Only StaggeredGridLayoutManager params carry isFullSpan. Under another layout
                // manager, the holder is left as it is.
                if (lp !is StaggeredGridLayoutManager.LayoutParams) {
                    return
                }
                lp.isFullSpan = true
            }
        }
    }

    /**
     * Return true means url has been marked
     */
    fun isUrlMarked(url: String): Boolean {
        // Only a stored value of exactly 1 counts. An unknown url or any other value returns
        // false.
        return urlIndexMap[url]?.let { it ==1 }?: false
    }

    /**
     * Get last position
     */
    fun getLastPosition() = lastPosition

    /**
     * Return true means data list is empty
     */
    fun isListEmpty() = data.isEmpty()

    /**
     * Clear url map
     */
    fun clearUrlMap() {
        urlIndexMap.clear()
    }

}
