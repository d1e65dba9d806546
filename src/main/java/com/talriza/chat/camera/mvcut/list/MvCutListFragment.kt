/*
 * Shows a two-column, paged grid of MV items fetched through MvCutViewModel, with pull-to-refresh,
 * load-more, an error or empty placeholder, and click and exposure reporting. Every request goes
 * through loadData, which sets isLoading. The LiveData observer clears isLoading, merges the page
 * into mvList, advances page and runs any refresh that was deferred while a request was busy. Page
 * 1 replaces the list and later pages append to it, so page must be set back to 1 before any full
 * reload. Scrolling fills exposureList with start and end times, and trackPageView sends those as
 * events when page views can't be reported.
 */
package com.talriza.chat.camera.mvcut.list

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.NetworkUtils
import com.tn.lib.view.DefaultView
import com.talriza.chat.R
import com.talriza.chat.net.R as BaseNetResR
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.mvcut.Failure
import com.talriza.chat.camera.mvcut.MvCutSuccess
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity
import com.talriza.chat.camera.mvcut.vm.MvCutViewModel
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.data.bean.MvListBean
import com.talriza.chat.exposure.ExposureCallback
import com.talriza.chat.exposure.ExposureScrollListener
import com.talriza.chat.glide.BitmapLogHelper
import com.talriza.chat.ui.customview.afrecyclerview.AfLoadingMoreFooter
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.ui.customview.afrecyclerview.AfRefreshHeader
import adapter.GridSpacingDecoration
import app.util2.AndroidUtils
import app.util2.ClickGuard
import com.tn.incentives.hide
import com.tn.incentives.show
import widget.showEmptyState
import widget.showNetworkError

class MvCutListFragment : BaseFragment() {

    private lateinit var defaultView: DefaultView
    private val viewModel by viewModels<MvCutViewModel>()
    /**
     * Passed to MvCutListAdapter and changed only by the observer, which calls
     * notifyDataSetChanged after each change.
     */
    private val mvList: ArrayList<MvDetailInfo> = ArrayList()
    private lateinit var adapter: MvCutListAdapter
    /**
     * Next page to request. It starts at 1, goes back to 1 for any full reload, and goes up by one
     * after each result with code 0, even an empty one.
     */
    private var page = 1
    private lateinit var recyclerView: AfRecyclerView
    private val networkListener = NetworkChangeListener()
    private val clickUtil = ClickGuard(lifecycle)
    private var exposureHelper: ExposureScrollListener? = null
    /**
     * Items seen during the current visit, with their exposure times. reportExposure creates it on
     * first use and reportAndClearExposure empties it.
     */
    private var exposureList: MutableList<MvDetailInfo>? = null
    private var mComeFrom: String? = null
    /**
     * True from loadData until the observer receives a result, and while true it blocks a second
     * request.
     */
    private var isLoading = false
    /**
     * Set when a refresh is asked for during a request, so the observer calls refresh once that
     * request ends.
     */
    private var refreshPending = false
    /**
     * Last result handled. A MvCutSuccess that is the same object is skipped, for example when
     * LiveData delivers it again to a new view.
     */
    private var lastListResult: Any? = null

    override fun getClsName(): String {
        return MvCutListFragment::class.java.simpleName
    }

