/*
 * Shows cached content in five fixed groups, each with its own sub items, lets the user check
 * items, and hands the selection to a shared CacheCleanViewModel for deletion. The view model's
 * five item lists are routed by fixed index into the adapter through updateGroup, and its
 * cleanDone value drives the loading overlay. The select-all box, the group boxes and the sub-item
 * boxes each cascade their state up or down and then recompute the checked total shown on the
 * delete button. Two ignore flags swallow the one callback that follows a state change made by
 * this code.
 */
package com.talriza.chat.me.setting.settings.cache.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tn.lib.view.LoadingAnimView
import com.tn.lib.view.ToolBar
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.DialogListener
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.me.setting.settings.cache.ui.main.adapter.CacheClickListener
import com.talriza.chat.me.setting.settings.cache.ui.main.adapter.CacheExpandableAdapter
import com.talriza.chat.me.setting.settings.cache.ui.main.adapter.GroupInfo
import com.talriza.chat.me.setting.settings.cache.ui.main.adapter.SubInfo
import com.talriza.chat.net.R as NetR

/**
 * Receives check and click events from CacheExpandableAdapter through CacheClickListener, and
 * clicks on select_layout and tv_clear through View.OnClickListener.
 */
class CacheDetailFragment : BaseFragment(),
    CacheClickListener, View.OnClickListener {

    companion object {

        fun newInstance() = CacheDetailFragment()
    }

    override fun getPageId(): Int {
        return 112
    }

    override fun getClsName(): String {
        return "VsSpaceDetailFragment"
    }

    private var mTooBar: ToolBar? = null
    private var mSelectAllCb: AppCompatCheckBox? = null
    private var mSummaryTv: TextView? = null
    private var mList: RecyclerView? = null
    private var mDelBtn: TextView? = null
    private var mLoadingStub: ViewStub? = null
    private var mLodingView: LoadingAnimView? = null
    private var mLoadingMask: View? = null

    private var viewModel: CacheCleanViewModel? = null
    /**
     * Set just before this code calls setChecked on a group; the next onGroupChecked call clears
     * it and returns early.
     */
    private var ignoreGroupCheckChangedListener: Boolean = false // 仅在内部改变父项状态, 不回调父项监听事件
    /**
     * Only set when the checkbox state will actually change, because an unchanged setChecked
     * raises no callback and the flag would then swallow the user's next real toggle.
     */
    private var ignoreSelectAllCheckChangedListener: Boolean = false

    /**
     * Null emissions are ignored. The index each observer passes must match the group order built
     * in createDefaultItems.
     */
    private val group0Observer = Observer<List<SubInfo>?> {
        it ?: return@Observer
        setGroup0Items(it)
    }
    private val group1Observer = Observer<List<SubInfo>?> {
        it ?: return@Observer
        setGroup1Items(it)
    }
    private val group2Observer = Observer<List<SubInfo>?> {
        it ?: return@Observer
        setGroup2Items(it)
    }
    private val group3Observer = Observer<List<SubInfo>?> {
        it ?: return@Observer
        setGroup3Items(it)
    }
    private val group4Observer = Observer<List<SubInfo>?> {
        it ?: return@Observer
        setGroup4Items(it)
    }

    /**
     * True shows the overlay; false clears every selection and hides the overlay.
     */
    private val loadingObserver = Observer<Boolean?> {
        it ?: return@Observer
        applyLoadingState(it)
    }

    private var itemAdapter: CacheExpandableAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131558979, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        setupToolbarAndList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With an activity attached, the view model is shared with other fragments of that
        // activity; otherwise it is scoped to this fragment.
        val owner: ViewModelStoreOwner = activity ?: this
        viewModel = ViewModelProvider(owner).get(CacheCleanViewModel::class.java)

        viewModel?.also { vm ->
            vm.videoItems.observe(viewLifecycleOwner, group0Observer)
            vm.stickerItems.observe(viewLifecycleOwner, group1Observer)
            vm.musicItems.observe(viewLifecycleOwner, group2Observer)
            vm.effectItems.observe(viewLifecycleOwner, group3Observer)
            vm.makeupItems.observe(viewLifecycleOwner, group4Observer)
            vm.cleanDone.observe(viewLifecycleOwner, loadingObserver)

            // Runs after every observer is attached, so the refreshed lists reach the adapter
            // through the observers above.
            vm.refreshInBackground()
        }
    }

    private fun setGroup0Items(newItems: List<SubInfo>) {
        updateGroup(0, newItems)
    }

    private fun setGroup1Items(newItems: List<SubInfo>) {
        updateGroup(1, newItems)
    }

    private fun setGroup2Items(newItems: List<SubInfo>) {
        updateGroup(2, newItems)
    }

    private fun setGroup3Items(newItems: List<SubInfo>) {
        updateGroup(3, newItems)
    }

    private fun setGroup4Items(newItems: List<SubInfo>) {
        updateGroup(4, newItems)
    }

    private fun setAllChecked(checked: Boolean) {

        // The group count is fixed at five. Null sub-item lists are skipped through the safe
        // calls.
        for (i in 0 until 5) {
            itemAdapter?.getGroups()?.get(i)?.setChecked(checked)
            itemAdapter?.getSubItems()?.get(i)?.run {
                forEach {
                    it.setChecked(checked)
                }
            }
        }

        refreshList()
        refreshTotalSize()
    }

    private fun updateGroup(idx: Int, newItems: List<SubInfo>) {
        // Stores the sum of the new items as the group size and its formatted text as the
        // description; for example, sizes 300 and 700 give a size of 1000.
        ensureAdapter().getGroups()?.get(idx)?.run {
            setSize(sumGroupSize(newItems))
            setDesc(VsSpaceManager.getInstance().formatSize(getSize()))
        }
        (ensureAdapter().getSubItems() as? HashMap<Int, List<SubInfo>?>)?.run {
            this[idx] = newItems
            ensureAdapter().setSubItems(this)
        }
    }

    private fun syncSelectAllState() {
        var allChecked = true
        // With no groups, allChecked stays true.
        itemAdapter?.getGroups()?.forEach {
            if (!it.getChecked()) {
                allChecked = false
            }
        }

        if (mSelectAllCb?.isChecked != allChecked) {
            ignoreSelectAllCheckChangedListener = true
            mSelectAllCb?.isChecked = allChecked
        }

    }

    private fun refreshTotalSize() {
        // Counts only checked sub items, in all groups.
        val size = sumSelectedSize(itemAdapter?.getSubItems())
        updateDeleteButton(size)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList() {
        // Posting defers the notify to the view's message queue, so it runs after the current
        // callback has returned.
        mList?.post { itemAdapter?.notifyDataSetChanged() }
    }

    private fun bindViews(root: View) {
        mTooBar = root.findViewById(R.id.toolbar)
        mSelectAllCb = root.findViewById(R.id.sel_all)
        mSummaryTv = root.findViewById(R.id.select_msg)
        mList = root.findViewById(R.id.list)
        mDelBtn = root.findViewById(R.id.tv_clear)
        mLoadingStub = root.findViewById(R.id.del_progressbar)

        // A programmatic change consumes the flag once; a user change cascades to every group and
        // sub item.
        mSelectAllCb?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (ignoreSelectAllCheckChangedListener) {
                ignoreSelectAllCheckChangedListener = false
            } else {
                setAllChecked(isChecked)
            }
        }

        // A tap anywhere on the row toggles the box, the same as tapping the box itself.
        root.findViewById<View>(R.id.select_layout)?.setOnClickListener(this)

        mDelBtn?.setOnClickListener(this)
    }

    private fun toggleSelectAll() {
        val isChecked = !(mSelectAllCb?.isChecked ?: false)
        // The change fires the listener set up in bindViews, which does the actual cascade.
        mSelectAllCb?.setChecked(isChecked)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_layout -> toggleSelectAll()
            R.id.tv_clear -> showDeleteConfirm()
        }
    }

    private fun showDeleteConfirm() {
        AlertDialogBuilder.Builder()
            .setMessage(getString(R.string.space_del_dialog_msg))
            .setPositiveText(getString(R.string.yes))
            .setNegativeText(getString(NetR.string.no))
            .setTitle(getString(R.string.me_alert))
            .setListener(object : DialogListener {
                override fun onConfirm() {
                    // Passes the whole sub-item map, checked and unchecked items alike. What gets
                    // removed is decided inside cleanItems.
                    viewModel?.cleanItems(itemAdapter?.getSubItems())
                }

                override fun onCancel() {}
            })
            .build()
            .showDialog(activity, "del_space")
    }

    private fun setupToolbarAndList() {
        mTooBar?.run {
            setTitleText(2131886448)
            setIvBackOnClickListener(::onBackClicked)
        }

        // Starts at zero, so the button stays disabled until something is checked.
        updateDeleteButton(0)

        mList?.apply {
            adapter = ensureAdapter()
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    private fun onBackClicked(view: View) {
        // With no activity attached, back pops this fragment from its manager instead.
        if (activity != null) {
            activity?.onBackPressed()
        } else if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun applyLoadingState(loading: Boolean) {
        if (loading) {
            showLoading()
        } else {
            // 处理加载完成后的逻辑
            // cancel select all items
            if (mSelectAllCb?.isChecked == false) {
                // The box is already unchecked, so setting it again would raise no callback; the
                // cascade is called directly instead.
                setAllChecked(false)//取消全选
            } else {
                // Unchecking fires the listener, which calls setAllChecked(false).
                mSelectAllCb?.isChecked = false
            }
            hideLoading()
        }
    }

    private fun showLoading() {
        // The stub is inflated only once; later calls reuse the views found here.
        if (mLodingView == null) {
            mLoadingMask = mLoadingStub?.inflate()
            // A focusable, clickable mask takes the touches meant for the list underneath while
            // deletion runs.
            mLoadingMask?.isFocusable = true
            mLoadingMask?.isClickable = true
            mLodingView = view?.findViewById(NetR.id.base_img_loading)
        }
        mLodingView?.run {
            // A second show while the overlay is visible does nothing, so the animation is not
            // restarted.
            if (visibility == View.VISIBLE) {
                return
            } else {
                visibility = View.VISIBLE
                mLoadingMask?.visibility = View.VISIBLE
            }

            bringToFront()
            playAnimation()
        }
    }

    private fun hideLoading() {
        mLodingView?.run {
            // Hides the loader and the mask together.
            if (visibility != View.GONE) {
                visibility = View.GONE
                mLoadingMask?.visibility = View.GONE
                clearAnimation()
            }
        }
    }

    override fun onSubChecked(isChecked: Boolean, itemInfo: SubInfo?) {
        itemInfo?.setChecked(isChecked)
        // The total is recomputed before the group lookup, so it updates even when that lookup
        // gives null and the method returns.
        refreshTotalSize()
        val groupPos = itemAdapter?.getGroupPosition(itemInfo) ?: return
        var isAllChecked = true
        // return@forEach only moves on to the next element, so every item is still visited. For
        // example, three checked subs give true, and one unchecked sub gives false.
        itemAdapter?.getSubItems()?.get(groupPos)?.forEach {
            if (!it.getChecked()) {
                isAllChecked = false
                return@forEach
            }
        }
        itemAdapter?.getGroups()?.also { groups ->
            groups[groupPos]?.run {
                // The group is touched only when its state must change, and the flag is set first
                // so the callback that follows is swallowed.
                if (getChecked() != isAllChecked) {
                    ignoreGroupCheckChangedListener = true
                    setChecked(isAllChecked)
                    refreshList()
                    syncSelectAllState()
                }
            }
        }
    }

    override fun onGroupChecked(isChecked: Boolean, itemInfo: GroupInfo?) {
        // 代码主动调用了setChecked也会进入这里，屏蔽掉
        if (ignoreGroupCheckChangedListener) {
            ignoreGroupCheckChangedListener = false
            return
        }

        val groupPos =
            indexOfGroup(itemInfo)
        // The index guard keeps the lookups below within the five fixed groups.
        if (groupPos == -1 || groupPos >= 5) {
            return
        }

        itemAdapter?.getGroups()?.get(groupPos)?.run {
            setChecked(isChecked)
        }
        // Every sub item follows the group's new state. The select-all box and the total are then
        // brought in line.
        itemAdapter?.getSubItems()?.get(groupPos)?.forEach {
            it.setChecked(isChecked)
        }
        refreshList()
        syncSelectAllState()
        refreshTotalSize()
    }

    override fun onGroupClick(view: View, itemInfo: GroupInfo?) {
        val groupPos =
            indexOfGroup(itemInfo)
        if (groupPos == -1 || groupPos >= 5) {
            return
        }
        when (view.id) {
            // Only the expansion control toggles the group; clicks from other views are ignored.
            R.id.expansion_click -> {
                itemAdapter?.getGroups()?.get(groupPos)?.run {
                    setExpanded(!isExpanded())
                }
                refreshList()
            }
        }
    }

    // Returns the last visited index when the item is not found.
    private fun indexOfGroup(item: GroupInfo?): Int {
        // With five groups and no match, the loop ends with index 4. The result is -1 only when
        // there are no groups.
        var index = -1
        itemAdapter?.getGroups()?.forEach { groupInfo ->
            index++
            if (groupInfo == item) {
                return index
            }
        }
        return index
    }

    private fun ensureAdapter(): CacheExpandableAdapter {
        // The adapter is created once and cached; every later call returns the same one.
        itemAdapter?.also { return it }
        val created = CacheExpandableAdapter(
            createDefaultItems(),
            createEmptyGroups(),
            this
        ).also {
            itemAdapter = it
        }
        return created
    }

    /**
     * List order fixes the group indexes used by the observers and setAllChecked. The fourth
     * argument is true for the first four groups and false for the last.
     */
    private fun createDefaultItems(): MutableList<GroupInfo> {
        val defaultSize = VsSpaceManager.getInstance().formatSize(0L)
        val result = mutableListOf<GroupInfo>()
        result.add(0, GroupInfo(getString(2131887474), defaultSize, 0L, true))
        result.add(1, GroupInfo(getString(2131887472), defaultSize, 0L, true))
        result.add(2, GroupInfo(getString(2131887471), defaultSize, 0L, true))
        result.add(3, GroupInfo(getString(2131887470), defaultSize, 0L, true))
        result.add(4, GroupInfo(getString(2131887473), defaultSize, 0L, false))
        return result
    }

    /**
     * A null entry means no items have arrived for that group yet.
     */
    private fun createEmptyGroups(): MutableMap<Int, List<SubInfo>?> {
        return mutableMapOf(
            0 to null,
            1 to null,
            2 to null,
            3 to null,
            4 to null
        )
    }

    private fun updateDeleteButton(size: Long) {
        // Appends the formatted size in parentheses to the button label.
        val tip = getString(2131886408) +
                " (" + VsSpaceManager.getInstance().formatSize(size) + ")"
        mDelBtn?.text = tip
        // A size of 0 disables the button; any positive size enables it.
        mDelBtn?.isEnabled = size > 0L
    }

    private fun sumGroupSize(items: List<SubInfo>?): Long {
        var sum = 0L
        items?.forEach { sum += it.getSize() }
        return sum
    }

    private fun sumSelectedSize(items: Map<Int, List<SubInfo>?>?): Long {
        var size = 0L
        // For example, checked items of 200 and 50 in two groups, plus an unchecked item of 900,
        // give 250.
        items?.forEach {
            it.value?.forEach { item ->
                if (item.getChecked()) {
                    size += item.getSize()
                }
            }
        }
        return size
    }
}
