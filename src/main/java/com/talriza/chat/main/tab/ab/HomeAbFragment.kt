/*
 * Hosts the home tab's content as one of two child screens, chosen by a type from HomeAbViewModel:
 * a video list for types 1 and 3, and a popular feed for type 2. Lazy init binds the views, picks
 * up any children the child FragmentManager restored, and starts observing the view model. After
 * that, each visible call or first reportable page view asks for the type, and only the first
 * non-zero type is ever applied. A private LifecycleRegistry follows whether a page view may be
 * reported. Saved state and visibility hints go to the active child, and the saved bundle comes
 * back as that child's arguments.
 */
package com.talriza.chat.main.tab.ab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import app.main.home.HomeTabFragment
import com.tn.lib.view.LoadingAnimView
import com.talriza.chat.DebugFlags
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.main.tab.ab.bean.HomePopularAb
import com.talriza.chat.net.HttpTimeOutConfig
import com.talriza.chat.net.R
import com.talriza.chat.recommend.popular.event.BackgroundEvent
import com.talriza.chat.recommend.popular.fragment.PopularFragment
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment
import com.talriza.chat.ui.activity.LocalVideoManager
import com.talriza.chat.ui.network.NetworkConnectionErrorView
import de.greenrobot.event.EventBus
import testing.MonkeyDetector

class HomeAbFragment : BaseFragment() {
    companion object {
        private const val singleFragmentTag = "single_fragment"
        private const val doubleFragmentTag = "double_fragment"

        /**
         * Returns false, so ensureFragments keeps stateSaveDisabled false and the checks on it
         * always pass.
         */
        val isDoubleMode get() = false

        /**
         * The share sheet's dislike test group. No A/B config in the app names this group, so every
         * user is in the control group (the dislike request then needs the network).
         */
        val isDislikeTestGroup get() = false
    }

    private lateinit var container: FrameLayout

    /**
     * Set once showLoading gets past its debug check, and passed to
     * PlayVideoListFragment.newLoadingInstance when the video child is first created.
     */
    private var loadingShown = false
    private lateinit var loadingStub: ViewStub
    private var loadingView: LoadingAnimView? = null

    private lateinit var netErrorStub: ViewStub
    private var netErrorView: NetworkConnectionErrorView? = null

    private lateinit var rootView: View

    /**
     * Limits trackPageView to one type load; onVisible reloads without checking it.
     */
    private var dataRequested = false

    /**
     * 0 until entryPlayType applies the first non-zero type; after that entryPlayType never
     * changes it.
     */
    private var currentType = 0

    private var playVideoFragment: Fragment? = null

    /**
     * Null when playVideoFragment is unset or is not a PlayVideoListFragment.
     */
    private val playVideoListFragment get() = playVideoFragment as? PlayVideoListFragment

    private var popularFragment: PopularFragment? = null

    private val homeViewModel by lazy {
        ViewModelProvider(this).get(HomeAbViewModel::class.java)
    }

    private var stateSaveDisabled = false

    /**
     * The lambda reads lifecycleOwnerState only when the lifecycle is asked for, so it can be
     * declared before the registry it returns.
     */
    private val lifecycleProvider: LifecycleOwner = LifecycleOwner { lifecycleOwnerState }
    private val lifecycleOwnerState = LifecycleRegistry(lifecycleProvider)
    /**
     * Creates the video child only once; a child already restored and picked up in
     * markLazyInitDone is kept.
     */
    private fun ensureFragments() {
        if (playVideoFragment == null) {
            stateSaveDisabled = isDoubleMode
            playVideoFragment = PlayVideoListFragment.newLoadingInstance(loadingShown)
        }
    }

