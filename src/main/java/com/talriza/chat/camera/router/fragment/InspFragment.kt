/*
 * Hosts a tabbed inspiration page for the camera flow: a collapsing header with upload, MV and
 * dubbing buttons above a ViewPager of trending, optional sticker, and duet list fragments. The
 * real layout sits in a ViewStub and is inflated only in markLazyInitDone, which binds views,
 * starts observing MvViewModel, then builds the tabs. Until that call, the fields set in bindViews
 * stay null. The MV entry shows a default logo until the view model publishes a detail with an
 * image URL; the cover then loads, the entry becomes clickable and wobbles, and opening it returns
 * the entry to the logo. A tab choice made before the tabs exist is stored and applied when
 * setupTabs finishes.
 */
package com.talriza.chat.camera.router.fragment

import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.ad.feed.TabPagerAdapter
import app.dialog3.RoundedOutlineProvider
import app.mv.MvViewModel
import app.view2.ViewSlideAnimations
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.duetlist.fragment.DuetDetailListFragment
import com.talriza.chat.camera.mvcut.list.MvCutListActivity
import com.talriza.chat.camera.mvlist.MvListActivity
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.camera.upload.VideoPhotoActivity
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.net.response.duet.DuetTabBean
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import app.util2.AndroidUtils
import app.util2.ClickGuard
import effect.license.LicenseLiveStore
import login3.OneTimeEvent

class InspFragment : BaseFragment(), View.OnClickListener{
    companion object Factory{
        /**
         * Only a non-null index is written to the arguments; with null, no arguments Bundle is set
         * and onCreate leaves initialTab at its default of 0.
         */
        fun newInstance(tabIndex: Int? ): InspFragment{
            return InspFragment().apply {
                tabIndex?.let {
                    arguments = Bundle().apply {
                        putInt("index",it)
                    }
                }
            }
        }
    }

