/*
 * Shows a full-screen dialog that lists recommended contacts, starting from a page of data passed
 * in its arguments. It lets the user follow contacts one at a time or in a batch, and loads
 * further pages as the list scrolls. show() serializes the first page into the arguments, and
 * initViewModel hands it to the view model. The pageData observer fills the adapter and advances
 * pageIndex, so the next load-more call asks for the following page. Follow results come back
 * through followState and are merged into the adapter's items by user id. A toggle button scales a
 * panel in and out and pushes the list down by the panel's current height.
 */
package com.talriza.chat.friend.contact.dialog

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.page.BaseDialogFragment
import app.contact.SelectContactAdapter
import app.dialog3.RoundedOutlineProvider
import app.toast.ToastUtil2
import logging.Logger2
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import com.tn.lib.net.bean.BaseDto
import com.talriza.chat.R
import com.talriza.chat.net.R as NetR
import com.talriza.chat.friend.contact.ContactFollowViewModel
import com.talriza.chat.friend.contact.bean.LannetroContactData
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.friend.contact.wedgit.FriendRecommendedRecyclerView
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView

/**
 * Displays the dialog for friend recommended.
 */
class FriendRecommendedDialog : BaseDialogFragment() {

    companion object {

        /**
         * Does nothing if a fragment with this tag is already attached, so repeated calls while
         * the dialog is showing add no second copy. An exception from logging, showing or
         * reporting is swallowed, and a failed show skips the status report.
         */
        fun show(
            fragmentManager: FragmentManager,
            baseDto: BaseDto<LannetroContactData>
        ) {
            val tag = "FriendRecommendedDialog"
            if (fragmentManager.findFragmentByTag(tag) == null) {
                val dialog = FriendRecommendedDialog().apply {
                    setArguments(Bundle().apply {
                        // initViewModel reads the page back under this same "key_data" key, so the
                        // two strings must change together.
                        putSerializable("key_data", baseDto)
                    })
                }
                try {
                    Logger2.log(tag, "show RecommendedDialog")
                    dialog.show(fragmentManager, tag)
                    // Sends the same page id that getPageId returns.
                    FriendContactProvider.getInstance().reportStatus("4", 21)
                } catch (e: Exception) {
                    return
                }
            }
        }
    }

    private var dialogLayout: LinearLayout? = null
    private var toggleButton: TextView? = null
    private var recyclerView: FriendRecommendedRecyclerView? = null

    private var adapter: SelectContactAdapter? = null
    private var viewModel: ContactFollowViewModel? = null

    private var pageIndex = 1  //下一次加载的页码
    private var topOffset = 0  //列表位置偏移
    private var expanded = false//是否展开
    /**
     * Kept so that a new toggle and onDestroy can cancel an animation that is still running.
     */
    private var animator: ValueAnimator? = null

