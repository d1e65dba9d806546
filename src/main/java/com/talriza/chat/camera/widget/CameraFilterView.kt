/*
 * Shows a horizontal, center-snapping strip of camera filters, keeps the selected filter in sync
 * with an activity-scoped FilterViewModel, and records which filters were seen on screen. The host
 * calls show() to build the list once and select a filter by id. Scrolling and view-model status
 * updates then go through selectFilter, which either hands the item to the view model or, when it
 * has a path, reports it to the IndexedItemListener. Exposure checks start on open() and
 * onResume(), collect visible items into filterList, and onPause() and close() send them as one
 * statistics event.
 */
package com.talriza.chat.camera.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view2.ViewSlideAnimations
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.camera.recorder.filter.protocol.FilterViewModel
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.exposure.ExposureScrollListener
import app.editor2.EffectInfo
import app.editor2.ItemClickListener
import app.editor2.SpaceItemDecoration
import effect.EffectItem
import app.camera.effects.FilterItemAdapter
import json.JsonUtils
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import app.util2.ToastUtils2

class CameraFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ItemClickListener {

    /**
     * Latest list from localFilterListData; show() and onSelectedFilterChanged look up item
     * indices by id in it, so it must be in the same order as the adapter's items.
     */
    private var filters: List<EffectItem>? = null
    private val titleView by lazy {
        findViewById<TextView>(R.id.filter_title)
    }
    private val mListView by lazy {
        findViewById<AdsorptionCenterRecyclerView>(R.id.filter_list)
    }
    private var adapter: FilterItemAdapter? = null
    private var listener: IndexedItemListener? = null
    /**
     * Used both as the item decoration spacing and as the spacing given to the list's init.
     */
    private val itemSpacing: Int
    private val startOffset: Int
    /**
     * Set true on the first show() or the first progress callback and never reset in this class;
     * openAnim does nothing while it is false.
     */
    private var open = false
    /**
     * Shared by closeAnim (animating this view) and openAnim (animating the list), so a running
     * animation of either kind makes the other cancel it and jump to the end state.
     */
    private var isAnim = false
    private var exposureScrollListener: ExposureScrollListener? = null
    /**
     * Items seen during exposure checks since the last report, each held once.
     */
    private var filterList: java.util.ArrayList<EffectItem>? = null
    private var viewModel: FilterViewModel? = null;

    /**
     * observeViewModel runs before inflation and before the adapter exists, so any LiveData value
     * delivered right away only stores filters; adapter calls are skipped while it is null.
     */
    init {
        observeViewModel()
        inflateLayout()
        itemSpacing = context.resources.getDimensionPixelSize(R.dimen.dp_72)
        startOffset = context.resources.getDimensionPixelOffset(R.dimen.dp_35)
    }

    /**
     * Declared after the init block, so it is initialized only after init has run; keeping one
     * instance lets showTitle cancel a pending hide.
     */
    private val hide = Runnable { hideTitle() }

    /**
     * Only views with a positive id count, and the contains check keeps each item once per report.
     */
    private fun recordExposure(index: Int, view: View?) {
        if (view != null && view.id > 0) {
            val item = adapter?.getItem(index)
            item?.also {
                if (filterList == null) {
                    filterList = java.util.ArrayList()
                }
                filterList?.also { list ->
                    if (!list.contains(it)) {
                        list.add(it)
                    }
                }
            }
        }
    }

    /**
     * Runs one exposure pass while this view is visible; if nothing is recorded yet it queues
     * another pass with index one lower, so index acts as a retry budget. Starting at 100, passes
     * run with 100, 99 and so on down to 1, at most 100 posts, and the chain stops early once
     * filterList has an item or the view is not visible.
     */
    private fun checkExposure(index: Int) {
        if (visibility != View.VISIBLE) return
        exposureScrollListener?.checkExposure(mListView)
        if (filterList.isNullOrEmpty()) {
            scheduleExposureCheck(index - 1)
        }
    }

    /**
     * Pushes the adapter's current selection back to the view model; a null selection is passed
     * through as is.
     */
    private fun notifySelectedFilter() {
        val selectedItem = adapter?.selectedItem
        viewModel?.selectFilter(selectedItem)
    }

    /**
     * Only an AppCompatActivity context gets a view model; otherwise viewModel stays null and
     * every viewModel call in this class is skipped.
     */
    private fun observeViewModel() {
        if (context is AppCompatActivity) {
            viewModel = ViewModelProvider(context as AppCompatActivity)[FilterViewModel::class.java]
            viewModel?.also {
                // Called from init, filters is still null here, so a local load is requested.
                if (filters.isNullOrEmpty()) {
                    it.loadLocalFilters()
                }
                it.localFilterListData?.observe(context as AppCompatActivity) {
                    onFiltersChanged(it)
                }
                it.selectedFilterData?.observe(context as AppCompatActivity) {
                    onSelectedFilterChanged(context as AppCompatActivity, it)
                }
                it.filterListData?.observe(context as AppCompatActivity) {
                    onEffectListChanged(it)
                }
            }
        }
    }

