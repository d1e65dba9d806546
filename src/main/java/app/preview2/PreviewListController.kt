/*
 * Drives a horizontal, page-snapping RecyclerView of preview items and reports the current page
 * and item clicks to PreviewViewModel. show builds the adapter on its first call and only replaces
 * items afterwards. The scroll listener updates the current position when scrolling stops. A
 * pending position recorded on item click lets refreshPending and onStateUpdate redraw just that
 * item, falling back to a full refresh when it is out of range. release detaches the scroll
 * listener and drops the adapter.
 */
package app.preview2

import com.talriza.chat.R
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.provider.BaseProviderAdapter
import app.provider.ItemEventListener
import app.provider.ProviderRegistry
import com.talriza.chat.im.media.preview.PreviewInfo
import preview.image.PreviewImageDelegate
import preview.image.PreviewImageViewHolder

class PreviewListController(layoutView: View?, viewModel: PreviewViewModel?) {
    private var recyclerView = layoutView?.findViewById<RecyclerView>(R.id.recyclerview)

    private var adapter: BaseProviderAdapter<PreviewImageViewHolder, PreviewInfo>? = null
    /**
     * Position of the last clicked item, or -1 when there is none; every refresh method resets it
     * to -1.
     */
    private var pendingPosition = -1
    var currentPosition = 0
        private set
    private var viewModel = viewModel
    private var layoutView = layoutView

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Acts only once scrolling settles and the layout manager is linear. Either branch
            // reports the last visible position: for example, first 2 and last 3 reports 3.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val linearLayoutManager = layoutManager
                    val last = linearLayoutManager.findLastVisibleItemPosition()
                    val first = linearLayoutManager.findFirstVisibleItemPosition()
                    if (last == first) {
                        setPosition(last)
                    } else {
                        setPosition(last)
                    }
                }
            }
        }
    }

    private val itemClickListener = object : ItemEventListener<PreviewInfo> {
        override fun onItemClick(view: View, position: Int, data: PreviewInfo?) {
            // Recorded so that a later refreshPending or onStateUpdate can redraw only this item.
            pendingPosition = position
            viewModel?.onPreviewClick(view, position, data)
        }

        override fun onItemChildClick(view: View, position: Int, data: PreviewInfo?): Boolean {
            // Reports true only for an ImageView child with non-null data.
            return view is ImageView && data != null
        }
    }

    fun release() {
        recyclerView?.removeOnScrollListener(scrollListener)
        adapter = null
    }

    fun hide(): Boolean {
        // Returns false when the view is already gone and true when this call hid it, so callers
        // learn whether anything changed.
        return if (layoutView?.visibility == View.GONE) {
            false
        } else {
            layoutView?.visibility = View.GONE
            true
        }
    }

    fun refreshPending() {
        // For example, pending 3 with 5 items redraws only item 3, while pending -1 or 7 refreshes
        // the whole list.
        if (pendingPosition >= 0 && pendingPosition < (adapter?.itemCount ?: 0)) {
            adapter?.notifyItemChanged(pendingPosition)
            pendingPosition = -1
        } else {
            adapter?.notifyDataSetChanged()
            pendingPosition = -1
        }
    }

    fun onStateUpdate(state: Int) {
        if (state == -2) {
            // flag the pending item's state with 0x08
            adapter?.getItem(pendingPosition)?.let {
                it.state = it.state?.or(0x08)
            }
            // Uses the same in-range check as refreshPending, applied after the item's state is
            // flagged; any other state value only clears the pending position.
            if (pendingPosition >= 0 && pendingPosition < (adapter?.itemCount ?: 0)) {
                adapter?.notifyItemChanged(pendingPosition)
                pendingPosition = -1
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
        pendingPosition = -1
    }

    fun refreshIfNeeded(force: Boolean) {
        if (force) {
            adapter?.notifyDataSetChanged()
        }
        pendingPosition = -1
    }

    fun show(context: Context, position: Int, list: MutableList<PreviewInfo>?) {
        if (layoutView?.visibility != View.VISIBLE) {
            layoutView?.visibility = View.VISIBLE
        }
        // The first call wires up the adapter, registry, layout manager, snap helper and scroll
        // listener. Later calls keep that setup and just swap in the new list.
        if (adapter == null) {
            val registry = ProviderRegistry<PreviewInfo>()
            registry.defaultProvider = PreviewImageDelegate(itemClickListener)
            // Clicks reach itemClickListener only through the default provider; the empty-view
            // provider is built without it.
            registry.emptyViewProvider = PreviewImageDelegate()
            adapter = BaseProviderAdapter<PreviewImageViewHolder, PreviewInfo>(list, registry)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            recyclerView?.layoutManager = layoutManager
            PagerSnapHelper().attachToRecyclerView(recyclerView)
            recyclerView?.adapter = adapter
            recyclerView?.addOnScrollListener(scrollListener)
        } else {
            adapter?.replaceItems(list)
        }
        // The view model is told the requested position directly, and then the list jumps there
        // without animation.
        setPosition(position)
        recyclerView?.scrollToPosition(position)
    }

    private fun setPosition(position: Int) {
        this.currentPosition = position
        viewModel?.onPositionChanged(position)
    }

    fun isVisible(): Boolean {
        return layoutView?.visibility == View.VISIBLE
    }
}
