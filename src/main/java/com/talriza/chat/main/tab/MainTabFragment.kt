package com.talriza.chat.main.tab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.main.home.HomeTabFragment
import app.message.list.MessageListFragment
import app.util2.ToastUtils2
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.router.fragment.TrendListFragment
import com.talriza.chat.main.tab.guide.MainTabGuideControl
import com.talriza.chat.main.tab.guide.MainTabGuideHolder
import com.talriza.chat.main.tab.protocol.impl.MainPresenter
import com.talriza.chat.me.person.me.MeFragment
import com.talriza.chat.message.DeepLinkParser
import com.talriza.chat.base.ui.BaseSwipeBackFragment
import com.talriza.chat.message.Router
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import guide.GuideActionListener
import guide.MainGuideManager
import java.lang.ref.WeakReference

/**
 * The one page of MainTabActivity's pager: a bottom MainTabLayout over the main tabs, each a child
 * fragment of which one is shown at a time. Tab indexes: 0 home (HomeTabFragment with its top tabs
 * Following/Explore/Nearby/Popular), 1 coins (IncentivesFragment), 2 camera (RecordVideoFragment),
 * 3 inbox (MessageListFragment), 4 me (MeFragment). DeepLinkParser, MainTabActivity and the tabs
 * themselves switch tabs through selectTab / navigateToPage.
 */
class MainTabFragment() : BaseFragment() {

    private var hostActivity: MainTabActivity? = null
    private var presenter: MainPresenter? = null

    constructor(activity: MainTabActivity, presenter: MainPresenter) : this() {
        this.hostActivity = activity
        this.presenter = presenter
    }

    private var tabLayout: MainTabLayout? = null
    private val tabFragments = arrayOfNulls<Fragment>(TAB_COUNT)
    private var currentTab = TAB_HOME

    // Top tab of the home tab (the value HomeTabFragment reports through MainTabActivity).
    private var homeTabPosition = -1
    private var tabVisible = true
    private var router: Router? = null
    private var guideControl: MainTabGuideControl? = null
    private var lastBackPressTime = 0L

