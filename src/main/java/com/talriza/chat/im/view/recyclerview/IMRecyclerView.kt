/*
 * A RecyclerView that, once a refresh header is set, shows that header's view as an extra row at
 * position 0 ahead of the caller's adapter and drives it with vertical drags. setAdapter wraps the
 * given adapter in WrapperAdapter, which shifts every position by one while a header is present.
 * It also registers DataObserver on the inner adapter, so the inner adapter's change notifications
 * are re-sent with the same one-row shift. onTouchEvent feeds damped finger movement to the header
 * while its view is attached, and on release asks the header whether to call the listener's
 * onRefresh. refreshComplete hands the end of a refresh back to the header.
 */
package com.talriza.chat.im.view.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.refresh.RefreshHeader
import app.refresh.RefreshListener

open class IMRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    companion object {
        /**
         * The header row's view type. WrapperAdapter returns it only for position 0 while a header
         * is set. It must not equal any type the wrapped adapter uses, or onCreateViewHolder would
         * give those rows the header view.
         */
        private const val refreshId = 999  //整个刷新列表都只有这一个viewType，随便定义一个数
    }

    private var wrapperAdapter: WrapperAdapter? = null

    private var refreshHeader: RefreshHeader? = null

    private var refreshListener: RefreshListener? = null

    /**
     * One instance is registered on the caller's adapter in setAdapter and removed in
     * WrapperAdapter.onDetachedFromRecyclerView, so the same object is unregistered.
     */
    private val dataObserver: AdapterDataObserver = DataObserver()

    // 上一次触摸的 rawY，-1 表示尚未记录
    private var downY = -1f

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        val action = e?.action
        // Seeds the baseline from whatever event arrives first, so a MOVE seen before any DOWN
        // gives a zero diff instead of measuring from -1.
        if (downY == -1f) {
            downY = e?.rawY ?: -1f
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                downY = e!!.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val refreshHeader = refreshHeader ?: return super.onTouchEvent(e)
                // The diff is measured from the previous event, not from DOWN, because downY is
                // overwritten on every move. For example, rawY 500 then 530 gives 30, and the
                // header moves by 10.
                val diffY = e!!.rawY - downY
                downY = e.rawY
                if (isRefreshEnable() && isHeaderAttached()) {
                    // 头部按 1/3 的阻尼跟随手指移动
                    refreshHeader.onMove(diffY / 3f)

                    // 移动状态下，隐藏之前需要屏蔽事件
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < 2) {
                        // Skipping super keeps the list from scrolling while the pulled header is
                        // visible and its state is below 2. Otherwise the event falls through to
                        // normal scrolling.
                        return false
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // UP and CANCEL end the gesture. downY is reset so the next
                // gesture starts fresh. onRefresh fires only when the header's releaseAction
                // reports true.
                downY = -1f
                if (isHeaderAttached() && isRefreshEnable()) {
                    if (refreshHeader?.releaseAction() == true) {
                        refreshListener?.onRefresh()
                    }
                }
            }
        }
        return super.onTouchEvent(e)
    }

    /**
     * A null adapter goes straight to super; wrapperAdapter still holds the previous wrapper.
     */
    override fun setAdapter(adapter: Adapter<RecyclerView.ViewHolder>?) {
        adapter ?: kotlin.run {
            super.setAdapter(null)
            return
        }
        wrapperAdapter = WrapperAdapter(adapter)
        super.setAdapter(wrapperAdapter)
        // 注册adapter的观察者，实时刷新
        adapter.registerAdapterDataObserver(dataObserver)
        // Pushes one full change through the new wrapper right after it is installed.
        dataObserver.onChanged()
    }

    /**
     * 添加HeaderView
     */
    fun setRefreshHeader(refreshHeader: RefreshHeader?, refreshListener: RefreshListener?) {
        // The values are only stored. Item count and position shifts read refreshHeader on every
        // call, so setting or clearing it changes the row count without any notification from
        // here.
        this.refreshHeader = refreshHeader
        this.refreshListener = refreshListener
    }

    private fun isHeaderAttached(): Boolean {
        return if (isRefreshEnable()) {
            // The header counts as attached only while its view sits in a parent. While row 0 is
            // off screen and detached, drags scroll the list normally.
            refreshHeader?.getView()?.parent != null
        } else false
    }

    fun isRefreshEnable(): Boolean {
        return refreshHeader != null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    fun refreshComplete() {
        refreshHeader?.refreshComplete()
    }

    /**
     * For example, with a header, inner position 4 is re-sent as wrapper position 5.
     */
    private fun headerOffset(): Int = if (isRefreshEnable()) 1 else 0

    inner class DataObserver : AdapterDataObserver() {
        override fun onChanged() {
            wrapperAdapter?.notifyDataSetChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            wrapperAdapter?.notifyItemRangeInserted(positionStart + headerOffset(), itemCount)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            wrapperAdapter?.notifyItemRangeChanged(positionStart + headerOffset(), itemCount)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            wrapperAdapter?.notifyItemRangeChanged(positionStart + headerOffset(), itemCount, payload)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            wrapperAdapter?.notifyItemRangeRemoved(positionStart + headerOffset(), itemCount)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            wrapperAdapter?.notifyItemMoved(fromPosition + headerOffset(), toPosition + headerOffset())
        }
    }

    /**
     * Presents the header at position 0, followed by every row of wrappedAdapter. View lifecycle
     * callbacks are forwarded so the inner adapter's own attach and recycle handling still runs.
     */
    inner class WrapperAdapter(private val wrappedAdapter: Adapter<RecyclerView.ViewHolder>) :
        Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return when {
                isRefreshEnable() && position == 0 -> {
                    refreshId
                }
                else -> {
                    // With a header, wrapper position 3 maps to inner position 2.
                    wrappedAdapter.getItemViewType(toWrappedPosition(position))
                }
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            wrappedAdapter.onAttachedToRecyclerView(recyclerView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when {
                position == 0 && isRefreshEnable() -> {
                    refreshHeader?.onBindViewHolder(holder)
                }
                else -> {
                    wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position))
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder = when {
            refreshId == viewType && isRefreshEnable() -> {
                // Reuses the single view the header returns, so only one header row can exist.
                RefreshViewHolder(refreshHeader!!.getView()!!)
            }
            else -> {
                wrappedAdapter.onCreateViewHolder(parent, viewType)
            }
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
            wrappedAdapter.onViewAttachedToWindow(holder)
        }

        private fun toWrappedPosition(position: Int): Int {
            val fixPosition = if (isRefreshEnable()) 1 else 0
            return position - fixPosition
        }

        override fun getItemCount(): Int {
            val count = wrappedAdapter.itemCount
            val fixCount = if (isRefreshEnable()) 1 else 0
            // An empty inner adapter with a header gives 1, so the header row still shows.
            return count + fixCount
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            // Pairs with the registration made in setAdapter.
            wrappedAdapter.unregisterAdapterDataObserver(dataObserver)
            wrappedAdapter.onDetachedFromRecyclerView(recyclerView)
        }

        override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
            return wrappedAdapter.onFailedToRecycleView(holder)
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            wrappedAdapter.onViewDetachedFromWindow(holder)
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            wrappedAdapter.onViewRecycled(holder)
        }

        /**
         * Observers attached to this wrapper are kept by the wrapper; wrapped adapter changes reach
         * them through dataObserver with header-shifted positions.
         */
        override fun registerAdapterDataObserver(observer: AdapterDataObserver) {
            super.registerAdapterDataObserver(observer)
        }

        override fun unregisterAdapterDataObserver(observer: AdapterDataObserver) {
            super.unregisterAdapterDataObserver(observer)
        }

        /**
         * A bare holder for the header view; binding goes to refreshHeader.onBindViewHolder.
         */
        private inner class RefreshViewHolder(view: View) :
            RecyclerView.ViewHolder(view)
    }
}
