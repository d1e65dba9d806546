/*
 * Shows the MV cuts already stored on the device as a two-column grid and times how long each card
 * stays on screen. MvCutViewModel.fetchLocalMvCutList fills localMvCutList, and each emission
 * replaces mvInfos, which the adapter reads. ExposureScrollListener reports the visible positions
 * to updateExposure, which stamps start and end times on the entries held in exposureInfos. When
 * trackPageView finds the page can't report, reportExposureEnd sends one 100310 event per tracked
 * entry and clears the list. A tap on a card sends a 100311 event and opens MvCutPreviewActivity.
 */
package com.talriza.chat.camera.mvcut.list

import adapter.GridSpacingDecoration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.util2.AndroidUtils
import com.tn.lib.view.DefaultView
import com.talriza.chat.R
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity
import com.talriza.chat.camera.mvcut.vm.MvCutViewModel
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.exposure.ExposureCallback
import com.talriza.chat.exposure.ExposureScrollListener
import com.talriza.chat.glide.BitmapLogHelper
import com.talriza.chat.ui.customview.afrecyclerview.AfLoadingMoreFooter
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.ui.customview.afrecyclerview.AfRefreshHeader
import com.tn.incentives.hide
import com.tn.incentives.show
import widget.showEmptyState

class MvCutDownloadFragment : BaseFragment() {
    private val viewModel: MvCutViewModel by viewModels()

    private lateinit var defaultView: DefaultView
    private lateinit var afRecyclerView: AfRecyclerView
    /**
     * The same list instance is handed to MvCutListAdapter. It is refilled in place, so the
     * adapter always reads the current data.
     */
    private val mvInfos: MutableList<MvDetailInfo> = ArrayList()
    private lateinit var adapter: MvCutListAdapter
    private var exposureTracker: ExposureScrollListener? = null
    /**
     * Entries that have been seen since the last end report. The list is created on the first
     * exposure callback and cleared by reportExposureEnd.
     */
    private var exposureInfos: MutableList<MvDetailInfo>? = null
    // 入口来源
    private var comeFrom: String? = null

    /**
     * comeFromEnum must be non-null, because the !! throws a NullPointerException before the enum
     * reaches setLogComeFrom.
     */
    fun setComeFrom(comeFrom: String,comeFromEnum: ComeFrom?) {
        this.comeFrom = comeFrom
        setLogComeFrom(comeFromEnum!!)
    }

    companion object {
        /**
         * The arguments bundle is empty, and nothing in this class reads it.
         */
        fun createInstance(): MvCutDownloadFragment {
            val arg = Bundle()
            val f = MvCutDownloadFragment()
            f.arguments = arg
            return f
        }
    }

    override fun getClsName(): String {
        return MvCutDownloadFragment::class.java.simpleName
    }

    /**
     * First it gathers the distinct items that are visible now. Header and footer views are
     * skipped, and positions[i] indexes adapter.dataList directly. Tracked items that are still
     * visible get a new start time and an end of 0. Tracked items that have gone off screen keep
     * their first end time, because it is only set while it is 0.
     */
    private fun updateExposure(positions: List<Int>?, views: List<View>?) {
        if (adapter == null || positions == null || views == null) {
            return
        }
        val count: Int = positions.size
        val exposure: MutableList<MvDetailInfo> = ArrayList()
        for (i in 0 until count) {
            val child: View? = views[i]
            if ((child !is AfRefreshHeader) && (child !is AfLoadingMoreFooter)) {
                val info: MvDetailInfo = adapter!!.dataList[positions[i]]
                if (!exposure.contains(info)) {
                    exposure.add(info)
                }
            }
        }
        if (exposureInfos == null) {
            exposureInfos = ArrayList()
        }
        exposureInfos?.run {
            for (info in this) {
                if (exposure.contains(info)) {
                    info.exposureStartTime = System.currentTimeMillis()
                    info.exposureEndTime = 0
                } else {
                    if (info.exposureEndTime == 0L) {
                        info.exposureEndTime = System.currentTimeMillis()
                    }
                }
            }

            // Every visible item is stamped with a fresh start time and an open end, and appended
            // only if it isn't tracked yet. An item that scrolls away and comes back therefore
            // keeps one entry, with its start time reset.
            for (info in exposure) {
                info.exposureStartTime = System.currentTimeMillis()
                info.exposureEndTime = 0L
                if (!this.contains(info)) {
                    this.add(info)
                }
            }


        }
    }

    /**
     * The cover URL is android_image_url if it is non-empty, then picture_url, and otherwise null.
     */
    private fun getCoverUrl(mvInfo: MvDetailInfo): String? {
        var coverUrl: String? = null
        if (!TextUtils.isEmpty(mvInfo.android_image_url)) {
            coverUrl = mvInfo.android_image_url
        } else if (!TextUtils.isEmpty(mvInfo.picture_url)) {
            coverUrl = mvInfo.picture_url
        }
        return coverUrl
    }