    private var rootView:View? = null
    private var uploadButton:View? = null
    private var mvButton:View? = null
    private var viewPager: ViewPager? = null
    private var mvCoverView: ImageView? = null
    private var badgeView: ImageView? = null
    private var mvEntryLayout: FrameLayout? = null
    private var viewModel: MvViewModel? = null
    /**
     * Created on first use with the fragment lifecycle; onClick uses it to drop repeated taps.
     */
    private val clickFilter by lazy { ClickGuard(lifecycle) }
    private var tabLayout: TabLayout? = null
    /**
     * Filled from childFragmentManager in setupTabs and used to look up existing child pages to
     * reuse.
     */
    private var childManager:FragmentManager? = null
    private var trendFragment: TrendListFragment? = null
    private var stickerFragment: RecordRecommendStickerFragment? = null
    private var duetFragment: DuetDetailListFragment? = null
    /**
     * Pages in tab order; setupTabs adds titles in the same order, so title i labels fragments[i].
     * It stays empty until setupTabs runs, and selectTab treats that emptiness as "not ready yet".
     */
    private val fragments = ArrayList<BaseFragment>()
    /**
     * Tab to show once setupTabs has built the pages; selectTab overwrites it while fragments is
     * empty.
     */
    private var initialTab: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing key yields -1, and any negative value is ignored, so initialTab keeps 0.
            val index = it.getInt("index",-1)
            if(index >= 0){
                initialTab = index
            }
        }

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the real content sits in a ViewStub that markLazyInitDone
        // inflates later.
        return View.inflate(context, R.layout.fragment_insp, null)
            .also {
                rootView = it
            }
    }


    /**
     * Requires onCreateView to have set rootView first. The order matters: bindViews fills
     * tabLayout, viewPager and mvCoverView, which setupTabs and the view model's cover observer
     * then use.
     */
    override fun markLazyInitDone() {
        rootView!!.apply {
            val inflate = findViewById<ViewStub>(R.id.vs_insp).inflate()

            bindViews(inflate)

            initViewModel()

            setupTabs()
        }
    }

    /**
     * For each child page type, calls its immediate report when canReportPv() is false, and
     * otherwise asks it to run an exposure check with 10 as the delay argument. Only pages already
     * in fragments are reached, so nothing happens before setupTabs.
     */
    override fun trackPageView() {
        super.trackPageView()
        fragments.forEach {
            if(it is RecordRecommendStickerFragment) {
                if(!canReportPv()){
                    it.reportExposedEffects()
                }else {
                    it.postExposureCheck(10)
                }
            }else if(it is TrendListFragment) {
                if(!canReportPv()){
                    it.reportExposedItems()
                }else {
                    it.postExposureCheck(10)
                }
            }else if(it is DuetDetailListFragment){
                if(!canReportPv()){
                    it.reportExposure()
                }else {
                    it.exposeDelayed(10)
                }
            }
        }
    }

    private fun setupTabs() {
        val titles = ArrayList<String>()
        // Decides whether the sticker tab exists: with it there are three tabs, without it two,
        // and the duet tab's index drops from 2 to 1.
        val enableSticker = LicenseLiveStore.getInstance().isLicensed()

        titles.add(getString(R.string.camera_insp_tab_trending))
        if(enableSticker) {
            titles.add(getString(R.string.camera_insp_tab_sticker))
        }

        titles.add(getString(R.string.camera_insp_tab_duet))

        tabLayout?.addOnTabSelectedListener(TabSelectionListener())

        val duetTabBean= DuetTabBean(0, resources.getString(R.string.svc_duet_recommend))


        if (childManager == null) {
            childManager = childFragmentManager
        }

        val childFManager = childFragmentManager
        // After a restore, child pages of these three types owned by this fragment are removed
        // from the manager. The null fields below then create fresh instances instead of reusing
        // the restored ones.
        if (hasSavedState) {
            val fList = childFManager.fragments
            val alFragments = ArrayList<Fragment>()
            fList.forEach {

                if (it is TrendListFragment ||
                    it is RecordRecommendStickerFragment ||
                    it is DuetDetailListFragment
                ) {
                    if (it.parentFragment is InspFragment) {
                        alFragments.add(it)
                    }
                }
            }
            AndroidUtils.removeFragmentsFromStore(childFManager, alFragments)
        } else {
            // Without saved state, any existing child of each type is reused; if several of one
            // type exist, the last one in the list wins.
            childManager?.fragments?.forEach {
                if (it is TrendListFragment) {
                    trendFragment = it
                } else if (it is RecordRecommendStickerFragment) {
                    stickerFragment = it
                } else if (it is DuetDetailListFragment) {
                    duetFragment = it
                }
            }
        }

        if (trendFragment == null) {
            trendFragment = TrendListFragment.newInstance("", ComeFrom.SHOOTING_RECOMMEND_ENTRANCE)
        }

        if (stickerFragment == null && enableSticker) {
            stickerFragment =
                RecordRecommendStickerFragment.newInstance(ComeFrom.ROUTER_SHOOTING_VIDEO_STICKER)
        }

        if (duetFragment == null) {
            duetFragment = DuetDetailListFragment.newInstance(
                duetTabBean, 2, "", ComeFrom.DUET_RECOMMEND
            )
        }

        fragments.add(trendFragment!!)
        if(enableSticker) {
            fragments.add(stickerFragment!!)
        }
        fragments.add(duetFragment!!)

        val adapter = TabPagerAdapter(childFragmentManager, titles, fragments)

        // A limit of pages minus one keeps every page alive; for example, three tabs give a limit
        // of 2.
        viewPager?.offscreenPageLimit = fragments.size - 1
        viewPager?.adapter = adapter
        // setupWithViewPager recreates the tabs from the adapter, so the custom views are set
        // afterwards in the loop below.
        tabLayout?.setupWithViewPager(viewPager)

        tabLayout?.let { layout ->
            // the range runs one past the last tab; getTabAt returns null there
            for (i in 0..layout.tabCount) {
                layout.getTabAt(i)?.setCustomView(R.layout.item_tab)
                val customView = layout.getTabAt(i)?.customView
                val textView: TextView? = customView?.findViewById(R.id.tab_title)
                textView?.text = titles[i]
            }
        }

        // Runs last because selectTab needs fragments filled and the custom tab views in place.
        initialTab?.let { selectTab(it) }
    }
    private fun bindViews(view:View) {
        // Margins and the collapse listener are set first; they depend only on the inflated
        // layout.
        adjustHeaderMargins(view)

        mvButton = view.findViewById<View>(R.id.mv_button)
        mvButton?.setOnClickListener(this)

        uploadButton = view.findViewById<View>(R.id.upload_button)
        uploadButton?.setOnClickListener(this)

        view.findViewById<LinearLayout>(R.id.go_dubbing).setOnClickListener(this)
        viewPager = view.findViewById(R.id.vp_main)
        tabLayout = view.findViewById(R.id.tab_main)
        mvEntryLayout = view.findViewById(R.id.fl_mv_entry)
        mvCoverView = view.findViewById(R.id.mv_cover)
        badgeView = view.findViewById(R.id.mv_badge)

        // Starts the cover as the default logo at 44x45 dp, the same state resetMvCover restores.
        mvCoverView?.apply {
            background = null
            setImageResource(R.mipmap.mv_logo)
            layoutParams?.let { lp ->
                lp.width = AndroidUtils.dpToPxInt(context, 44)
                lp.height = AndroidUtils.dpToPxInt(context, 45)
                layoutParams = lp
            }
        }
    }

    private fun adjustHeaderMargins(view:View) {
        // The status bar height is added so the header content sits below it. Example: at density
        // 3, 173 dp is 519 px, and with a 72 px status bar the app bar becomes 591 px tall.
        val statusbarHeight = AndroidUtils.getStatusBarHeight(context)
        val appbarLayout = view.findViewById<ViewGroup>(R.id.appbar_body)
        appbarLayout.layoutParams.apply {
            this as ViewGroup.MarginLayoutParams
            height = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                173f, Resources.getSystem().displayMetrics))
                .toInt() + statusbarHeight
        }
        val top = view.findViewById<ViewGroup>(R.id.title_layout)
        top.layoutParams.apply {
            this as ViewGroup.MarginLayoutParams
            topMargin = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics))
                .toInt() + statusbarHeight
        }
        val bottom = view.findViewById<ViewGroup>(R.id.rl_top)
        bottom.layoutParams.apply {
            this as ViewGroup.MarginLayoutParams
            // Only the status bar height is used, so this bar sits just under it.
            topMargin = statusbarHeight
        }
        val tabBar = view.findViewById<ViewGroup>(R.id.tab_main)

        val appbar = view.findViewById<AppBarLayout>(R.id.appbar)
        appbar.addOnOffsetChangedListener(AppBarOffsetListener(statusbarHeight, bottom, tabBar, top))
    }


        /**
         * Fades the tab bar background and the title as the app bar collapses. AppBarLayout
         * reports verticalOffset as 0 when fully expanded and as a negative value while scrolling
         * up, so alpha moves from 1 toward 0. Example: if viewHeight is 300 px, an offset of -150
         * gives alpha 0.5 and a background alpha of 127.
         */
        private class AppBarOffsetListener(
            private val statusBarHeight:Int,
            private val header: ViewGroup,
            private val tabBar: ViewGroup,
            private val title: ViewGroup
        ): AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appbar: AppBarLayout, verticalOffset: Int) {
                // viewHeight is the scroll distance between full expansion and the point where
                // only the header bar remains below the status bar.
                val headerHeight = appbar.measuredHeight - statusBarHeight
                val viewHeight = (headerHeight - header.measuredHeight)
                val alpha = (verticalOffset + viewHeight)/viewHeight.toFloat()
                tabBar.background.alpha = (255 * alpha).toInt()
                title.alpha = alpha
            }
        }

    /**
     * Keeps only the selected tab's title bold and marked selected. It relies on the custom view
     * with tab_title that setupTabs installs, and it skips tabs without one.
     */
    private class TabSelectionListener():TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    val customView = it.customView
                    val textView: TextView? = customView?.findViewById(R.id.tab_title)
                    textView?.typeface = Typeface.DEFAULT_BOLD
                    textView?.isSelected = true
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    val customView = it.customView
                    val textView: TextView? = customView?.findViewById(R.id.tab_title)
                    textView?.typeface = Typeface.DEFAULT
                    textView?.isSelected = false
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        }


    private fun initViewModel() {
        // Scoped to this fragment, so the observers below are tied to its lifecycle.
        viewModel = ViewModelProvider(this).get(MvViewModel::class.java)
        viewModel?.also { viewModel ->
            viewModel.getSubmitStateLive().observe(this ,
                Observer<OneTimeEvent<Boolean>> { event ->
                    handleRefreshEvent(event)
                })
            viewModel.getMvDetailLive().observe(this,Observer<MvDetailInfo> {detail ->
                loadMvCover(detail)
            })
            // Called last, after both observers are registered.
            viewModel.notifySubmitted()
        }
    }
    private fun handleRefreshEvent(event: OneTimeEvent<Boolean>) {
        // The event is meant to be handled once; a false or null result does not trigger a reload.
        if(event.consume() == true){
            viewModel?.loadLatestMv()
        }

    }
    private fun loadMvCover(detail: MvDetailInfo) {
        // With no image URL, the entry keeps its default logo and stays unclickable.
        if(TextUtils.isEmpty(detail.android_image_url))return
        mvCoverView?.let {
            it.setOutlineProvider(RoundedOutlineProvider(AndroidUtils.dpToPxInt(context, 16).toFloat()))
            it.setClipToOutline(true)//切圆角
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(it)
                .load(detail.android_image_url)
                .placeholder(R.mipmap.mv_logo)
                .error(R.mipmap.mv_logo)
                .listener(object :RequestListener<android.graphics.drawable.Drawable>{
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<android.graphics.drawable.Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide show the error drawable, so a failed load
                        // leaves the default logo and the entry stays disabled.
                        return false
                    }
                    override fun onResourceReady(
                        resource: android.graphics.drawable.Drawable?,
                        model: Any?,
                        target: Target<android.graphics.drawable.Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false at the end still lets Glide set the loaded drawable into
                        // the view; this block only resizes the cover and enables the entry.
                        it.background = null

                        it.layoutParams?.let { lp ->
                            lp.width = AndroidUtils.dpToPxInt(it.context, 32)
                            lp.height = AndroidUtils.dpToPxInt(it.context, 32)
                            it.layoutParams = lp
                        }

                        // The badge and click handler are posted to the view's message queue,
                        // after the new size is applied; the click passes this same detail to
                        // openMvList.
                        it.post {
                            badgeView?.visibility = View.VISIBLE
                            mvEntryLayout?.setOnClickListener {
                                openMvList(detail)
                            }
                        }
                        mvEntryLayout?.isClickable = true
                        ViewSlideAnimations.startWobbleLoop(mvEntryLayout,0)
                        return false
                    }

                })
                .into(it)
        }
    }


    override fun onClick(v: View?) {
        // While a video is being composed, every button shows a message and does nothing. This
        // check runs before the fast-click filter, so the message appears on every tap.
        if (VideoComposer.getInstance().isComposing) {
            showToastRes(R.string.svc_task_running)
            return
        }
        // Taps judged too close together, with 1500 as the window argument, are ignored.
        if (clickFilter.isFastClick(v,1500)) {
            return
        }
        when(v?.id) {
            R.id.upload_button -> {
                openUpload()
            }
            R.id.mv_button ->{
                // The header button opens the list without a detail, unlike the cover entry, which
                // passes the loaded one.
                openMvList(null)
            }
            R.id.go_dubbing -> {
                MvCutListActivity.start(requireActivity())
            }
        }
    }

    /**
     * Undoes what the success path of loadMvCover did: logo at 44x45 dp, badge hidden, click
     * removed, wobble cleared.
     */
    private fun resetMvCover() {

        mvCoverView?.let {
            it.background = null
            it.setImageResource(R.mipmap.mv_logo)
                it.layoutParams?.let { lp ->
                lp.width = AndroidUtils.dpToPxInt(it.context, 44)
                lp.height = AndroidUtils.dpToPxInt(it.context, 45)
                it.layoutParams = lp
                }

        }
        mvCoverView?.also {
            badgeView?.also {
                if(it.visibility == View.VISIBLE) {
                    it.visibility = View.GONE
                }
            }

            mvEntryLayout?.also {
                it.setOnClickListener(null)
                it.isClickable = false
                it.clearAnimation()
                it.animation?.also {
                    it.cancel()
                }
            }

            it.setImageResource(R.mipmap.mv_logo)
        }
    }


    /**
     * Reports the tap, opens the list, then resets the cover and passes detail to markMvAsNew.
     * detail is null when the list is opened from mv_button.
     */
    private fun openMvList(detail: MvDetailInfo?) {
        StatisticsManager.reportItemType(100137, "2")
        MvListActivity.start(requireActivity(), "FROM_MV_LIST", "", null, ComeFrom.RECORD_ROUTER_MV, detail)
        resetMvCover()
        viewModel?.markMvAsNew(detail)
    }
    private fun openUpload() {
        StatisticsManager.reportItemType(100137, "4")
        // Starts the upload screen with request code 10 from the host activity, so the result goes
        // to the activity, not to this fragment.
        VideoPhotoActivity.startForResult(requireActivity(), AfUploadVideoInfo(),"",10, ComeFrom.UPLOAD_RECORD_ROUTER)
    }

    fun getCurrentTab():Int {
        // Returns 0 when the pager is not bound yet.
        return viewPager?.currentItem?:0
    }

    fun getTrendFragment(): TrendListFragment? {
        return trendFragment
    }

    /**
     * Only dismisses the dialog of each trend page; no list data is reloaded here.
     */
    fun refreshTrendList() {
        fragments.forEach {
            if(it is TrendListFragment) {
                it.dismissDialog()
            }
        }
    }

    /**
     * Clamps the index to the available tabs; for example, with three pages, 5 becomes 2 and -1
     * becomes 0. Before setupTabs, the raw index is stored and clamped later.
     */
    fun selectTab(index: Int) {

        if(fragments.size == 0){
            initialTab = index
            return
        }

        val tabIndex = when {
            index < 0  -> {
                0
            }
            index >= fragments.size -> {
                fragments.size - 1
            }
            else -> {
                index
            }
        }

        // Styles the title directly because choosing the page that is already current reports no
        // selection change to TabSelectionListener.
        tabLayout?.getTabAt(tabIndex)?.customView?.findViewById<TextView>(R.id.tab_title)?.apply {
            typeface = Typeface.DEFAULT_BOLD
            isSelected = true
        }

        // Passing false switches pages without the slide animation.
        viewPager?.setCurrentItem(tabIndex, false)
    }
    override fun getClsName(): String = "InspFragment"
    override fun getPageId(): Int = 77
}