    /**
     * Multiplies by the screen density and adds 0.5 but returns a Float, so the fraction is kept.
     * For example, 14dp at density 2.0 gives 28.5.
     */
    fun dpToPx(dp: Float): Float {
        val scale = getResources().displayMetrics.density
        return (dp * scale + 0.5f)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View = inflater.inflate(R.layout.dialog_friend_recommended, container, false)

    override fun getPageId(): Int = 21

    override fun shouldLogPage(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss lets a tap on close work even after the state has been saved,
        // without throwing.
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        dialogLayout = view.findViewById(R.id.rl_dialog)
        toggleButton = view.findViewById(R.id.txt_toggle)
        recyclerView = view.findViewById<FriendRecommendedRecyclerView>(R.id.recommended_recycler)
            .apply {
                // Pull-to-refresh is off, so onRefresh only clears the refresh indicator if it is
                // ever triggered.
                this.setRefreshEnabled(false)
                setLoadingListener(object : AfRecyclerView.LoadingListener {
                    override fun onRefresh() {
                        recyclerView?.completeRefresh()
                    }

                    override fun onLoadMore() {
                        // Requests pageIndex only when the last response set has_next. Otherwise
                        // it warns if the device is offline and ends the load-more state.
                        if (viewModel?.pageData?.value?.has_next == true) {
                            recyclerView?.showLoadingView()
                            viewModel?.reloadSelectableContacts(pageIndex)
                        } else {
                            if (!NetworkUtils2.isNetworkAvailable(this@apply.context)) {
                                ToastUtil2.showResource(NetR.string.base_network_unavailable)
                            }
                            recyclerView?.completeLoadMore()
                        }
                    }
                })
            }
        // The panel starts collapsed at scale 0, which matches expanded = false. Its pivot is 23dp
        // by 14dp from the top-left corner, so toggleExpand grows it out of that point.
        dialogLayout?.pivotX = dpToPx(23f)
        dialogLayout?.pivotY = dpToPx(14f)
        dialogLayout?.scaleX = 0f
        dialogLayout?.scaleY = 0f

        toggleButton?.isEnabled = true
        toggleButton?.requestFocus()
        toggleButton?.setOnClickListener { toggleExpand() }

        recyclerView?.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )

        // Marks the tapped item as followed before the request is sent, so its row updates at
        // once. Items that are already followed are ignored, and a tap while offline only shows a
        // toast. followState later sets the flag again from the server result.
        adapter =
            SelectContactAdapter { position ->
                if (NetworkUtils2.isNetworkAvailable(requireContext())) {
                    this.adapter?.contacts?.get(position)?.let { item ->
                        if (!item.hasFollow) {
                            item.hasFollow = !item.hasFollow
                            this.adapter?.notifyItemChanged(position + 1)
                            viewModel?.followUser(
                                item.userId,
                                type = 0
                            )
                        }
                    }
                } else {
                    ToastUtil2.showResource(NetR.string.base_network_unavailable)
                }
            }
        recyclerView?.setAdapter(adapter!!)
        view.findViewById<TextView>(R.id.tv_done).setOnClickListener { submitFollows() }
        val container = view.findViewById<ConstraintLayout>(R.id.fl_container)
        // Rounds the container's corners to 8dp by clipping it to its outline.
        val radius = AndroidUtils.dpToPxInt(getContext(), 8)
        container.outlineProvider = RoundedOutlineProvider(radius.toFloat())
        container.clipToOutline = true
        initViewModel()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {
        // Scoped to this fragment, so the view model keeps its data when the view is recreated.
        viewModel = ViewModelProvider(this).get(ContactFollowViewModel::class.java)
        // Every response first ends the refresh and load-more indicators.
        viewModel?.pageData?.observe(getViewLifecycleOwner()) {
            recyclerView?.completeRefresh()
            recyclerView?.completeLoadMore()
            // If the list already has items and the first page comes back empty, the items are
            // kept. Load-more is then turned off, or a toast is shown when offline. In every other
            // case page 1 replaces the contents and later pages append, while a null list leaves
            // the adapter unchanged.
            if (!(adapter?.contacts.isNullOrEmpty()) && (it?.data?.list.isNullOrEmpty() && pageIndex <= 1)) {
                if (NetworkUtils2.isNetworkAvailable(requireContext())) {
                    recyclerView?.setLoadMoreEnabled(false)
                } else {
                    ToastUtil2.showResource(NetR.string.base_network_unavailable)
                }
            } else {
                recyclerView?.setLoadMoreEnabled(true)
                it?.data?.let { json ->
                    if (pageIndex == 1) {
                        adapter?.contacts?.clear()
                    }
                    adapter?.contacts?.addAll(json.list ?: return@let)
                }
            }
            // Starting at 1, a response with has_next true moves pageIndex to 2, so the next
            // onLoadMore asks for page 2. A final page leaves it as it is.
            if (it?.has_next == true) {
                pageIndex++
            }
            // The no-more footer appears only when there is no next page and the list has items,
            // so an empty list shows no footer.
            val noMore = it?.has_next == false && adapter?.contacts?.isNotEmpty() == true
            recyclerView?.setNoMoreConent(noMore)
            recyclerView?.setNoMore(noMore)
            adapter?.notifyDataSetChanged()
        }
        // The pair holds a success flag and the affected ids with their target state. Success
        // reports "1" and failure reports "-1", and the ids are applied to the adapter in both
        // cases.
        viewModel?.followState?.observe(getViewLifecycleOwner()) { pair ->
            if (pair != null) {
                if (pair.first) {
                    FriendContactProvider.getInstance()
                        .reportContactAction("22", "1", getPageId())
                } else {
                    FriendContactProvider.getInstance()
                        .reportContactAction("22", "-1", getPageId())
                }
                applyFollowUpdates(pair = pair.second)
            }
        }
        viewModel?.errorMessage?.observe(getViewLifecycleOwner()) { msg ->
            if (!msg.isNullOrEmpty()) {
                showToastText(msg)
            }
        }
        // Runs after the observers are registered, so the page from the arguments goes through the
        // pageData observer like any loaded page.
        getArguments()?.getSerializable("key_data").let {
            if (it is BaseDto<*>) {
                @Suppress("UNCHECKED_CAST")
                viewModel?.setPageData(it as BaseDto<LannetroContactData>)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun applyFollowUpdates(pair: Pair<List<String>, Boolean>) {
        val latest = pair.first
        adapter?.contacts?.forEach { item ->
            var matched = false
            run breaking@{
                latest.forEach {
                    if (item.userId == it && item.hasFollow != pair.second) {
                        item.hasFollow = pair.second
                        matched = true
                        return@breaking
                    }
                }
            }
            if (matched) adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Collects the items that are selected but not yet followed and marks them as followed in
     * place. Their ids are then sent in one batch call. If nothing qualifies, a hint toast is
     * shown. When offline, it shows a toast and reports a failed action with "-1", the same value
     * the followState observer uses for failure.
     */
    private fun submitFollows() {
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            adapter?.contacts?.let {
                val selectedItems = it.filter { t -> t.select && !t.hasFollow }
                selectedItems.map { item ->
                    item.hasFollow = true
                    item.userId
                }
            }.also { selected ->
                if (selected.isNullOrEmpty()) {
                    ToastUtil2.showResource(R.string.base_follow_tip)
                } else {
                    adapter?.notifyDataSetChanged()
                    viewModel?.followUsers(selected as ArrayList<String>)
                }
            }
        } else {
            ToastUtil2.showResource(NetR.string.base_network_unavailable)
            FriendContactProvider.getInstance()
                .reportContactAction("22", "-1", getPageId())
        }
    }

    /**
     * Sizes the window to the full screen, centres it and removes the window background, so only
     * the layout's rounded container is drawn.
     */
    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        val window = dialog?.window ?: return
        window.setGravity(Gravity.CENTER)
        window.attributes?.width = AndroidUtils.getScreenWidth(requireContext())
        window.attributes?.height = AndroidUtils.getScreenHeight(requireContext())
        window.setBackgroundDrawable(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops update callbacks from touching views after the fragment is destroyed.
        animator?.cancel()
    }

    /**
     * Each tap flips the direction and runs the full range again from its end value, not from the
     * current scale, after cancelling any run in progress. On each frame the list's top is set to
     * panel height × scale + 65dp. For example, with a 200px panel at density 2 and scale 0.5,
     * that is 100 + 130.5, which truncates to 230.
     */
    private fun toggleExpand() {
        animator?.cancel()
        expanded = !expanded
        animator = if (expanded) {
            ValueAnimator.ofFloat(0f, 1f)
        } else {
            ValueAnimator.ofFloat(1f, 0f)
        }
        animator!!.interpolator = AccelerateInterpolator()
        animator!!.duration = 250
        animator!!.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialogLayout?.scaleX = value
            dialogLayout?.scaleY = value
            topOffset =
                (value * (dialogLayout?.height ?: 0) + dpToPx(65f)).toInt()
            recyclerView?.setTop(topOffset)
        }
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // setTop alone is lost at the next layout pass, so the final offset is written into
            // the top margin to make it last.
            override fun onAnimationEnd(animation: Animator) {
                val params = recyclerView?.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = topOffset
                recyclerView?.layoutParams = params
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator!!.start()
    }
}
