/*
 * Search screen: the search box trims the submitted text, checks the network, starts a loading
 * animation and, on the first search, builds a tab bar and a ViewPager of result fragments. Tabs
 * and fragments are built only once, and the hidden pager is then shown on the first tab. Later
 * searches pass the query to the current fragment and set the box hint for that tab. Selecting a
 * tab goes through switchTab, which keeps the pager, the fragment's query and the hint in step. A
 * PairFlags event from EventBus stops the loading animation and hides the keyboard.
 */
package com.talriza.chat.discover.explore.activity

import app.ad.feed.TabPagerAdapter
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.callback5.BannerListener
import com.google.android.material.tabs.TabLayout
import com.tn.lib.view.LoadingAnimView
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseSwipeBackFragment
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.discover.common.bean.AfBannerInfo
import com.talriza.chat.discover.common.protocal.impl.SearchPresenter
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.customview.EnhanceTabLayout
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.utils.AnimUtils
import com.talriza.chat.utils.KeyboadUtils
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import de.greenrobot.event.EventBus
import app.data.model.PairFlags
import app.feed.UserListAdapter
import effect.license.LicenseLiveStore
import app.base.page.BaseUploadActivity
import app.search.DuetResultFragment
import app.search.GeneralFragment
import app.search.HashtagResultFragment
import app.search.SearchResultFragment
import app.search.SearchUserFragment
import app.search.SoundsFragment

/**
 * 搜索页面
 */
