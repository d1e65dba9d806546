/*
 * Shows one duet category tab as a two-column staggered grid backed by DuetListViewModel, with
 * pull-to-refresh, paging, an empty/error view and exposure statistics. newInstance packs the tab,
 * position and source into arguments, which onCreate reads back; onCreateView then finds the list,
 * attaches LiveData observers and builds the adapter through updateList. Every result,
 * loading-state and error callback is dropped unless its category id matches this tab's
 * category_id, so results for other categories are ignored. Visible items reach updateExposure
 * through an ExposureScrollListener, collect start/end times in exposureList, and are sent and
 * cleared by reportExposure.
 */
package com.talriza.chat.camera.duetlist.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tn.lib.view.DefaultView
import com.talriza.chat.ui.customview.afrecyclerview.AfLoadingMoreFooter
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.ui.customview.afrecyclerview.AfRefreshHeader
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.net.NetworkTypeUtils
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity
import com.talriza.chat.camera.recorder.bean.DuetInfo
import com.talriza.chat.collect.activity.InvestDetailActivity
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.exposure.ExposureCallback
import com.talriza.chat.exposure.ExposureScrollListener
import com.talriza.chat.glide.BitmapLogHelper
import com.talriza.chat.net.response.duet.DuetListBean
import com.talriza.chat.net.response.duet.DuetTabBean
import com.talriza.chat.ui.activity.home.StaggeredGridItemDecoration
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.OnErrorBean
import com.talriza.chat.utils.CommonUtils
import app.base.page.ComeFromTracker
import cn.BaseDataAdapter
import app.util2.AndroidUtils
import app.util2.ClickGuard
import adapter.DuetAdapter
import app.mv.DuetListViewModel
import app.mv.ViewModelOwner
import common.objectinfo.ObjectInfo