    override fun getClsName(): String = "MainTabFragment"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainTabActivity) {
            hostActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Child fragments kept by the fragment manager (after a restore) are taken back by tag.
        for (i in 0 until TAB_COUNT) {
            tabFragments[i] = childFragmentManager.findFragmentByTag(tagOf(i))
        }
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_HOME)
        }
        val layout: MainTabLayout = view.findViewById(R.id.main_tab_layout)
        tabLayout = layout
        TAB_TITLES.forEach { layout.addTab(layout.newTab().setText(it), false) }
        guideControl = MainTabGuideControl(layout).also {
            MainTabGuideHolder.setControlRef(WeakReference(it))
            lifecycle.addObserver(it)
        }
        layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
                guideControl?.onTabSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {
                if (tab.position == TAB_HOME) {
                    (tabFragments[TAB_HOME] as? HomeTabFragment)?.refreshCurrentTab()
                }
            }
        })
        layout.getTabAt(currentTab)?.select()
        showTab(currentTab)
        activity?.intent?.let { handleIntent(it) }
    }

    override fun onResume() {
        super.onResume()
        // Back from another screen, the shown tab reloads what changed meanwhile (refreshData).
        (tabFragments[currentTab] as? BaseSwipeBackFragment)?.refreshPage()
        guideControl?.scheduleGuide()
    }

    override fun onPause() {
        super.onPause()
        guideControl?.pauseTiming()
    }

    override fun onDestroyView() {
        guideControl?.release()
        guideControl = null
        MainTabGuideHolder.setControlRef(null)
        tabLayout = null
        // The guide's stub and the views it inflated belong to this view; the next view gets its own.
        guideStub = null
        MainGuideManager.releaseInstance()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CURRENT_TAB, currentTab)
    }

    private fun tagOf(index: Int) = "main_tab_$index"

    private fun createTab(index: Int): Fragment {
        return when (index) {
            TAB_COINS -> IncentivesFragment()
            TAB_CAMERA -> RecordVideoFragment.newInstance(ComeFrom.HOME_RECORD_CLICK)
            TAB_INBOX -> MessageListFragment()
            TAB_ME -> MeFragment.newInstance()
            else -> HomeTabFragment.newInstance(activity?.intent?.let { DeepLinkParser(it) })
        }
    }

    /**
     * Shows the tab's fragment (created on first use) and hides the others; only the shown one
     * may reach RESUMED.
     */
    private fun showTab(index: Int) {
        if (index < 0 || index >= TAB_COUNT || !isAdded || childFragmentManager.isStateSaved) return
        val transaction = childFragmentManager.beginTransaction()
        var target = tabFragments[index]
        if (target == null) {
            target = createTab(index)
            tabFragments[index] = target
            transaction.add(R.id.main_tab_content, target, tagOf(index))
        }
        for (i in 0 until TAB_COUNT) {
            val fragment = tabFragments[i] ?: continue
            if (i != index && fragment.isAdded) {
                transaction.hide(fragment)
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
        transaction.show(target)
        transaction.setMaxLifecycle(target, Lifecycle.State.RESUMED)
        transaction.commitNowAllowingStateLoss()
        currentTab = index
        // The pager may move to the right page only from the home tab.
        hostActivity?.setMainPosition(index)
    }

    private fun handleIntent(intent: Intent) {
        val parser = DeepLinkParser(intent)
        val hostActivity = activity ?: return
        if (!parser.handleNavigation(this, hostActivity, hostActivity)) {
            (tabFragments[TAB_HOME] as? HomeTabFragment)?.applyLaunchArgs(parser)
        }
    }

    /**
     * Selects a main tab; for the home tab a top-tab index may be given too. False when the view
     * is not ready yet (the caller then keeps the target for later).
     */
    fun selectTab(tab: Int, subIndex: Int?): Boolean {
        val layout = tabLayout ?: return false
        if (tab < 0 || tab >= TAB_COUNT) return false
        layout.getTabAt(tab)?.select()
        if (currentTab != tab) showTab(tab)
        if (tab == TAB_HOME && subIndex != null && subIndex >= 0) {
            val home = tabFragments[TAB_HOME] as? HomeTabFragment ?: return false
            home.selectSearchTab(subIndex, null)
        }
        return true
    }

    /**
     * Like selectTab, also passing a category id (Explore) or a deep-link uri to the page.
     */
    fun navigateToPage(tab: Int, subIndex: Int?, categoryId: String?, uri: Uri?): Boolean {
        if (!selectTab(tab, null)) return false
        if (tab == TAB_HOME && subIndex != null && subIndex >= 0) {
            val home = tabFragments[TAB_HOME] as? HomeTabFragment ?: return false
            home.selectSearchTab(subIndex, categoryId)
        }
        if (uri != null) {
            val page = tabFragments[tab]
            page?.arguments = (page?.arguments ?: Bundle()).apply { putString(KEY_URI, uri.toString()) }
        }
        return true
    }

    fun getHostContext(): Context? = activity ?: hostActivity

    fun getRouter(): Router? {
        if (router == null) router = Router("mainTab")
        return router
    }

    fun getCurrentTab(): Int = currentTab

    fun getCurrentTabIndex(): Int = currentTab

    /**
     * The home top tab in view (2 nearby, 3 popular...), or -1 off the home tab.
     */
    fun getCurrentTabType(): Int = if (currentTab == TAB_HOME) homeTabPosition else -1

    fun onHomeTabSelected(position: Int) {
        homeTabPosition = position
        hostActivity?.setHomePosition(position)
    }

    fun isHomeTabSelected(): Boolean = currentTab == TAB_HOME

    fun isTrendingTab(): Boolean = tabFragments[currentTab] is TrendListFragment

    fun isPagerLocked(): Boolean = !tabVisible || currentTab == TAB_CAMERA

    fun setTabVisible(visible: Boolean) {
        tabVisible = visible
        tabLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun refreshTab() {
        tabLayout?.let { layout ->
            guideControl?.showGuideIfNeeded()
            layout.getTabAt(currentTab)?.select()
        }
    }

    private var guideStub: ViewStub? = null

    /**
     * Shows the anchored guide bubble over [target] (the tab's guide, laid over the tab content);
     * [listener] hears the result. False when no guide could be shown.
     */
    fun showGuide(target: View, type: Int, listener: GuideActionListener): Boolean {
        val content = view?.findViewById<FrameLayout>(R.id.main_tab_content) ?: return false
        val stub = guideStub ?: ViewStub(content.context).also {
            content.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            guideStub = it
        }
        return MainGuideManager.getOrCreate().showAnchoredGuide(stub, target, type, listener)
    }

    fun hideGuide() {
        guideControl?.pauseTiming()
    }

    fun changeTabBackground(tab: Int) {
        // The popular feed (home tab, dark video page) takes a dark bar; other pages a light one.
        val dark = tab == TAB_HOME && homeTabPosition == 3
        tabLayout?.setBackgroundColor(if (dark) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        tabLayout?.setTabTextColors(
            if (dark) 0x99FFFFFF.toInt() else 0x99000000.toInt(),
            if (dark) 0xFFFFFFFF.toInt() else 0xFF000000.toInt()
        )
    }

    /** Both home feeds play video under the bar, so its text stays light. */
    fun setTabBarColor(color: Int) {
        tabLayout?.setBackgroundColor(color)
        tabLayout?.setTabTextColors(0x99FFFFFF.toInt(), 0xFFFFFFFF.toInt())
    }

    fun setPopularBackground(hideType: Int?) {
        changeTabBackground(if (hideType == null) currentTab else TAB_HOME)
    }

    fun updateCornerIcon(mode: Int) {
        changeTabBackground(mode)
    }

    fun clearHomeBadge() {
        (tabFragments[TAB_HOME] as? HomeTabFragment)?.setRedDotVisible(false)
    }

    fun onPopularVideoChanged() {
        changeTabBackground(currentTab)
    }

    fun onFeedScrolled() {
        guideControl?.refreshGuide()
    }

    fun resumeCurrent() {
        val fragment = tabFragments[currentTab] ?: return
        if (!isAdded || childFragmentManager.isStateSaved) return
        childFragmentManager.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commitNowAllowingStateLoss()
    }

    fun pauseCurrent() {
        val fragment = tabFragments[currentTab] ?: return
        if (!isAdded || childFragmentManager.isStateSaved) return
        childFragmentManager.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            .commitNowAllowingStateLoss()
    }

    fun refreshLatestMedia() {
        (tabFragments[TAB_CAMERA] as? RecordVideoFragment)?.refreshAlbumPic()
    }

    fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isAdded) return
        for (fragment in childFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back leaves any other tab for home; on home a second press within two seconds closes the
     * app.
     */
    fun handleBackPress(activity: Activity) {
        if (currentTab != TAB_HOME) {
            selectTab(TAB_HOME, null)
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (now - lastBackPressTime < EXIT_INTERVAL_MS) {
            activity.finish()
        } else {
            lastBackPressTime = now
            // The first press asks for the exit popup's ad.
            ViewModelProvider(this)[AdViewModel::class.java].loadAd()
            ToastUtils2.getInstance().showToast(activity, R.string.presstoexit)
        }
    }

    fun onNewIntent(intent: Intent?) {
        intent?.let { handleIntent(it) }
    }

    fun onRestoreState(savedInstanceState: Bundle) {
        val tab = savedInstanceState.getInt(KEY_CURRENT_TAB, currentTab)
        if (tab != currentTab) selectTab(tab, null)
    }

    fun onError(httpCode: Int, errMessage: String) {
        if (isAdded) ToastUtils2.getInstance().showToast(lifecycle, requireContext(), errMessage)
    }

    fun onObjectsLoaded(objects: ArrayList<Any>) {
        (tabFragments[TAB_HOME] as? HomeTabFragment)?.notifyPopularFragment()
    }

    fun onVideosLoaded(videoList: List<AfVideoInfo>) {
        (tabFragments[TAB_HOME] as? HomeTabFragment)?.notifyPopularFragment()
    }

    companion object {
        const val TAB_HOME = 0
        const val TAB_COINS = 1
        const val TAB_CAMERA = 2
        const val TAB_INBOX = 3
        const val TAB_ME = 4
        private const val TAB_COUNT = 5
        private const val EXIT_INTERVAL_MS = 2000L
        private const val KEY_CURRENT_TAB = "main_tab_current"
        private const val KEY_URI = "uri"
        private val TAB_TITLES = intArrayOf(
            R.string.main_tab_home, R.string.main_tab_coins, R.string.record,
            R.string.messages, R.string.main_tab_me
        )
    }
}