    private fun onFiltersChanged(filters: List<EffectItem>?) {
        this.filters = filters
        this.adapter?.setItems(filters)
        this.adapter?.notifyDataSetChanged()
    }

    private fun onEffectListChanged(list: List<*>?) {
        notifySelectedFilter()
    }

    /**
     * Finds the first filter with the updated item's id, refreshes that row, and acts only if it
     * is the adapter's current selection.
     */
    private fun onSelectedFilterChanged(context: AppCompatActivity, effectItem: EffectItem) {
        this.filters?.apply {
            for ((index, item) in this.withIndex()) {
                if (item.id == effectItem.id) {
                    this@CameraFilterView.adapter?. let {
                        it.refreshItem(index, item)
                        it.selectedItem?. let { selectedItem ->
                            if (selectedItem.id == item.id) {
                                // Status 3 reapplies the selection through selectFilter; status 5
                                // with no network shows a toast; any other status only refreshes
                                // the row.
                                if (effectItem.status == 3) {
                                    selectFilter(selectedItem, index)
                                } else {
                                    if (effectItem.status == 5) {
                                        if (!NetworkUtils2.isNetworkAvailable(context)) {
                                            ToastUtils2.getInstance().show(context.lifecycle, context, context.getString(R.string.loging_network_error))
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Stops after the first id match, so duplicate ids later in the list are not
                    // refreshed.
                    return
                }
            }
        }
    }

    fun getFilter(position: Int): EffectItem? {
        return adapter?.getItemAt(position)
    }

    /**
     * Re-sends the current selection so the view model can act on it once the network is back.
     */
    fun onConnectivityAvailable() {
        notifySelectedFilter()
    }

    private fun reportExposure() {
        // filterList is cleared after sending, so each call (onPause, close) sends only what was
        // recorded since the previous call.
        val selectedData = filterList
        if (!selectedData.isNullOrEmpty()) {
            // Each recorded item becomes an entry with its id as a string and its type.
            val list: java.util.ArrayList<CameraEffectTypeId> = ArrayList()
            for (effectItem in selectedData) {
                val cameraEffect = CameraEffectTypeId()
                cameraEffect.item_id = effectItem.id.toString()
                cameraEffect.item_type = effectItem.type
                list.add(cameraEffect)
            }
            // Filter exposure statistics event
            val event: Event1Min = StatisticsManager.getInstance()
                .createEventForType(100200)
            // The whole batch goes out as one event whose extra is the JSON array of entries.
            event.extra = JsonUtils.toJson(list)
            StatisticsManager.getInstance().sendOrQueue(event, false)
            selectedData.clear()
        }
    }

    private fun showTitle() {
        // Each call cancels the pending hide and restarts the one-second timer; two calls half a
        // second apart hide the title at 1.5 seconds.
        titleView.visibility = View.VISIBLE
        titleView.removeCallbacks(hide)
        titleView.postDelayed(hide, 1000)
    }

    private fun hideTitle() {
        // INVISIBLE keeps the title's layout space, so the list does not shift when it hides.
        titleView.visibility = View.INVISIBLE
    }

    /**
     * An index of 0 or less ends the chain; post runs the check after the list's pending work on
     * the main thread.
     */
    private fun scheduleExposureCheck(index: Int) {
        if (index <= 0) return
        mListView.post {
            checkExposure(index)
        }
    }

    private fun onExposureVisible(position: Int, view: View?) {
        recordExposure(position, view)
    }

    private fun inflateLayout() {
        View.inflate(context, R.layout.camera_filter_view, this)
    }

    /**
     * Items with an empty path are only marked selected and passed to the view model; items with a
     * path also show their type as the title and are reported to the listener.
     */
    private fun selectFilter(item: EffectItem, index: Int) {
        val adapter = adapter ?: return

        if (TextUtils.isEmpty(item.path)) {
            adapter.setSelectedItem(index, item)
            viewModel?.selectFilter(item)
        } else {
            adapter.setSelectedItem(index, item)
            titleView.text = item.type
            showTitle()
            listener?.onItemSelected(index, item)
        }
    }

    /**
     * Reached from the list's progress callback; returns quietly when the adapter is missing or
     * has no item at index.
     */
    private fun onItemSelected(index: Int) {
        val item = this.adapter?.getItemAt(index) ?: return
        selectFilter(item, index)
    }

    /**
     * Sends pending exposure data before cancelling the view model's downloads.
     */
    fun close() {
        reportExposure()
        viewModel?.cancelDownloads()
    }

    /**
     * Only centers the clicked item with a smooth scroll and consumes the click; it does not
     * select anything itself.
     */
    override fun onItemClick(effectInfo: EffectInfo?, index: Int): Boolean {
        scrollToPosition(index, Int.MIN_VALUE)
        return true
    }

    fun onResume() {
        // Starts the exposure retry chain with a budget of 100 passes.
        scheduleExposureCheck(100)
    }

    fun onPause() {
        reportExposure()
    }

    fun open() {
        scheduleExposureCheck(100)
    }

    private fun scrollToPosition(position: Int, mode: Int, smooth: Boolean = true) {
        mListView.scrollPositionToCenter(position, null, mode, smooth)
    }

    /**
     * Sets up the list on the first call, then centers, opens and selects the filter whose id
     * matches filter, falling back to index 0.
     */
    fun show(filter: Int, listener: IndexedItemListener?) {
        val listView = mListView ?: return
        viewModel?.also {
            val effects = it.localFilters
            if (!effects.isNullOrEmpty()) {
                // Only splits when local filters are already loaded.
                it.splitFilters()
            }
        }
        if (this.listener != listener) {
            this.listener = listener
        }
        // One-time setup: layout manager, adapter, decoration, snapping init and exposure listener
        // are added only while adapter is null, so repeat calls do not stack decorations or
        // listeners.
        if (adapter == null) {
            listView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            var decorationSpacing = 0
            val ctx = context
            if (ctx is AppCompatActivity) {
                // Half the gap between real and usable screen width pads each end; a real width of
                // 1080 and a usable width of 1000 give 40 on each side.
                val diff = AndroidUtils.getRealScreenWidth(ctx) - AndroidUtils.getScreenWidth(ctx)
                if (diff > 0) decorationSpacing = diff / 2
            }

            adapter = FilterItemAdapter(context).also {
                // Seeded with the view model's current value; later lists arrive through
                // onFiltersChanged.
                it.setItems(viewModel?.localFilterListData?.value)
                it.setItemClickListener(this)
                listView.adapter = it
            }
            listView.addItemDecoration(SpaceItemDecoration(itemSpacing, decorationSpacing, decorationSpacing))
            listView.init(startOffset, itemSpacing, object : ProgressListener {
                // The first progress opens the strip if show() has not, then every progress
                // selects the item at that position.
                override fun onProgress(progress: Int) {
                    if (!open) {
                        open = true
                        openAnim()
                    }
                    onItemSelected(progress)
                }
            })
            if (exposureScrollListener == null) {
                // The 1.0f argument is passed as the exposure threshold; each reported position
                // goes to recordExposure.
                exposureScrollListener = ExposureScrollListener(1.0f) { position, view ->
                    onExposureVisible(position, view)
                }.also {
                    listView.addOnScrollListener(it)
                }
            }
        }

        var index = 0
        this.filters?. let {
            // The loop does not break, so with duplicate ids the last match wins.
            for ((i, item) in it.withIndex()) {
                if (item.id == filter) {
                    index = i
                }
            }
        }

        // Jumps without smooth scrolling, using mode 1 rather than the Int.MIN_VALUE used for
        // clicks.
        scrollToPosition(index, 1, false)
        if (!open) {
            open = true
            openAnim()
        }
        // Selects directly rather than through selectFilter, so the listener is not called here.
        adapter?.getItemAt(index)?. also {
            adapter?.setSelectedItem(index, it)
            titleView.text = it.type
            viewModel?.selectFilter(it)
            showTitle()
        }
    }

    /**
     * An animation already running is cut short and the view hidden at once; otherwise a visible
     * view slides out to the right over 100 ms and becomes GONE at the end.
     */
    fun closeAnim() {
        if (isAnim) {
            clearAnimation()
            visibility = GONE
        } else {
            if (visibility == VISIBLE) {
                ViewSlideAnimations.slideOutToRight(this, 100, DecelerateInterpolator(), object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        isAnim = false
                        visibility = GONE
                    }

                    override fun onAnimationStart(animation: Animation?) {
                        isAnim = true
                    }
                })
            }
        }
    }

    /**
     * Slides the list in from the right over 500 ms and shows the title when done; if an animation
     * is running, the list is shown at once instead.
     */
    fun openAnim() {
        if (!open) return
        if (isAnim) {
            mListView.clearAnimation()
            mListView.visibility = VISIBLE
        } else {
            ViewSlideAnimations.slideInFromRight(mListView, 500,
                    DecelerateInterpolator(), object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    isAnim = true
                    mListView.visibility = VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    isAnim = false
                    showTitle()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }
}