    private fun initExposureTracker() {
        // The 0.6f fraction and the true flag go to ExposureScrollListener as given. Only
        // onExposed is used, with the batched positions and views.
        exposureTracker = ExposureScrollListener(0.6f, object : ExposureCallback {
            override fun onExposed(positions: List<Int>, views: List<View>) {
                updateExposure(positions, views)
            }

            override fun onItemExposed(position: Int, view: View) {

            }
        }, true)
        exposureTracker?.run {
            // This must run after afRecyclerView is assigned in onCreateView, or the lateinit
            // access throws.
            afRecyclerView.addOnScrollListener(this)
        }
    }

    private fun reportItemClick(info: MvDetailInfo) {
        // extra_1 is "cover.jpg" only when BitmapLogHelper says the cover URL has loaded, and
        // "default.jpg" otherwise. A null cover URL is passed through unchanged.
        val loaded: Boolean = BitmapLogHelper.isLoaded(getCoverUrl(info))
        val defaultImg: String = if (loaded) "cover.jpg" else "default.jpg"
        val event = StatisticsManager.getInstance()
            .createEventForType(100311)
            .apply {
                this.item_id = info.mv_id
                this.extra_1 = defaultImg
                this.rec_id = info.rec_id
                this.alg = info.alg
                this.extra_2 = "1"
            }
        StatisticsManager.getInstance().sendOrQueue(event, false)
    }

    private fun reportExposureEnd() {
        // Nothing is sent when no item has been exposed since the last report.
        if (exposureInfos == null || exposureInfos?.size == 0) {
            return
        }
        exposureInfos?.run {
            for (info in this) {
                if (info.exposureEndTime == 0L) {
                    // Items still on screen are closed at the current time, so each event has an
                    // end time.
                    info.exposureEndTime = System.currentTimeMillis()
                }
                val showTime: Long = info.bitmapShowTime
                var defaultImg = "default.jpg"
                // Example: bitmapShowTime 5000, start 4000 and end 6000 give "cover.jpg", because
                // 6000 > 5000. A showTime of 1000 or less always gives "default.jpg".
                if (showTime > 1000 && (info.exposureEndTime > showTime || info.exposureStartTime > showTime)) {
                    defaultImg = "cover.jpg"
                }
                val event = StatisticsManager.getInstance()
                    .createEventForType(100310)
                    .apply {
                        this.item_id = info.mv_id
                        this.extra_1 = defaultImg
                        this.rec_id = info.rec_id
                        this.alg = info.alg
                        this.extra_2 = "1"
                    }
                StatisticsManager.getInstance().sendOrQueue(event, false)
            }
            // Clearing means the next visible period starts with a fresh set of entries.
            this.clear()
        }
    }

    override fun shouldTrackPv(): Boolean {
        return false
    }

    /**
     * When the page can report, the tracker rechecks the items already on screen. When it can't,
     * the open exposures are closed and sent.
     */
    override fun trackPageView() {
        super.trackPageView()
        if (canReportPv()) {
            if (afRecyclerView != null && exposureTracker != null && adapter != null) {
                exposureTracker?.run {
                    checkExposure(afRecyclerView)
                }
            }
        } else {
            reportExposureEnd()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_local_mv_cut_list, container, false)
        defaultView = view.findViewById(R.id.default_view)
        // setComeFrom on the next line assigns the same value again and also sets the log source
        // that is passed to the preview screen.
        comeFrom = "FROM_MV_LIST"
        setComeFrom("FROM_MV_LIST", ComeFrom.MOVIE_SHOW_CLICK_MS)
        // The adapter has to exist before it is attached to the recycler view below.
        adapter = MvCutListAdapter(requireContext(), mvInfos) { _, info ->
            reportItemClick(info)
            MvCutPreviewActivity.start(requireContext(),
                info,
                comeFrom,
                null,
                logComeFrom())
        }

        afRecyclerView = view.findViewById(R.id.recycler_view)
        afRecyclerView.layoutManager = GridLayoutManager(context, 2)
        val margin: Int = AndroidUtils.dpToPxInt(context, 4)
        afRecyclerView.addItemDecoration(GridSpacingDecoration(margin, 2))
        // The refreshing indicator stays visible until the first list emission calls stopRefresh.
        afRecyclerView.showRefreshingView()
        afRecyclerView.setLoadMoreEnabled(false)
        afRecyclerView.setRefreshEnabled(true)
        afRecyclerView.adapter = adapter
        initExposureTracker()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch is started before the observer is registered. Whatever value localMvCutList
        // holds when observing begins is still delivered to the observer.
        viewModel.fetchLocalMvCutList()
        viewModel.localMvCutList.observe(viewLifecycleOwner) {
            defaultView.hide()
            stopRefresh()
            if (it.isEmpty()) {
                // For an empty list, the grid is left as it is and the empty state is shown in
                // defaultView instead.
                defaultView.showEmptyState()
                defaultView.show()
            } else {
                // Load-more is turned off, so no further pages are requested.
                afRecyclerView.setNoMoreConent(true)
                afRecyclerView.setNoMore(true)
                afRecyclerView.setLoadMoreEnabled(false)
            }
            // Each emission replaces the contents of mvInfos.
            mvInfos?.let { infos ->
                infos.clear()
                infos.addAll(it)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Pull-to-refresh is disabled after the first result, so the list can't be refreshed again
     * from this screen.
     */
    private fun stopRefresh() {
        afRecyclerView.completeRefresh()
        afRecyclerView.setRefreshEnabled(false)
    }
}