    /**
     * Moves the private registry to RESUMED when a page view may be reported. While the fragment
     * is still attached and not being removed, it moves to CREATED (the target of ON_STOP), and
     * otherwise to DESTROYED. Each step is skipped if the registry is already there, and any
     * exception from the registry is swallowed.
     */
    private fun updateLifecycle(canRepPv: Boolean) {
        try {
            if (canRepPv) {
                if (lifecycleOwnerState.currentState != Lifecycle.Event.ON_RESUME.targetState) {
                    lifecycleOwnerState.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                }
            } else if (!isDetached() && !isRemoving()) {
                if (lifecycleOwnerState.currentState != Lifecycle.Event.ON_STOP.targetState) {
                    lifecycleOwnerState.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                }
            } else {
                if (lifecycleOwnerState.currentState != Lifecycle.Event.ON_DESTROY.targetState) {
                    lifecycleOwnerState.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                }
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Forces DESTROYED unless the registry is already there, swallowing any exception.
     */
    private fun destroyLifecycle() {
        try {
            if (lifecycleOwnerState.currentState != Lifecycle.Event.ON_DESTROY.targetState) {
                lifecycleOwnerState.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            }
        } catch (ignore: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Needs onCreateView to have run first, since rootView is lateinit. Children re-added by the
     * child FragmentManager after recreation are picked up here, so entryPlayType reuses them
     * instead of building new ones.
     */
    override fun markLazyInitDone() {
        bindViews(rootView)
        getChildFragmentManager().getFragments().forEach {
            when (it) {
                is PlayVideoListFragment -> playVideoFragment = it
                is PopularFragment -> popularFragment = it
            }
        }
        observeViewModel(savedState)
    }

    override fun onVisible() {
        reloadData()
    }

    override fun trackPageView() {
        super.trackPageView()
        // canReportPv also updates the private lifecycle, so this check still matters after
        // dataRequested is set.
        if (canReportPv()) {
            if (dataRequested)
                return

            dataRequested = true

            homeViewModel.loadPopularAb()
        }
    }

    /**
     * Runs on every call, unlike trackPageView; a type that was already applied is dropped in
     * entryPlayType.
     */
    private fun reloadData() {
        hideNetError()
        homeViewModel.loadPopularAb()
    }

    private var savedState: Bundle? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Kept for markLazyInitDone, which runs later and has no bundle of its own.
        savedState = savedInstanceState

        // home A/B layout
        return View.inflate(getContext(), 2131558990, null).also { rootView = it }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in observeViewModel.
        EventBus.getDefault().unregister(this)
    }

    private fun bindViews(view: View?) {
        if (view == null) return

        container = view.findViewById(com.tornetra.common.R.id.container)

        // R.id.vs_net_error
        netErrorStub = view.findViewById(2131364610)
        // R.id.loading_view_stub
        loadingStub = view.findViewById(2131363199)
    }

    private fun observeViewModel(savedInstanceState: Bundle?) {
        // Observers are tied to the view lifecycle, so they stop with the view and a new view
        // observes afresh.
        homeViewModel.getLoadingLiveData().observe(getViewLifecycleOwner()) {
            if (it == true) {
                showLoading()
            } else {
                hideLoading()
            }
        }
        homeViewModel.getPopularAbLiveData().observe(getViewLifecycleOwner()) {
            if (it != null) {
                LocalVideoManager.setPopularAb(it)
                entryPlayType(it, savedInstanceState)
                // Resetting to null means a later observer, such as one on a recreated view, gets
                // null and skips it rather than applying the same type again.
                homeViewModel.clearPopularAb()
            }
        }
        // Subscribes onEventMainThread to BackgroundEvent until onDestroy.
        EventBus.getDefault().register(this)
    }

    private fun entryPlayType(it: HomePopularAb, savedInstanceState: Bundle?) {
        // Only the first non-zero type is applied. For example, with currentType 0, type 2 shows
        // the popular feed and sets currentType to 2; a later type 1 then returns at the next
        // check.
        if (currentType == it.type) {
            return
        }
        if (currentType != 0) {
            return
        }
        currentType = it.type
        when (it.type) {
            1 -> {
                ensureFragments()
                switchFragment(playVideoListFragment, savedInstanceState, singleFragmentTag)

                (getParentFragment() as? HomeTabFragment)?.initTaskCenter()
                if ((getParentFragment() as? HomeTabFragment)?.isPageVisible()!!) {
                    (getActivity() as? MainTabActivity)?.setBarColor(R.color.transparent)
                }
            }
            2 -> {
                if (popularFragment == null) {
                    popularFragment = PopularFragment.newInstance()
                }
                switchFragment(popularFragment, savedInstanceState, doubleFragmentTag)

                (getParentFragment() as? HomeTabFragment)?.initTaskCenter()
                (getActivity() as? MainTabActivity)?.setBarColor(R.color.black_90_p)
                (getActivity() as? MainTabActivity)?.onPopularShown()
            }
            3 -> {
                // Stores false through saveFailedPopularAbToLocal, then shows the video list
                // exactly as type 1 does.
                HttpTimeOutConfig.getInstance().saveFailedPopularAbToLocal(false)
                ensureFragments()
                switchFragment(playVideoListFragment, savedInstanceState, singleFragmentTag)

                (getParentFragment() as? HomeTabFragment)?.initTaskCenter()
                if ((getParentFragment() as? HomeTabFragment)?.isPageVisible()!!) {
                    (getActivity() as? MainTabActivity)?.setBarColor(R.color.transparent)
                }
            }
        }
        // Runs after any type is applied and starts the delayed startup work through the view
        // model.
        homeViewModel.requestPopularAb()
    }

    private fun switchFragment(
        fragment: Fragment?, savedInstanceState: Bundle?, tag: String
    ) {
        hideNetError()
        fragment?.apply {
            // A saved bundle becomes the child's arguments; this fragment's onSaveInstanceState
            // filled it from the same child. On a fresh start, the child gets this fragment's own
            // arguments instead.
            if (savedInstanceState != null) {
                setArguments(savedInstanceState)
            } else {
                setArguments(this@HomeAbFragment.getArguments())
            }
            // Flushes pending child transactions so that isAdded and findFragmentByTag reflect
            // them before the add decision.
            this@HomeAbFragment.getChildFragmentManager().executePendingTransactions()
            // Adds the child only when it is not added and no fragment holds the tag, so a
            // restored child under that tag is not added a second time. commitNowAllowingStateLoss
            // applies the add at once, even after state was saved.
            if (!isAdded() && this@HomeAbFragment.getChildFragmentManager().findFragmentByTag(tag) == null) {
                if (!isAdded()) {
                    this@HomeAbFragment.getChildFragmentManager().beginTransaction().add(
                        com.tornetra.common.R.id.container,
                        fragment,
                        tag
                    ).commitNowAllowingStateLoss()
                } else if (!isHidden()) {
                    this@HomeAbFragment.getChildFragmentManager().beginTransaction().show(fragment).commitNowAllowingStateLoss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopObservingConnectivity()
        destroyLifecycle()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the child matching currentType write its state into this bundle, which returns
        // through savedState to switchFragment.
        when (currentType) {
            1 -> {
                if (!stateSaveDisabled)
                    playVideoListFragment?.onSaveInstanceState(outState)
            }
            2 -> {
                popularFragment?.onSaveInstanceState(outState)
            }
            3 -> {
                if (!stateSaveDisabled)
                    playVideoListFragment?.onSaveInstanceState(outState)
            }
        }
    }

    override fun setUserVisibleHint(userVisible: Boolean) {
        super.setUserVisibleHint(userVisible)
        // Forwards the hint to the child matching currentType; while currentType is still 0,
        // nothing is forwarded.
        when (currentType) {
            1 -> {
                if (!stateSaveDisabled)
                    playVideoListFragment?.setUserVisibleHint(userVisible)
            }
            2 -> {
                popularFragment?.setUserVisibleHint(userVisible)
            }
            3 -> {
                if (!stateSaveDisabled)
                    playVideoListFragment?.setUserVisibleHint(userVisible)
            }
        }
    }

    fun onEventMainThread(event: BackgroundEvent) {
        // EventBus calls this on the main thread for each BackgroundEvent while registered;
        // resource 0 clears the background.
        getView()?.setBackgroundResource(if (event.isShowBackground) R.color.transparent else 0)
    }

    /**
     * Hides the view and stops its animation only if the view is showing, but onLoadingHidden on
     * the activity is called every time, even when no loading view was inflated.
     */
    private fun hideLoading() {
        loadingView?.apply {
            if (visibility != View.GONE) {
                visibility = View.GONE
                cancelAnimation()
            }
        }
        (getActivity() as? MainTabActivity)?.onLoadingHidden(4)
    }

    private fun hideNetError() {
        netErrorView?.apply {
            visibility = View.GONE
            stopObservingConnectivity()
        }
    }

    private fun showLoading() {
        // Skipped when DebugFlags.DEBUG is set and MonkeyDetector reports a monkey user, and
        // loadingShown then stays false.
        if (DebugFlags.DEBUG && MonkeyDetector.isUserMonkey()) return
        loadingShown = true

        // A ViewStub inflates only once, so the inflated view is kept and reused.
        if (loadingView == null) {
            loadingView =
                loadingStub.inflate().findViewById<LoadingAnimView>(R.id.base_img_loading)
        }
        loadingView?.apply {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
                // Moved to the front of its parent before the animation starts.
                bringToFront()
                playAnimation()
            }
        }
    }

    /**
     * Every call also moves the private lifecycle to match the result.
     */
    override fun canReportPv() =
        super.canReportPv().also {
            updateLifecycle(it)
        }

    override fun getClsName() = "HomeAbFragment"

    override fun getPageId() = 1
}
