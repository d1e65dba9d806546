/*
 * Shows a paging banner row in the home sub-tab list and, when the item asks for it, advances it
 * on a timer. convert attaches a new adapter and page callback to the bound ViewPager2. The
 * callback restarts a main-thread countdown on every page change and records the position, and
 * scrollToNext moves one page when the countdown fires. Fragment lifecycle and view attach/detach
 * hooks cancel or post that countdown, sharing one handler, runnable and interval.
 */
package com.transsion.home.adapter.suboperate.provider

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.banner.banner.indicator.CircleIndicator
import com.transsion.home.R
import com.transsion.home.adapter.suboperate.adapter.SubBannerAdapter
import com.transsion.home.adapter.trending.provider.BaseProvider
import com.transsion.home.fragment.tab.SubTabFragment
import com.transsion.home.view.NestedScrollableHost
import com.transsion.moviedetailapi.bean.BannerData
import com.transsion.moviedetailapi.bean.OperateItem
import com.transsion.moviedetailapi.bean.PostItemType

class SubBannerProvider(
    private val operateType: Int,
    private val fragment: SubTabFragment
) : BaseProvider<OperateItem>(),
    DefaultLifecycleObserver {
    private lateinit var viewPager: ViewPager2
    private lateinit var indicator: CircleIndicator
    private var handler: Handler? = null
    /**
     * Last selected page, written by PageChangeListener; -1 means none yet, so convert computes a
     * fresh start instead of restoring one.
     */
    private var currentPosition = -1
    /**
     * Kept across binds: a missing, zero or unparsable interval leaves the previous value in
     * place, starting at 5000 ms.
     */
    private var intervalMillis = 5000L
    private var autoPlay = false
    private var pageChangeListener: PageChangeListener? = null
    /**
     * Pager the current listener is registered on, so the next bind unregisters it from the right
     * view.
     */
    private var registeredPager: ViewPager2? = null
    private val autoScrollTask: Runnable = Runnable { scrollToNext() }
    override fun getLayoutId() = R.layout.item_sub_operation_banner

    override fun convert(
        helper: BaseViewHolder,
        item: OperateItem
    ) {
        viewPager = helper.itemView.findViewById(R.id.sub_operation_view_pager)
        helper.itemView.findViewById<NestedScrollableHost>(R.id.sub_operation_view_scroll_helper)
            .interceptAllEvent(true)
        indicator = helper.itemView.findViewById(R.id.sub_operation_view_pager_indicator)

        val bannerDataList = item.banner?.banners ?: ArrayList()
        // Done before the empty-list return below, so an old pager stops driving this provider's
        // timer and indicator even when the new item has no banners.
        pageChangeListener?.let { registeredPager?.unregisterOnPageChangeCallback(it) }
        pageChangeListener = null
        registeredPager = null
        autoPlay = item.banner?.autoPlay == true
        val adapter = SubBannerAdapter(bannerDataList, operateType, item, fragment.getTabId())
        viewPager.adapter = adapter

        val size = bannerDataList.size
        if (size == 0) {
            return
        }

        // Cancel the task queued on the old handler before replacing it; otherwise it would still
        // fire on schedule.
        handler?.removeCallbacks(autoScrollTask)
        handler = Handler(Looper.getMainLooper())

        val listener = PageChangeListener(item, this, bannerDataList)
        viewPager.registerOnPageChangeCallback(listener)
        pageChangeListener = listener
        registeredPager = viewPager

        val config = indicator.indicatorConfig
        config.selectedColor = Color.WHITE
        config.normalColor = Color.parseColor("#747474")
        config.normalWidth = SizeUtils.dp2px(4f).toFloat()
        config.selectedWidth = SizeUtils.dp2px(4f).toFloat()
        config.pageSize = bannerDataList.size
        indicator.onPageSelected(0)

        // The interval is read as seconds: "5" gives 5000 ms, while "0" or "abc" keeps the current
        // value.
        intervalMillis = ((item.banner?.interval?.toIntOrNull() ?: 0) * 1000L).takeIf { it > 0 } ?: intervalMillis
        // Start near the middle of the virtual range, aligned to the first banner
        val startPosition = if (currentPosition < 0) {
            // With 4 banners, 1073741823 % 4 = 3, so the start is 1073741820, whose remainder by 4
            // is 0, the first banner. A recorded position is reused instead, so rebinding keeps
            // the page shown.
            Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % size
        } else {
            currentPosition
        }
        viewPager.setCurrentItem(startPosition, false)
    }

    override fun getItemType(): Int {
        return PostItemType.BANNER.ordinal
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        handler?.removeCallbacks(autoScrollTask)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (autoPlay) {
            handler?.postDelayed(autoScrollTask, intervalMillis)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (autoPlay) {
            handler?.postDelayed(autoScrollTask, intervalMillis)
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        handler?.removeCallbacks(autoScrollTask)
    }

    private fun scrollToNext() {
        if (fragment.isVisible) {
            // Wraps to 0 after the adapter's last item. There is no repost here: the resulting
            // page change reposts the task when autoPlay is on.
            viewPager.setCurrentItem((viewPager.currentItem + 1) % viewPager.adapter?.itemCount!!)
        } else {
            // While the fragment is hidden but still added, check again after another interval;
            // once it is removed, the loop ends.
            if (fragment.isAdded) {
                postAutoScroll()
            }
        }
    }
    private fun postAutoScroll() {
        handler?.postDelayed(autoScrollTask, intervalMillis)
    }


    class PageChangeListener(private val item: OperateItem, private val provider: SubBannerProvider, private val bannerDataList: List<BannerData>): ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (item.banner?.autoPlay == true) {
                // Remove before posting so each selection, manual or automatic, restarts the
                // countdown with a single pending task.
                provider.handler?.removeCallbacks(provider.autoScrollTask)
                provider.handler?.postDelayed(provider.autoScrollTask, provider.intervalMillis)
            }
            provider.currentPosition = position
            // Maps the pager position to a banner index, for example 1073741821 % 4 = 1.
            provider.indicator.onPageSelected(position % bannerDataList.size)
        }
    }
}