class HomeSearchActivity :
    BaseUploadActivity<BannerListener, SearchPresenter>(), BannerListener, View.OnClickListener,
    AfRecyclerView.LoadingListener, UserListAdapter.UserActionListener {
    /**
     * Set up in initData; it gets its top margin from a one-shot layout listener, and its focus is
     * switched in onResume.
     */
    private var searchView: SearchView? = null
    private var contentView: View? = null
    private var cancelButton: TextView? = null
    /**
     * Last submitted query with outer characters at or below 0x20 trimmed; it is non-empty
     * whenever search() runs.
     */
    private var query: String? = null
    private var loadingView3: LoadingAnimView? = null
    /**
     * Set once by initTabs and never cleared, so tabs and fragments are built only once per
     * activity; onResume also reads it to decide whether to focus or clear the search box.
     */
    private var tabsInitialized = false
    private var tabLayout: EnhanceTabLayout? = null
    private var viewPager: ViewPager? = null
    /**
     * Pages in the same order as the tab titles built in initTabs; index i of this list is the
     * page under tab i.
     */
    private val fragments = mutableListOf<BaseSwipeBackFragment>()
    private var generalFragment: GeneralFragment? = null
    private var dismissArea: View? = null
    /**
     * Read once when the activity is constructed; it decides both which hint list is used and
     * whether initTabs inserts the extra tab at position 3.
     */
    private var showStickerTab: Boolean = LicenseLiveStore.getInstance().isLicensed()
    /**
     * Placeholder until initData replaces it; entries are string resource ids indexed by the
     * current pager position.
     */
    private var queryHints = intArrayOf(0)

    override fun onError(code: Int, errorCode: String) {
    }

    override fun createPresenter(): SearchPresenter {
        return SearchPresenter()
    }

    override fun getClsName(): String {
        return "SearchFragment"
    }

    override fun initData(arguments: Bundle?) {
        // The licensed list has one more entry, search_tab_videos, so hint positions differ by one
        // from the fourth entry on.
        queryHints = if (showStickerTab) {
            intArrayOf(
                R.string.home_search_hint,
                R.string.search_tab_all,
                R.string.search_tab_users,
                R.string.search_tab_videos,
                R.string.search_tab_tags,
                R.string.search_tab_effects,
                R.string.search_tab_slimes
            )
        } else {
            intArrayOf(
                R.string.home_search_hint,
                R.string.search_tab_all,
                R.string.search_tab_users,
                R.string.search_tab_tags,
                R.string.search_tab_effects,
                R.string.search_tab_slimes
            )
        }
        searchView = findViewById(R.id.searchView)
        searchView?.apply {
            // Starts unfocusable; onResume makes it focusable and requests focus while no search
            // has built the tabs yet.
            isFocusable = false
            setIconifiedByDefault(false)
        }
        cancelButton = findViewById(R.id.cancelButton)
        cancelButton?.setOnClickListener(this)
        loadingView3 = findViewById(R.id.loadingView3)
        dismissArea = findViewById(R.id.dismiss_area)
        dismissArea?.setOnClickListener(this)
        if (searchView != null) {
            initSearchView()
        }
    }

    override fun onBannerMessage(s: String?) {
    }

    override fun onBannersLoaded(list: MutableList<AfBannerInfo>?) {
    }

    override fun initArguments(arguments: Bundle?) {
        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // PairFlags events.
        EventBus.getDefault().register(this)
        setTranslucentStatus(true, true)
        // The views that initData and initTabs look up by id come from this layout.
        setContentView(R.layout.af_activity_search)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun isPageLogEnabled() = false

    override fun onRefresh() {
    }

    override fun onLoadMore() {
    }

    override fun onItemClick(view: View?, afUserInfo: AfUserInfo?) {
    }

    override fun onFollowClick(view: View?, afUserInfo: AfUserInfo?) {
    }

    override fun onClick(v: View) {
        if (v.id == R.id.dismiss_area) {
            KeyboadUtils.hideSoftKeyboard(baseContext, this)
        } else if (v.id == R.id.cancelButton) {
            // finish() runs in the animation callback, so the click animation plays before the
            // screen closes.
            AnimUtils.playClickAnimation(v, lifecycle) { _, _ -> finish() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread method name; a
     * null event is ignored.
     */
    fun onEventMainThread(event: PairFlags?) {
        if (event != null) {
            hideLoading()
            KeyboadUtils.hideSoftKeyboard(baseContext, this)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * 搜索视频、贴纸
     */
    private fun search() {
        // Builds tabs on the first call only, so viewPager may be null before this line but is set
        // after it.
        initTabs()
        val itemPos = viewPager?.currentItem
        // The pager being GONE marks the first search. That branch reveals the content, gives the
        // query to the general page and jumps to tab 0.
        if (viewPager?.visibility == View.GONE) {
            showContent()
            generalFragment?.setPageName(query)
            viewPager?.currentItem = 0
            tabLayout?.setDefaultSelect()
            // If the pager was already on tab 0 and that page is resumed and active, setting
            // currentItem to 0 does not change pages, so onResume is called directly to make the
            // page load the new query.
            if (itemPos != null && itemPos == 0 && generalFragment?.isResumed() == true && generalFragment?.isPageActive()!!) {
                generalFragment?.onResume()
            }
        } else {
            // When results are already visible, only the current tab gets the new query and hint.
            updateQueryHint()
        }
    }

    private class SearchTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(
            s: CharSequence, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    private fun initSearchView() {
        // The search field's inner text view, found by the standard id search_src_text, is styled
        // here: 14dp text, fixed colours, and at most 50 characters through LengthFilter.
        val mSearchText = searchView!!.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
        mSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        mSearchText.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
        mSearchText.setHintTextColor(ContextCompat.getColor(this, R.color.color_999999))
        mSearchText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        mSearchText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        mSearchText.textDirection = View.TEXT_DIRECTION_LOCALE
        mSearchText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                val content = searchView?.query.toString()
                //删除空格
                var value: Int = content.length - 1
                var index = 0

                var haveBlank = false
                while (index <= value) {
                    val char = content[if (!haveBlank) index else value]
                    val newContentIsBlank = char.toInt() <= 0x20

                    if (!haveBlank) {
                        if (newContentIsBlank) {
                            index++
                        } else {
                            haveBlank = true
                        }
                    } else {
                        if (newContentIsBlank) {
                            value--
                        } else {
                            break
                        }
                    }
                }
                query = content.subSequence(index, value + 1).toString()
                if (!TextUtils.isEmpty(query)) {
                    // Reported before the network check, so a trimmed non-empty query is reported
                    // even when offline.
                    StatisticsManager.reportFlagged(100146, query, null, "normal", true)
                    if (NetworkUtils2.isNetworkAvailable(this)) {
                        //显示loading
                        showLoading()
                        search()
                        // Both submit branches return true, so the key event is used up whether or
                        // not a search started.
                        return@setOnEditorActionListener true
                    } else {
                        showToast(R.string.base_network_unavailable)
                    }
                } else {
                    showToast(R.string.search_content_empty)
                }
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        mSearchText.addTextChangedListener(SearchTextWatcher())
        if (searchView != null) {
            searchView!!.viewTreeObserver?.let {
                // Runs on the first layout only, then removes itself. It sets the top margin to
                // the status bar height plus 6dp, e.g. 72px + 18px = 90px at density 3 with a 24dp
                // status bar.
                it.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        searchView?.viewTreeObserver?.let {
                            it.removeOnGlobalLayoutListener(this)
                        }
                        val statusBarHeight = AndroidUtils.getStatusBarHeight(baseContext)
                        val layoutParams = searchView?.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.topMargin = statusBarHeight + AndroidUtils.dpToPxInt(baseContext, 6)
                        searchView?.layoutParams = layoutParams
                    }
                })
            }
        }
    }

    private fun updateQueryHint() {
        val curTab = viewPager?.currentItem
        // Each index is checked against its own list's size, so a tab position beyond queryHints
        // keeps the previous hint while the fragment still gets the query.
        if (curTab != null && curTab >= 0 && curTab < fragments.size) {
            fragments[curTab].setPageName(query)
        }
        if (curTab != null && curTab >= 0 && curTab < queryHints.size) {
            searchView?.queryHint = getString(queryHints[curTab])
        }
    }

    private fun hideLoading() {
        // Cancels the animation only when the view is visible.
        if (loadingView3?.visibility == View.VISIBLE)
            loadingView3?.cancelAnimation()
    }

    override fun onResume() {
        super.onResume()
        // Before the first search, viewPager is null and nothing is refreshed.
        refreshCurrentFragment()

        if (!tabsInitialized) {
            searchView?.isFocusable = true
            searchView?.isFocusableInTouchMode = true
            searchView?.requestFocus()
        } else {
            searchView?.clearFocus()
        }
    }

    @Synchronized
    private fun initTabs() {
        if (tabsInitialized) {
            return
        }

        contentView = findViewById(R.id.container)
        tabLayout = findViewById(R.id.tab)
        viewPager = findViewById(R.id.viewPager)

        val tabTitle = mutableListOf<String>()

        tabTitle.add(getString(R.string.discover_explore_general))
        tabTitle.add(getString(R.string.discover_explore_user))
        tabTitle.add(getString(R.string.discover_explore_activets))

        // The title added here and SearchResultFragment.newInstance(7) below must be added or
        // skipped together, or titles and pages fall out of line.
        if (showStickerTab) {
            tabTitle.add(getString(R.string.discover_explore_sticker))
        }
        tabTitle.add(getString(R.string.discover_explore_mv))
        tabTitle.add(getString(R.string.camera_insp_movie_show))
        tabTitle.add(getString(R.string.discover_explore_duets))
        tabTitle.add(getString(R.string.discover_explore_sound))

        for (i in tabTitle.indices) {
            tabLayout?.addTab(tabTitle[i])
        }

        generalFragment = GeneralFragment()

        val hashtagResultFragment = HashtagResultFragment()

        val usersFragment = SearchUserFragment()

        val videoFragment = SearchResultFragment.newInstance(6)
        val stickerFragment = SearchResultFragment.newInstance(8)

        val soundsFragment = SoundsFragment()

        val duetFragment = DuetResultFragment()

        fragments.clear()
        fragments.add(generalFragment!!)
        fragments.add(usersFragment)
        fragments.add(hashtagResultFragment)

        if (showStickerTab) {
            fragments.add(SearchResultFragment.newInstance(7))
        }
        fragments.add(videoFragment)
        fragments.add(stickerFragment)
        fragments.add(duetFragment)
        fragments.add(soundsFragment)
        val tabPagerAdapter = TabPagerAdapter(supportFragmentManager, tabTitle, fragments)

        viewPager?.adapter = tabPagerAdapter
        // Keeps every other page alive off-screen (7 or 8 depending on showStickerTab), so
        // switching tabs does not recreate pages.
        viewPager?.offscreenPageLimit = fragments.size - 1
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab taps and pager swipes both end here; the pager listener below syncs the tab
                // selection with the page.
                switchTab(tab.position)
            }
        })
        viewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout?.getTabLayout()))
        tabLayout?.setupWithViewPager(viewPager)
        tabLayout?.setNeedTypeface(true)
        tabsInitialized = true
    }

    private fun showLoading() {
        // Returns early while already visible, so repeated submits do not restart the animation.
        if (loadingView3?.visibility == View.VISIBLE) {
            return
        }
        loadingView3?.bringToFront()
        loadingView3?.playAnimation()
    }

    private fun showContent() {
        viewPager?.visibility = View.VISIBLE
        tabLayout?.visibility = View.VISIBLE
        contentView?.visibility = View.VISIBLE
    }

    fun setCurrentTab(idx: Int) {
        // The page change selects its tab, whose listener (switchTab) hands the query to the page.
        viewPager!!.currentItem = idx
    }

    fun switchTab(idx: Int) {
        // Setting the pager to the page it already shows does nothing, so this is safe to call
        // from the tab listener after a swipe.
        viewPager?.currentItem = idx
        updateQueryHint()
    }

    private fun refreshCurrentFragment() {
        val curTab = viewPager?.currentItem
        val fragment = if (curTab != null && curTab >= 0 && curTab < fragments.size) {
            fragments[curTab]
        } else {
            null
        }
        // Turns on page-view logging for the visible page before resuming it.
        fragment?.setPvEnabled(true)
        fragment?.onResume()
    }

}