    companion object {
        fun newInstance(): MvCutListFragment {
            val args = Bundle()
            val fragment = MvCutListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    inner class NetworkChangeListener : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onConnected(networkType: NetworkUtils.NetworkType?) {
            // Reloads only when nothing is shown, so a returning connection doesn't reset a list
            // the user is already paging through.
            if (mvList.isNotEmpty()) return
            page = 1
            loadData(page)
        }

        override fun onDisconnected() {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_movie_list, container, false)
        defaultView = view.findViewById(R.id.default_view)
        // Retrying from the error view starts over at page 1.
        defaultView.showNetworkError(resources.getString(2131886421)) {
            page = 1
            loadData(page)
        }
        mComeFrom = "FROM_MV_LIST"
        setComeFrom(mComeFrom!!, ComeFrom.MOVIE_SHOW_CLICK_MS)

        adapter = MvCutListAdapter(requireContext(), mvList){_, item->
            if (!clickUtil.isRapidClickView(this@MvCutListFragment.view)) {
                // Clicks inside ClickGuard's rapid-click window are skipped. Otherwise the cover
                // event is logged before the preview opens.
                reportCoverEvent(item)
                MvCutPreviewActivity.start(requireContext(), item, mComeFrom, null, logComeFrom())
            }
        }
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                AndroidUtils.dpToPxInt(
                    context, 4
                ), 2
            )
        )
        // Shows the refresh header at once for the first load, which onViewCreated starts.
        recyclerView.showRefreshingView()
        recyclerView.setLoadMoreEnabled(true)
        recyclerView.setRefreshEnabled(true)
        recyclerView.adapter = adapter
        recyclerView.setLoadingListener(object : AfRecyclerView.LoadingListener {
            override fun onRefresh() {
                refresh()
            }

            override fun onLoadMore() {
                // Requests the page number the last result left in page. loadData drops the call
                // if a request is still running.
                loadData(page)
            }
        })
        // Must come after recyclerView is set above, because setupExposure attaches its scroll
        // listener to it.
        setupExposure()
        NetworkUtils.registerNetworkStatusChangedListener(networkListener)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onCreateView, so onConnected stops firing once this view
        // is gone.
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A request still running from an earlier view leaves isLoading true, so the reload waits
        // for that result instead.
        if (isLoading) {
            refreshPending = true
        } else {
            page = 1
            loadData(page)
        }
        viewModel.mvListLiveData.observe(viewLifecycleOwner) { result ->
            if (result is MvCutSuccess<*> && result === lastListResult) return@observe
            // Any handled result ends the request, stops both the refresh and load-more spinners
            // and hides the placeholder before deciding what to show.
            lastListResult = result
            isLoading = false
            completeLoading()
            defaultView.hide()
            when {
                result is Failure -> {
                    // When items are already shown, a failure only shows a toast. The full error
                    // view is shown only for an empty list.
                    if (mvList.isNotEmpty()) {
                        showToastRes(BaseNetResR.string.base_network_unavailable)
                    } else {
                        defaultView.show()
                    }
                }

                result is MvCutSuccess<*> -> {
                    (result.value as MvListBean?)?.let { resultValue ->
                        if (resultValue.code == 0) {
                            // Results with a nonzero code change nothing here and don't advance
                            // page.
                            val dataList = resultValue.data?.data_list
                            val hasNext = resultValue.data?.isHas_next
                            // An empty page shows the empty state on a first load and otherwise
                            // ends paging.
                            if (dataList == null || dataList.isEmpty()) {
                                if (mvList.isEmpty()) {
                                    defaultView.showEmptyState()
                                    defaultView.show()
                                } else {
                                    showNoMore()
                                }
                            } else {
                                // Page 1 means a refresh or first load, so old items are dropped.
                                // For example, with 20 items shown, a refresh that returns 10
                                // leaves 10.
                                if (page == 1) {
                                    mvList.clear()
                                }
                                mvList.addAll(dataList)

                                adapter.notifyDataSetChanged()
                                if (mvList.isEmpty()) {
                                    defaultView.showEmptyState()
                                    defaultView.show()
                                }
                                // Only an explicit false ends paging; a null hasNext leaves
                                // load-more on.
                                if (hasNext == false) {
                                    showNoMore()
                                }

                            }
                            // Advances after empty and non-empty pages alike. For example, a
                            // successful page 1 makes the next load-more request page 2.
                            page++
                        }
                    }
                }
            }
            // Runs after isLoading was cleared above, so refresh goes ahead instead of deferring
            // again.
            if (refreshPending) {
                refreshPending = false
                refresh()
            }
        }
    }

    fun setComeFrom(comeFrom: String, comeFrom2: ComeFrom?) {
        mComeFrom = comeFrom
        // comeFrom2 must not be null, because the !! throws if it is.
        setLogComeFrom(comeFrom2!!)
    }

    override fun shouldTrackPv(): Boolean {
        return false
    }

    override fun trackPageView() {
        super.trackPageView()
        // When page views can't be reported, the collected exposures are sent as events. Otherwise
        // the visible items are checked again.
        if (!canReportPv()) {
            reportAndClearExposure()
        } else {
            if (recyclerView != null && exposureHelper != null && adapter != null) {
                exposureHelper?.checkExposure(recyclerView)
            }
        }
    }

    private fun getCoverUrl(mvInfo: MvDetailInfo): String? {
        // Prefers android_image_url and falls back to picture_url. Returns null when both are null
        // or empty.
        return if (!TextUtils.isEmpty(mvInfo.android_image_url)) mvInfo.android_image_url
        else if (!TextUtils.isEmpty(mvInfo.picture_url)) mvInfo.picture_url
        else null
    }

    private fun setupExposure() {
        // Batched exposures go to reportExposure, and the per-item callback does nothing.
        exposureHelper = ExposureScrollListener(
            0.6f,
            object : ExposureCallback {
                override fun onExposed(positions: List<Int>, views: List<View?>) {
                    reportExposure(positions, views)
                }

                override fun onItemExposed(position: Int, view: View) {
                }
            },
            true
        )
        recyclerView.addOnScrollListener(exposureHelper!!)
    }

    private fun reportExposure(
        positions: List<Int>?,
        views: List<View?>?
    ) {
        if (adapter == null || positions == null || views == null) {
            return
        }

        val mvDetailInfos = ArrayList<MvDetailInfo>()
        positions.forEachIndexed { index, position ->
            val view = views[index]
            // The header and footer rows of AfRecyclerView are not data items, so they are
            // skipped.
            if (view is AfRefreshHeader || view is AfLoadingMoreFooter) {
                return@forEachIndexed
            }

            val item = adapter.dataList[position]
            // A position reported twice in one batch adds its item only once.
            if (!mvDetailInfos.contains(item)) {
                mvDetailInfos.add(item)
            }
        }

        if (exposureList == null) {
            exposureList = ArrayList()
        }

        exposureList?.apply {
            // Restart the items still visible, close the ones that left the screen
            forEach { mvInfo ->
                if (mvDetailInfos.contains(mvInfo)) {
                    mvInfo.exposureStartTime = System.currentTimeMillis()
                    mvInfo.exposureEndTime = 0
                } else {
                    // Keeps the first time the item left the screen, so later passes don't move
                    // that time forward.
                    if (mvInfo.exposureEndTime == 0L) {
                        mvInfo.exposureEndTime = System.currentTimeMillis()
                    }
                }
            }
            // Every item in this batch gets a fresh start time, and new ones are added to
            // exposureList once.
            mvDetailInfos.forEach { mvInfo ->
                mvInfo.exposureStartTime = System.currentTimeMillis()
                mvInfo.exposureEndTime = 0
                if (!contains(mvInfo)) {
                    add(mvInfo)
                }
            }
        }
    }

    private fun reportCoverEvent(mvInfo: MvDetailInfo) {
        // Uses cover.jpg when BitmapLogHelper reports the cover URL as loaded, and default.jpg
        // otherwise.
        val cover =
            if (BitmapLogHelper.isLoaded(getCoverUrl(mvInfo))) "cover.jpg" else "default.jpg"
        val event =
            StatisticsManager.getInstance().createEventForType(100311)
        event.item_id = mvInfo.mv_id
        event.extra_1 = cover
        event.rec_id = mvInfo.rec_id
        event.alg = mvInfo.alg
        event.extra_2 = "0"
        StatisticsManager.getInstance().sendOrQueue(event, false)
    }

    private fun reportAndClearExposure() {
        exposureList?.apply {
            if (size > 0) {
                forEach { mvInfo ->
                    if (mvInfo.exposureEndTime == 0L) {
                        // Items still on screen at send time get their end time now.
                        mvInfo.exposureEndTime = System.currentTimeMillis()
                    }
                    // bitmapShowTime must be above 1000, and the exposure must start or end after
                    // it. For example, shown at 5000 with an exposure from 4000 to 9000 gives
                    // cover.jpg, while an end of 4500 gives default.jpg.
                    val cover = if ((mvInfo.bitmapShowTime > 1000L) && (mvInfo.exposureEndTime > mvInfo.bitmapShowTime || mvInfo.exposureStartTime > mvInfo.bitmapShowTime)
                    ) "cover.jpg" else "default.jpg"
                    val event =
                        StatisticsManager.getInstance()
                            .createEventForType(100310)
                    event.item_id = mvInfo.mv_id
                    event.extra_1 = cover
                    event.rec_id = mvInfo.rec_id
                    event.alg = mvInfo.alg
                    event.extra_2 = "0"
                    StatisticsManager.getInstance().sendOrQueue(event, false)
                }
                // Clearing means the next visit starts with a fresh list.
                clear()
            }
        }
    }

    private fun refresh() {
        // showNoMore turns load-more off, so a refresh has to turn it back on along with
        // resetting the page. A refresh asked for while a request is in flight runs once
        // that result has arrived.
        if (isLoading) {
            refreshPending = true
            return
        }
        page = 1
        recyclerView.setLoadMoreEnabled(true)
        recyclerView.setNoMore(false)
        loadData(page)
    }

    private fun loadData(page: Int) {
        // This one guard covers every caller, so a second request while one is running is dropped,
        // not queued.
        if (isLoading) return
        isLoading = true
        viewModel.fetchMvCutList(page)
    }

    private fun showNoMore() {
        recyclerView.setNoMoreConent(true)
        recyclerView.setNoMore(true)
        // Load-more stays off until refresh turns it back on.
        recyclerView.setLoadMoreEnabled(false)
    }

    /**
     * Both spinners are stopped because a result can answer either a refresh or a load-more.
     */
    private fun completeLoading() {
        recyclerView.completeRefresh()
        recyclerView.completeLoadMore()
    }
}