class DuetDetailListFragment : BaseFragment(),
    BaseDataAdapter.OnItemClickListener,
    AfRecyclerView.LoadingListener {

    /**
     * Filled from the view model's tutorialUrl and copied to the application-wide channelName by
     * setSourceTag.
     */
    private var sourceTag: String? = null
    private var recyclerView: AfRecyclerView? = null
    /**
     * Lazily created and bound to the fragment lifecycle; onItemClick uses it to drop rapid
     * repeated taps.
     */
    private val clickGuard by lazy { ClickGuard(lifecycle) }
    private var adapter: DuetAdapter? = null
    private var exposureHelper: ExposureScrollListener? = null
    /**
     * Items seen on screen, each carrying its own exposure start/end timestamps; updateExposure
     * adds and stamps entries, reportExposure sends and clears them.
     */
    private val exposureList: ArrayList<DuetInfo> by lazy {
        ArrayList<DuetInfo>()
    }
    private var viewModel: DuetListViewModel? = null
    private var comeFrom: String? = null
    /**
     * Only ever set to true, in handleListResult, once any list result has been handled;
     * trackPageView then stops requesting the first page automatically.
     */
    private var isRequestData = false
    /**
     * True between startRefresh and stopRefresh, which are driven by the loadingState LiveData.
     */
    private var isRefreshing = false
    private var tabInfo: DuetTabBean? = null
    /**
     * Tab index from arguments; index 0 gets a delayed first request in trackPageView.
     */
    private var position: Int = 0

    /**
     * Bound to loadMoreResult in initViewModel and appends; refreshResultObserver below is bound
     * to refreshResult and replaces the list.
     */
    private val loadResultObserver = Observer<DuetListBean?> { handleUpdateLoadResponse(it) }
    private val refreshObserver = Observer<ObjectInfo?> { handleRefreshResponse(it) }
    private val refreshResultObserver = Observer<DuetListBean?> { handleLoadResponse(it) }
    private val errorResultObserver = Observer<ObjectInfo?> { handleRefreshError(it) }
    /**
     * Retry events pass through retryOrQueue, which forwards only those for this tab's category.
     */
    private val loopRetryObserver = Observer<LoopRetryBean?> { retryOrQueue(it) }

    override fun getClsName(): String {
        return "DuetDetailListFragment"
    }

    override fun shouldTrackPv(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            position = bundle.getInt("position")
            comeFrom = bundle.getString("from")
            val serializable = bundle.getSerializable("tab")
            if (serializable is DuetTabBean) {
                tabInfo = serializable
            }
        }
        // At this point recyclerView is still null, so updateList returns at once; the adapter is
        // really built in onCreateView.
        updateList(null, false)
    }

    /**
     * After base page tracking, and only when canReportPv allows it, schedules an exposure check
     * and loads the first page if the list is empty, nothing is refreshing and no result has been
     * handled yet.
     */
    override fun trackPageView() {
        super.trackPageView()
        if (!canReportPv()) {
            return
        }
        scheduleExposure()
        if (!isRefreshing && adapter != null && adapter?.itemCount == 0 && !isRequestData) {
            // The first tab waits 300 ms and re-checks the same conditions, since a refresh or
            // result may arrive in between; the return skips the immediate request. Without a list
            // view, the request runs at once.
            if (position == 0) {
                recyclerView?.let {
                    it.postDelayed(Runnable {
                        if (!isRefreshing && adapter != null && adapter?.itemCount == 0 && !isRequestData) {
                            requestData()
                        }
                    }, 300)
                    return
                }
            }
            requestData()
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Unlike trackPageView, this requests the first page every time the fragment becomes
        // visible, whatever the list holds.
        requestData()
    }

    /**
     * loadingState reuses ObjectInfo: hasNext is read as whether loading is under way and position
     * as the category id.
     */
    private fun handleRefreshResponse(result: ObjectInfo?) {
        if (null == result) {
            return
        }
        handleRefreshResult(result.hasNext, result.position)
    }

    private fun handleRefreshResult(hasNext: Boolean, categoryId: Int) {
        if (tabInfo?.category_id != categoryId) {
            return
        }
        if (hasNext) {
            startRefresh()
        } else {
            stopRefresh()
        }
    }

    /**
     * Error events carry an OnErrorBean in data, the category id in position and the error source
     * in code, which onError compares with ONLOAD.
     */
    private fun handleRefreshError(error: ObjectInfo?) {
        if (null == error) {
            return
        }
        val errorBean = error.data
        if (errorBean is OnErrorBean) {
            onError(errorBean, error.position, error.code)
        }
    }

    private fun handleLoadResponse(data: DuetListBean?) {
        if (null == data) {
            return
        }
        val categoryId = data.categoryId
        if (categoryId != tabInfo?.category_id) {
            return
        }
        val hasNext = data.hasNext
        // toMutableList gives a new list, so later appends to the adapter data do not touch the
        // bean's list.
        val dataList: MutableList<DuetInfo>? = data.list?.toMutableList()
        handleListResult(hasNext, dataList, false)
    }

    private fun handleUpdateLoadResponse(data: DuetListBean?) {
        if (null == data) {
            return
        }
        val categoryId = data.categoryId
        if (categoryId != tabInfo?.category_id) {
            return
        }
        val hasNext = data.hasNext
        val dataList: MutableList<DuetInfo>? = data.list?.toMutableList()
        handleListResult(hasNext, dataList, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initViewModel must run after initView, because it attaches observers only when
        // recyclerView is set.
        val rootView = View.inflate(context, R.layout.fragment_new_start_order, null)
        initView(rootView)
        initViewModel()
        // The first call with recyclerView present creates the adapter with an empty list and
        // configures the grid.
        updateList(null, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // loadMoreResult is observed with observeForever, so it must be removed here by hand; the
        // view-lifecycle observers are removed as well.
        viewModel?.run {
            loadingState.removeObserver(refreshObserver)
            refreshResult.removeObserver(refreshResultObserver)
            loadMoreResult.removeObserver(loadResultObserver)
            errorResult.removeObserver(errorResultObserver)
            loopRetryData.removeObserver(loopRetryObserver)
        }
        // Clearing the adapter makes the next onCreateView build a new adapter and grid setup.
        recyclerView = null
        adapter = null
    }

    private fun initView(rootView: View) {
        recyclerView = rootView.findViewById(R.id.recyclerview)
    }

    private fun initViewModel() {
        // The view model is fetched once and kept across view recreation.
        if (null == viewModel) {
            viewModel = DuetListViewModel.getInstance(ViewModelOwner.getInstance())
        }
        if (null == recyclerView) {
            return
        }
        viewModel?.run {
            loadingState.observe(viewLifecycleOwner, refreshObserver)
            refreshResult.observe(viewLifecycleOwner, refreshResultObserver)
            // Unlike the other observers, this one is not tied to viewLifecycleOwner and receives
            // updates until onDestroyView removes it.
            loadMoreResult.observeForever(loadResultObserver)
            errorResult.observe(viewLifecycleOwner, errorResultObserver)
            loopRetryData.observe(viewLifecycleOwner, loopRetryObserver)
            tutorialUrl.observe(viewLifecycleOwner, {
                setSourceTag(it)
            })
        }
    }

    private fun setSourceTag(tag: String?) {
        sourceTag = tag
        VshowApplication.getInstance().channelName = sourceTag
    }

    /**
     * Creates and configures the adapter on first use; after that it either appends data (append
     * true) or replaces it. Returns early when recyclerView is null, that is before onCreateView
     * or after onDestroyView.
     */
    private fun updateList(data: MutableList<DuetInfo>?, append: Boolean) {
        if (null == recyclerView) {
            return
        }
        val newData = data ?: ArrayList()
        if (null == adapter) {
            // The flag is true for category 0, the same test onItemClick uses to decide whether to
            // fill a missing category title.
            adapter = DuetAdapter(context, tabInfo?.category_id == 0)
            adapter!!.setData(newData)
            adapter!!.setItemClickListener(this@DuetDetailListFragment)
            val spanCount = 2
            val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
            recyclerView?.run {
                addItemDecoration(StaggeredGridItemDecoration(context, 5))
                // Item change animations are switched off.
                itemAnimator = null
                setLayoutManager(layoutManager)
                setLoadingListener(this@DuetDetailListFragment)
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val lastPositions = IntArray(spanCount)
                        // lastPositions is filled with each column's first visible position,
                        // despite its name.
                        layoutManager.findFirstVisibleItemPositions(lastPositions)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // re-layout the spans once the grid is back at its first item
                            for (i in 0 until spanCount) {
                                if (lastPositions[i] == 1) {
                                    layoutManager.invalidateSpanAssignments()
                                    return
                                }
                            }
                        }
                    }
                })
                // Pull-to-refresh is enabled only when the grid starts empty; the empty view stays
                // off until an error or an empty replacement turns it on.
                if (newData.isEmpty()) {
                    setRefreshEnabled(true)
                    setEmptyViewEnabled(false)
                } else {
                    setRefreshEnabled(false)
                    setEmptyViewEnabled(false)
                }
                // Inside run, a bare adapter means the RecyclerView's own property, so the
                // fragment's adapter has to be named through the qualified this.
                adapter = this@DuetDetailListFragment.adapter
            }
            // The exposure listener is added only here, once per adapter, so it is not stacked on
            // later updates.
            initExposure()
        } else {
            if (append) {
                (adapter!!.data as MutableList<DuetInfo>).addAll(newData)
                adapter!!.refresh()
            } else {
                // Replacing with an empty list enables pull-to-refresh and shows the no-content
                // view before the adapter is redrawn.
                adapter!!.setData(newData)
                if (newData.isEmpty()) {
                    recyclerView?.setRefreshEnabled(true)
                    showEmptyView()
                }
                adapter!!.refresh()
            }
        }
        // Runs after every update; scheduleExposure does nothing while the adapter is empty.
        scheduleExposure()
    }

    /**
     * Looks up the tapped item by its adapter position; cover views start playback, while the duet
     * label and title open the detail page.
     */
    override fun onItemClick(itemView: View?, pos: Int) {
        if (clickGuard.isFastClick(itemView)) {
            return
        }
        val list: List<DuetInfo>? = adapter?.data as? List<DuetInfo>
        val item = list?.get(pos)
        when (itemView?.id) {
            R.id.cover, R.id.cover_show_iv, R.id.video_show_cover -> {
                val category = tabInfo?.category_id ?: 0
                val dispalyPic: String? =
                    item?.duet_hottest_video_detail?.popular_picture_url
                // Event 100071 records "cover.jpg" if BitmapLogHelper reports the cover picture as
                // loaded, otherwise "default.jpg", plus the category id as text.
                StatisticsManager.reportSimpleItem(
                    100071, if (BitmapLogHelper.isLoaded(dispalyPic)
                    ) "cover.jpg" else "default.jpg", "$category"
                )
                // For categories other than 0, a missing duet_category_title on the item is set to
                // the tab title before playback, which changes the shared list item itself.
                val isPopulerType = tabInfo?.category_id == 0
                if (!isPopulerType && TextUtils.isEmpty(item?.duet_category_title)) {
                    item?.duet_category_title = tabInfo?.title
                }
                playVideo(item)
            }
            R.id.cover_duet_tv -> {
                openDetailPage(item)
            }
            com.talriza.chat.net.R.id.tv_title -> {
                openDetailPage(item)
            }
        }
    }

    /**
     * Copies the list item's fields into an AfDuetInfo for the detail screen, with music_url left
     * null; a null item opens nothing.
     */
    private fun openDetailPage(item: DuetInfo?) {
        if (null != item) {
            val mine = AfDuetInfo()
            mine.duetVideoid = item.duet_video_id
            mine.music_url = null
            mine.music_id = item.duet_music_id
            mine.duet_cover_url = item.duet_popular_picture_url
            mine.duet_title = item.duet_title
            mine.duet_info = item.duet_desc
            mine.view_num = item.duet_view_num
            mine.video_status = item.duet_video_status
            mine.user_id = item.duet_user_id
            mine.video_url = item.duet_video_url
            mine.join_num = item.duet_join_num
            InvestDetailActivity.openDuetDetail(context, mine)
        }
    }

    private fun playVideo(item: DuetInfo?) {
        VideoPlayActivity.startDuet(lifecycle, context, item, comeFrom, tabInfo, logComeFrom())
    }

    /**
     * Pull-to-refresh and the error view's retry button both end up here and reload the first
     * page.
     */
    override fun onRefresh() {
        requestData()
    }

    /**
     * Clears any default view and shows the refreshing header while the view model reports
     * loading.
     */
    private fun startRefresh() {
        isRefreshing = true
        recyclerView?.run {
            setRefreshEnabled(true)
            clearDefaultView()
            showRefreshingView()
        }
        adapter?.refresh()
    }

    private fun stopRefresh() {
        isRefreshing = false
        recyclerView?.run {
            completeRefresh()
            // Pull-to-refresh is turned off again when loading ends; only an empty list turns it
            // back on.
            setRefreshEnabled(false)
        }
    }

    /**
     * Paging stays enabled only when the server reports more and this page had items. For example,
     * hasNext true with a null list gives size 0, so load is false and setNoMore(true) ends
     * paging.
     */
    private fun handleListResult(hasNext: Boolean, dataList: MutableList<DuetInfo>?, append: Boolean) {
        val load = hasNext && dataList?.size ?: 0 > 0
        // This is set even for an empty page, so trackPageView will not request again after an
        // empty response.
        isRequestData = true
        updateList(dataList, append)
        recyclerView?.run {
            setLoadMoreEnabled(load)
            completeLoadMore()
            setNoMore(!load)
        }
    }

    override fun onLoadMore() {
        // The next page comes back through loadMoreResult and is appended by
        // handleUpdateLoadResponse.
        tabInfo?.let { viewModel?.loadNextPage(it) }
    }

    /**
     * First-page errors (ONLOAD) turn on the empty view and give handleLoadResult a view with a
     * retry action; any other source only closes the load-more footer.
     */
    private fun onError(errorObject: OnErrorBean, categoryId: Int, onErrorSource: Int) {
        if (categoryId != tabInfo?.category_id) {
            return
        }
        if (onErrorSource == ONLOAD) {
            recyclerView?.setEmptyViewEnabled(true)
            handleLoadResult(
                recyclerView!!,
                adapter!!,
                errorObject.code,
                errorObject.msg,
                createDefaultView(
                    DefaultView.DefaultViewStyle.STYLE_NO_BTN,
                    R.drawable.status_no_data,
                    getString(R.string.no_internet),
                    getString(R.string.launch_duet_prompt),
                    getString(R.string.retry_connect)
                )
            )
        } else {
            completeLoadMore()
        }
    }

    private fun requestData() {
        // Nothing is requested when the fragment was created without a tab.
        tabInfo?.let { viewModel?.refreshFirstPage(it) }
    }

    /**
     * Builds a full-size status view placed at the top centre with 50 dp top padding and 20 dp
     * side padding on the description. The tip button gets a handler only when tipText is
     * non-empty: it reports an event, then opens settings if the network type is "none", otherwise
     * reloads.
     */
    private fun createDefaultView(
        style: DefaultView.DefaultViewStyle,
        defaultImgId: Int,
        title: String?,
        desc: String?,
        tipText: String?
    ): View {
        val defaultView = DefaultView(requireContext())
        defaultView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        defaultView.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        defaultView.setPadding(
            0,
            AndroidUtils.dpToPxInt(context, 50),
            0,
            0
        )
        defaultView.setTitleText(title)
        defaultView.style = style
        defaultView.setDescText(desc)
        val tv = defaultView.findViewById<TextView>(com.talriza.chat.net.R.id.tv_desc)
        tv.setPadding(AndroidUtils.dpToPxInt(context, 20), 0, AndroidUtils.dpToPxInt(context, 20), 0)
        defaultView.setTipOperationText(tipText)
        defaultView.setDefaultImage(defaultImgId)
        if (!TextUtils.isEmpty(tipText)) {
            defaultView.setTipOperationClickListener(View.OnClickListener {
                StatisticsManager.reportSimpleLaunch(100081)
                val netInfo = NetworkTypeUtils.getNetworkType(context)
                if (TextUtils.equals(netInfo, "none")) {
                    CommonUtils.openSettings(context)
                } else {
                    onRefresh()
                }
            })
        }
        return defaultView
    }

    /**
     * Title and tip are empty, so this no-content view has no retry handler.
     */
    private fun showEmptyView() {
        recyclerView!!.setDefaultView(
            createDefaultView(
                DefaultView.DefaultViewStyle.STYLE_IMAGE_DES,
                R.drawable.error_no_dubs,
                "",
                getString(R.string.no_content), ""
            )
        )
        recyclerView!!.setEmptyViewEnabled(true)
    }

    private fun completeLoadMore() {
        recyclerView?.completeLoadMore()
    }

    /**
     * Passes to the base class only retry events of type 71 whose Int payload equals this tab's
     * category id.
     */
    override fun retryOrQueue(loopRetry: LoopRetryBean?) {
        if (loopRetry != null && 71 == loopRetry.type && loopRetry.retry && loopRetry.any is Int) {
            if (loopRetry.any == tabInfo?.category_id) {
                super.retryOrQueue(loopRetry)
            }
        }
    }

    /**
     * Retries paging when the adapter already has items, otherwise reloads the first page; only
     * events whose payload matches this category are handled.
     */
    override fun retryRequest(loopRetry: LoopRetryBean?) {
        if (loopRetry != null && loopRetry.retry && loopRetry.any is Int) {
            if (loopRetry.any == tabInfo?.category_id) {
                if (adapter?.itemCount ?: 0 > 0) {
                    onLoadMore()
                } else {
                    requestData()
                }
            }
        }
    }

    private fun initExposure() {
        exposureHelper = ExposureScrollListener(
            0.6f, object : ExposureCallback {
                // The per-item callback is left empty; only the batch callback is used.
                override fun onItemExposed(position: Int, itemView: View) {
                }

                override fun onExposed(exposedPositions: List<Int>, exposedViews: List<View>) {
                    updateExposure(exposedPositions, exposedViews)
                }
            }, true
        )
        recyclerView!!.addOnScrollListener(exposureHelper!!)
    }

    /**
     * Set when a check is posted and cleared only by reportExposure, so no further check is
     * scheduled until a report has run.
     */
    private var exposurePending = false

    private fun scheduleExposure() {
        if (exposurePending || adapter?.itemCount ?: 0 <= 0) return
        recyclerView?.let {
            exposurePending = true
            // The check runs 700 ms later against whatever list view the fragment holds by then.
            it.postDelayed({ exposureHelper?.checkExposure(recyclerView) }, 700)
        }
    }

    /**
     * Entries still open get their end time set to now. A cover counts as shown when
     * bitmapShowTime is above 1000 and either the end or the start time is after it: for example
     * bitmapShowTime 5000, start 4000, end 6000 gives "cover.jpg", while bitmapShowTime 0 gives
     * "default.jpg". One event is sent per entry, then the list is cleared.
     */
    @Synchronized
    fun reportExposure() {
        exposurePending = false
        if (exposureList.size > 0) {
            for (item in exposureList) {
                if (item.exposureEndTime == 0L) {
                    item.exposureEndTime = System.currentTimeMillis()
                }
                val coverShowTimeStamp: Long = item.bitmapShowTime
                val withCover = coverShowTimeStamp > 1000 && (item.exposureEndTime > coverShowTimeStamp || item.exposureStartTime > coverShowTimeStamp)
                val duetVideoId = item.duet_video_id
                StatisticsManager.reportWithTagString(
                    100158,
                    if (withCover) "cover.jpg" else "default.jpg",
                    null,
                    "${item.duet_category_id}",
                    false,
                    duetVideoId
                )
            }
            exposureList.clear()
        }
    }

    /**
     * Positions and views come as parallel lists. Header and footer views are skipped, and an item
     * counts only if its view tag string equals its duet_video_id; duplicates within one callback
     * are added once.
     */
    private fun updateExposure(exposeVideos: List<Int>?, exposeVideoViews: List<View>?) {
        if (null == adapter || null == exposeVideos || null == exposeVideoViews) {
            return
        }
        val exposeVideosSize = exposeVideos.size
        val exposureVideos = ArrayList<DuetInfo>()
        for (i in 0 until exposeVideosSize) {
            val exposeView = exposeVideoViews[i]
            if (exposeView is AfRefreshHeader || exposeView is AfLoadingMoreFooter) {
                continue
            }
            val exposeItem = adapter?.getItem(exposeVideos[i])
            if (null == exposeItem) {
                continue
            }
            val viewTag = exposeView.tag
            if (viewTag != null) {
                val tag = viewTag.toString()
                if (exposeItem.duet_video_id != null && TextUtils.equals(
                        tag,
                        exposeItem.duet_video_id
                    ) && !exposureVideos.contains(exposeItem)
                ) {
                    exposureVideos.add(exposeItem)
                }
            }
        }
        val exposureListLocal = exposureList
        // Entries still on screen restart their start time; entries that left the screen get an
        // end time, but only the first time.
        for (item in exposureListLocal) {
            if (exposureVideos.contains(item)) {
                item.exposureStartTime = System.currentTimeMillis()
                item.exposureEndTime = 0L
            } else {
                if (item.exposureEndTime == 0L) {
                    item.exposureEndTime = System.currentTimeMillis()
                }
            }
        }
        // Every visible item gets a new start time and an open end time, and is added to
        // exposureList if it is not already there.
        for (item in exposureVideos) {
            item.exposureStartTime = System.currentTimeMillis()
            item.exposureEndTime = 0L
            if (!exposureListLocal.contains(item)) {
                exposureListLocal.add(item)
            }
        }
    }

    /**
     * Every 500 ms, while the fragment is attached, runs an exposure check and tries again only if
     * exposureList is still empty, lowering delay each time. For example, delay 2 allows at most
     * three checks (2, 1, 0); the call with -1 returns at once.
     */
    fun exposeDelayed(delay: Int) {
        if (delay < 0) return
        recyclerView?.postDelayed({
            if (!isAdded) return@postDelayed
            exposureHelper?.let {
                recyclerView?.let { it1 ->
                    it.checkExposure(it1)
                    if (exposureList.isEmpty()) exposeDelayed(delay - 1)
                }
            }
        }, 500)
    }


    companion object {
        /**
         * Error source code that onError treats as a first-page load failure.
         */
        const val ONLOAD =
            1
        /**
         * Writes the argument keys that onCreate reads; the tab and from keys are left out when
         * null, so those fields stay null. ComeFromTracker also adds the logging source to the
         * same bundle.
         */
        fun newInstance(tabInfo: DuetTabBean?, position: Int, comeFrom:String?,logComeFrom: ComeFrom): DuetDetailListFragment {
            val fragment =
                DuetDetailListFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            if (null != tabInfo) {
                bundle.putSerializable("tab", tabInfo)
            }
            if (null != comeFrom) {
                bundle.putString("from", comeFrom)
            }
            ComeFromTracker.addComeFromToBundle(bundle, logComeFrom)
            fragment.arguments = bundle
            return fragment
        }
    }
}
