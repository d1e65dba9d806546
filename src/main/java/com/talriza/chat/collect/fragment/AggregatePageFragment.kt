/*
 * Shows an aggregate page: a collapsing header with cover, title, description and counts, two
 * tabbed video lists, toolbar actions, music preview playback and a duet entry. Data flows one
 * way. onActivityCreated gets an activity-scoped AggregatePageViewModel, registers observers on
 * its LiveData, then hands it the fragment arguments. Each page info emission goes through
 * bindState, which refreshes every header view and pushes the channel to the hottest list. Clicks
 * go back to the ViewModel, and one-shot OneTimeEvent values open profiles, video lists, login or
 * the duet recorder; bindViews must run before any observer fires, since every update reads the
 * view fields it fills.
 */
package com.talriza.chat.collect.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.tn.lib.view.ToolBar
import com.tn.lib.view.YuanProgressBar
import com.talriza.chat.R
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.log.LogManager
import com.talriza.chat.base.log.LogRecord
import com.talriza.chat.base.log.PvLogParams
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity
import com.talriza.chat.collect.common.bean.AfMusicColletInfo
import com.talriza.chat.collect.common.view.IconTextView
import com.talriza.chat.collect.common.view.MusicPlayView
import com.talriza.chat.collect.viewmodel.AggregatePageViewModel
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.room.ad.AdConfigHelper
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.utils.CommonUtils
import com.talriza.chat.widget.VideoTitleView
import app.dialog3.RoundedOutlineProvider
import app.preload.VideoCacheFiles
import app.preload.VideoCacheManager
import app.util2.AndroidUtils
import kr.AggregatePageInfo
import login.LoginLauncher
import login3.OneTimeEvent
import java.io.Serializable
import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max

class AggregatePageFragment : BaseFragment() {
    private var toolBar: ToolBar? = null
    private var tabLayout: TabLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var viewPager: ViewPager? = null
    private var coverImage: ImageView? = null
    private var iconText: IconTextView? = null
    private var descriptionText: TextView? = null
    private var descriptionClickArea: View? = null
    private var viewCountText: TextView? = null
    private var followHintText: TextView? = null
    private var followHintLayout: LinearLayout? = null
    private var headerLayout: ConstraintLayout? = null
    private var titleView: VideoTitleView? = null
    private var expandIcon: ImageView? = null
    private var playIcon: ImageView? = null
    private var rightAction3Icon: ImageView? = null
    private var loadingContainer: FrameLayout? = null
    private var loadingProgress: ProgressBar? = null
    private var downloadProgress: YuanProgressBar? = null
    private var hintView: View? = null
    private var musicPlayView: MusicPlayView? = null
    private var musicNameText: TextView? = null
    private var musicInfoLayout: LinearLayoutCompat? = null
    private var musicLogoImage: ImageView? = null
    private var joinCountText: TextView? = null
    private var joinCountDivider: View? = null
    /**
     * Holds the targetUrl of the last bound page info; the music row's click opens it as a link,
     * and an empty value makes that click do nothing.
     */
    private var currentUserId: String? = null
    /**
     * Guards creation of the toolbar loading container so it is added once per view; onDestroyView
     * resets it so a recreated view builds a new one.
     */
    private val loadingStarted: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set only by stopHintAnimation and never cleared in this class, so once the hint pulse is
     * stopped it stays off for the rest of this fragment instance, even across view recreation.
     */
    private var animationStopped: Boolean = false
    private var scaleAnimation: Animation? = null
    private var viewModel: AggregatePageViewModel? = null

    /**
     * Filled in setupViewPager, either with fragments the child manager restored or with new ones;
     * updateListForTab and handleDuetInfo read them.
     */
    private var hotListFragment: HottestVideoFragment? = null
    private var rankListFragment: LatestVideoFragment? = null

    private val primaryClickListener = View.OnClickListener {
        postPageTitle()
    }

    private val secondaryClickListener = View.OnClickListener {
        initMusicPlayer()
    }

    private val collectClickListener = View.OnClickListener {
        collectMusic()
    }

    private val tertiaryClickListener = View.OnClickListener {
        loginClick()
    }

    private val appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { layout, offset ->
        onAppBarOffsetChanged(layout, offset)
    }

    /**
     * Drives the hint pulse loop on the main thread: each finished animation posts HINT_MSG after
     * 500 ms, and receiving it restarts the animation on hintView.
     */
    private val hintHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (HINT_MSG == msg.what) hintView?.apply(::startHintAnimation)
        }
    }

    /**
     * Only a true payload reloads; consuming the event keeps a redelivered LiveData value, for
     * example after view recreation, from reloading a second time.
     */
    private fun handleRefreshEvent(event: OneTimeEvent<Boolean>?) {
        event ?: return
        if (event.hasBeenHandled()) return
        val value = event.consume() ?: return
        if (value) {
            checkNetworkOnLoad()
        }
    }

    /**
     * Only type 2 pages show this button (see bindState); a null collect flag draws the
     * uncollected icon, and hiding it also drops the listener so a gone view keeps no click
     * handler.
     */
    private fun updateRightAction2(visible: Boolean, collect: Boolean?) {
        toolBar?.apply {
            if (visible) {
                setIvRightAction2ImageResource(if (collect == true) R.mipmap.technology_icon_collection else R.mipmap.technology_icon_uncollected)
                setIvRightAction2OnClickListener(collectClickListener)
                setIvRightAction2Visible(View.VISIBLE)
            } else {
                setIvRightAction2OnClickListener(null)
                setIvRightAction2Visible(View.GONE)
            }
        }
    }

    /**
     * The music row shows only for type 0 with a non-empty link; an empty musicName keeps whatever
     * text the row already had.
     */
    private fun updateMusicInfo(userId: String?, type: Int, musicName: String?) {
        currentUserId = userId
        if (!TextUtils.isEmpty(userId) && type == 0) {
            musicInfoLayout?.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(musicName)) {
                musicNameText?.text = musicName
            }
        } else {
            musicInfoLayout?.visibility = View.GONE
        }
    }

    private fun setToolBarTitleVisible(visible: Boolean) {
        toolBar?.setTitleVisible(if (visible) View.VISIBLE else View.GONE)
    }

    private fun showMessageRes(message: Int?) {
        message?.let(::showToastRes)
    }

    private fun setExpandIcon(expanded: Boolean, show: Boolean) {
        expandIcon?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
            setImageResource(if (expanded) R.mipmap.collect_icon_pressupwards else R.mipmap.collect_icon_pressdown)
        }
    }

    /**
     * Starts pulsing as soon as the view is bound; any click stops the pulse for good, even one
     * rejected by the fast-click check, and only accepted clicks reach the ViewModel.
     */
    private fun setupHintView() {
        hintView?.apply {
            setOnClickListener {
                stopHintAnimation()
                if (lifecycleObserver.isFastClick(it)) return@setOnClickListener
                viewModel?.onJoinClick()
            }
            startHintAnimation(this)
        }
    }

    private fun bindViews(root: View) {
        toolBar = root.findViewById(R.id.tb_detail)
        tabLayout = root.findViewById(R.id.aggregate_tab_layout)
        viewPager = root.findViewById(R.id.aggregate_view_pager)
        appBarLayout = root.findViewById(R.id.appbar)
        coverImage = root.findViewById(R.id.ivCover)
        iconText = root.findViewById(R.id.itvLocation)

        descriptionText = root.findViewById(R.id.tvDesc)
        descriptionClickArea = root.findViewById(R.id.clDesc)
        viewCountText = root.findViewById(R.id.tvJoinCount)
        titleView = root.findViewById(R.id.vtv)
        expandIcon = root.findViewById(R.id.ivExpand)
        playIcon = root.findViewById(R.id.ivPlay)
        downloadProgress = root.findViewById(R.id.pbDownload)
        hintView = root.findViewById(R.id.vFollowTips)
        musicPlayView = root.findViewById(R.id.mpv_music)
        followHintText = root.findViewById(R.id.followHintText)
        followHintLayout = root.findViewById(R.id.followHint)
        headerLayout = root.findViewById(R.id.ll_header)
        musicLogoImage = root.findViewById(R.id.ivMusic)
        joinCountText = root.findViewById(R.id.tvMusicJoinCount)
        joinCountDivider = root.findViewById(R.id.joinCountDivider)
        musicInfoLayout = root.findViewById(R.id.musicLayout)
        musicNameText = root.findViewById(R.id.musicNameText)

        // Needs both an attached activity and a non-empty currentUserId before the link is opened
        // through AdConfigHelper.
        musicInfoLayout?.setOnClickListener {
            if (activity == null || TextUtils.isEmpty(currentUserId)) return@setOnClickListener
            AdConfigHelper.getInstance().openLinkInActivity(activity, currentUserId)
        }

        // Keeps one page on each side of the current one alive; with exactly two tabs both list
        // fragments stay created.
        viewPager?.apply { offscreenPageLimit = 1 }
        followHintLayout?.apply(AndroidUtils::addStatusBarPadding)

        coverImage?.apply {
            // Rounds the cover with a 4 dp corner radius; clipToOutline is what makes the drawn
            // image follow that outline.
            outlineProvider = RoundedOutlineProvider(AndroidUtils.dpToPxInt(context, 4).toFloat())
            clipToOutline = true
        }

        setupTitleView()
        setupToolBar()
        setupViewPager()
        setupAppBarListener()
        setupHintView()

        // In right-to-left layouts the expand arrow is re-anchored to the title's start and the
        // title is forced left-to-right but end-aligned, so the arrow sits on the correct side.
        if (AndroidUtils.isRtlLayout()) {
            expandIcon?.layoutParams?.apply {
                if (this is ConstraintLayout.LayoutParams) {
                    endToStart = R.id.vtv
                    leftToLeft = ConstraintLayout.LayoutParams.UNSET
                }
            }
            titleView?.setTextDirection(View.TEXT_DIRECTION_LTR)
            titleView?.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            iconText?.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        }
        // Binds an empty state before ViewModel data arrives: type 9 falls through every type
        // switch to the default images, and with all fields null the collect button, description,
        // title, play icon and join count are hidden and the view count reads "-".
        bindState(AggregatePageInfo(9, null, null, null, null, null, null, null, null, null, null, null, null))
    }

    private fun setupTitleView() {
        setExpandIcon(false, false)
        // The arrow forwards taps to the title view, so both toggle the same expand state and the
        // listener below redraws the arrow either way.
        expandIcon?.setOnClickListener { titleView?.performClick() }
        titleView?.apply {
            setCollapseEnable(true)
            setExpandListener(object : VideoTitleView.ExpandListener {
                override fun onCollapsed(titleView: VideoTitleView?) {
                    setExpandIcon(false, true)
                }

                override fun onExpanded(titleView: VideoTitleView?) {
                    setExpandIcon(true, true)
                }
            })
        }
    }

    private fun setupToolBar() {
        toolBar?.apply {
            AndroidUtils.addStatusBarPadding(this)
            headerLayout?.apply(AndroidUtils::addStatusBarPadding)
            // onBackPressed returns Unit, so the elvis branch runs only when the fragment has no
            // activity; the ViewModel is then asked to post its open event instead.
            setIvBackOnClickListener { activity?.onBackPressed() ?: viewModel?.postOpenEvent() }
            // The share-icon button routes to subscribeMusic, which hands the click to
            // onSubscribeClick on the ViewModel.
            setIvRightAction1OnClickListener { subscribeMusic(it) }
            setIvRightAction1Visible(View.VISIBLE)
            setIvRightAction1ImageResource(R.mipmap.technology_icon_share)
        }
    }

    private fun setupViewPager() {
        val tabLayout = this.tabLayout ?: return
        val viewPager = this.viewPager ?: return
        val titles = arrayOf(
            resources.getString(R.string.aggregate_latest),
            resources.getString(R.string.aggregate_rank_list)
        )
        val fragmentManager = childFragmentManager
        // After recreation the child FragmentManager already holds the restored list fragments;
        // reusing them keeps the fields pointing at the instances the pager actually shows, rather
        // than new ones that would never be attached.
        for (fragment in fragmentManager.fragments) {
            when (fragment) {
                is HottestVideoFragment -> hotListFragment = fragment
                is LatestVideoFragment -> rankListFragment = fragment
            }
        }
        if (hotListFragment == null) {
            hotListFragment = HottestVideoFragment()
        }
        if (rankListFragment == null) {
            rankListFragment = LatestVideoFragment()
        }
        val fragments = arrayOf<Fragment?>(
            hotListFragment,
            rankListFragment
        )
        // The pager is built on the child FragmentManager, so the list fragments live and are
        // restored together with this fragment rather than with the activity.
        viewPager.adapter = TabPagerAdapter(
            fragmentManager,
            titles,
            fragments
        )
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let { setTabBold(it, true) }
                // A null tab counts as position 0; the current page info, if any, is re-pushed to
                // the selected list, then a tab log is sent.
                val position = tab?.position ?: 0
                viewModel?.apply {
                    getPageInfo().value?.let {
                        updateListForTab(it, position)
                    }
                }
                reportTabLog(position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    setTabBold(it, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // The listener is added after the tabs are built, so the initially selected first tab is
        // bolded by hand here.
        tabLayout.getTabAt(0)?.let { setTabBold(it, true) }
    }

    /**
     * Adjust TAB style font bold
     * @param needBold true or false
     */
    private fun setTabBold(tab: TabLayout.Tab, needBold: Boolean) {
        // Reaches the tab's private view and its text view by reflection; if either field is
        // missing or of another type, the exception is printed and the tab keeps its current
        // typeface.
        try {
            //1.get Tab class
            val tabLayoutTabClass: Class<*> = tab.javaClass
            //2.get tab view object
            val tabViewField: Field = tabLayoutTabClass.getDeclaredField("view")
            tabViewField.isAccessible = true
            val tabViewObject: Any = tabViewField.get(tab)
            //3.get textView field of the tab view
            val mTextViewField: Field = tabViewObject.javaClass.getDeclaredField("textView")
            //4.get textView field value
            mTextViewField.isAccessible = true
            val mTextViewObject: Any = mTextViewField.get(tabViewObject)
            val mTextView: TextView = mTextViewObject as TextView
            if (needBold) {
                mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            } else {
                mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies the alpha to the view and all of its descendants, writing it only where it differs.
     */
    private fun setViewAlphaRecursive(view: View?, value: Float) {
        view ?: return
        if (view.alpha != value) {
            view.alpha = value
        }
        if (view !is ViewGroup) return
        val count = view.childCount
        for (i in 0 until count) {
            setViewAlphaRecursive(view.getChildAt(i), value)
        }
    }

    private fun setupAppBarListener() {
        appBarLayout?.addOnOffsetChangedListener(appBarOffsetListener)
    }

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
        // Turns the offset into a collapse fraction: offset -150 with a scroll range of 300 gives
        // 0.5. A null layout uses abs(offset) as the range, giving 1 for any non-zero offset.
        val maxOffset = appBarLayout?.totalScrollRange ?: abs(offset)
        onAppBarOffset(abs(offset).toFloat() / maxOffset)
    }

    private fun onAppBarOffset(value: Float) {
        // Snaps near-ends to exact values: 0.03 becomes 0 and 0.97 becomes 1. At 0.75 the toolbar
        // title shows at alpha 0.5 and the header children fade to 0.25; at 0.5 the title stays
        // hidden at alpha 0 and the header sits at 0.5.
        val offset = if (value <= 0.05) 0f else if (value >= 0.95f) 1f else value

        setToolBarTitleVisible(offset > 0.5f)

        // Set text Title alpha
        setViewAlphaRecursive(
            toolBar?.getViewById(com.talriza.chat.net.R.id.tv_title),
            max(0f, (offset - 0.5f) * 2)
        )

        // Set header alpha
        (headerLayout?.childCount ?: 0).let {
            for (i in 0 until it) {
                setViewAlphaRecursive(headerLayout?.getChildAt(i), 1 - offset)
            }
        }
    }

    private fun handleNetworkStatus(status: Pair<Int, String?>?) {
        status ?: return
        val code = status.first
        // Any non-zero code ends the download indicator via setDownloadProgress(-1f), bringing
        // back the play icon, and shows the generic network toast.
        if (0 != code) {
            setDownloadProgress(-1f)
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
        }
    }

    private fun setDownloadProgress(progress: Float?) {
        progress ?: return
        // Negative values mean stop and values of 1 or more mean done; both hide the ring and show
        // the play icon. In between, 0.42 hides the play icon (INVISIBLE keeps its space) and sets
        // the ring to 42.
        if (progress < 0f || progress >= 1f) {
            if (progress >= 1f) downloadProgress?.setProgress(100)
            downloadProgress?.visibility = View.GONE
            playIcon?.visibility = View.VISIBLE
        } else {
            playIcon?.visibility = View.INVISIBLE
            downloadProgress?.visibility = View.VISIBLE
            downloadProgress?.setProgress((progress * 100f).toInt())
        }
    }

    private fun startHintAnimation(target: View) {
        if (animationStopped) return
        if (scaleAnimation == null) {
            // Shrinks to 80 percent around the center over 700 ms and repeats once in reverse, so
            // one pulse lasts 1400 ms; with the 500 ms pause posted in onAnimationEnd the loop
            // repeats about every 1.9 seconds.
            scaleAnimation = ScaleAnimation(
                1f,
                0.8f,
                1f,
                0.8f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            ).apply {
                duration = 700
                startOffset = 0
                repeatCount = 1
                repeatMode = Animation.REVERSE
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Rechecked here because stopHintAnimation may run while a pulse is in
                        // flight; without it a stopped hint would be scheduled again.
                        if (animationStopped) return
                        hintHandler.apply {
                            sendEmptyMessageDelayed(HINT_MSG, 500)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
            }
        }
        target.apply {
            // Clearing first restarts the shared animation instance from its beginning on every
            // loop.
            clearAnimation()
            startAnimation(scaleAnimation)
        }
    }

    private fun stopHintAnimation() {
        if (animationStopped) return
        // The flag is set only when a hint view exists, so without a bound view a later start
        // still runs.
        hintView?.let {
            animationStopped = true
            it.clearAnimation()
            hintHandler.run {
                removeMessages(HINT_MSG)
                removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Maps page type to the cover placeholder: 7, 4, 3, 2, 1 and 0 each have their own image, and
     * any other value, such as the initial 9, gets the default one.
     */
    private fun getTypeIconRes(type: Int): Int = when (type) {
        7 -> R.mipmap.collect_circle_pressed_co
        4 -> R.mipmap.collect_circle_pressed_hf
        3 -> R.mipmap.collect_circle_pressed_hc
        2 -> R.mipmap.collect_circle_pressed_vm
        1 -> R.mipmap.collect_circle_pressed_vl
        0 -> R.mipmap.collect_circle_pressed_vc
        else -> R.mipmap.collect_circle_pressed_def
    }

    /**
     * Same type switch as getTypeIconRes, choosing the badge drawn before the location text.
     */
    private fun getTypeTextRes(type: Int): Int = when (type) {
        7 -> R.mipmap.aggregate_co
        4 -> R.mipmap.aggregate_hf
        3 -> R.mipmap.aggregate_hc
        2 -> R.mipmap.aggregate_vm
        1 -> R.mipmap.aggregate_vl
        0 -> R.mipmap.aggregate_vc
        else -> R.mipmap.aggregate_def
    }

    /**
     * A null or empty description hides both the text and its larger click area and drops their
     * listeners; otherwise both trigger a page info update through primaryClickListener.
     */
    private fun updateDescription(description: String?) {
        descriptionText?.text = description ?: ""
        if (description.isNullOrEmpty()) {
            descriptionText?.visibility = View.GONE
            descriptionClickArea?.visibility = View.GONE
            descriptionText?.apply {
                setOnClickListener(null)
                isClickable = false
            }
            descriptionClickArea?.apply {
                setOnClickListener(null)
                isClickable = false
            }
        } else {
            descriptionText?.visibility = View.VISIBLE
            descriptionClickArea?.visibility = View.VISIBLE
            descriptionText?.setOnClickListener(primaryClickListener)
            descriptionClickArea?.setOnClickListener(primaryClickListener)
        }
    }

    private fun setTitle(title: String?) {
        val text = title ?: ""
        titleView?.apply {
            setTitle(text)
            if (title.isNullOrEmpty()) {
                visibility = View.GONE
                setExpandIcon(false, false)
            } else {
                visibility = View.VISIBLE
                // Line overflow is known only after the title is laid out, so the check waits 345
                // ms; the arrow is then shown, in its collapsed form, only when the text exceeds
                // its line limit.
                postDelayed({
                    val outLines = isOutLines
                    setExpandIcon(!outLines, outLines)
                }, 345)
            }
        }
    }

    private fun updateViewCount(count: Long?) {
        // Fills the "{$joincount}" placeholder of the string resource with the formatted count
        // from CommonUtils.getDisplayCount, or with "-" when the count is null.
        val text = resources.getString(R.string.collect_invest_join).replace(
            "{\$joincount}",
            count?.let { CommonUtils.getDisplayCount(it) } ?: "-"
        )
        viewCountText?.text = text
    }

    private fun updateJoinCount(count: Long?) {
        // A non-null count shows the usage text and hides the music row, though updateMusicInfo
        // runs later in bindState and may show that row again.
        if (count == null) {
            joinCountText?.visibility = View.GONE
            joinCountDivider?.visibility = View.GONE
        } else {
            joinCountText?.visibility = View.VISIBLE
            joinCountDivider?.visibility = View.VISIBLE
            musicInfoLayout?.visibility = View.GONE
            val text = resources.getString(R.string.collect_invest_use).replace(
                "{\$joincount}",
                CommonUtils.getDisplayCount(count)
            )
            joinCountText?.text = text
        }
    }

    private fun setPlayIconVisible(visible: Boolean) {
        playIcon?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
            // Reads back the visibility just set: a hidden icon also loses its listener and
            // clickability, while a visible one starts the music player through
            // secondaryClickListener.
            if (this.visibility == View.GONE) {
                setOnClickListener(null)
                isClickable = false
            } else {
                setOnClickListener(secondaryClickListener)
            }
        }
    }

    private fun setFollowHintVisible(visible: Boolean?) {
        visible ?: return
        if (visible) {
            followHintLayout?.visibility = View.VISIBLE
            followHintText?.setText(R.string.text_aggregate_page_follow_hint)
        } else {
            followHintLayout?.visibility = View.GONE
        }
    }

    private fun updateLocation(location: String?, type: Int) {
        // INVISIBLE rather than GONE keeps the row's space in the header when there is no name;
        // the same text also becomes the toolbar title.
        if (location.isNullOrEmpty()) {
            iconText?.visibility = View.INVISIBLE
        } else {
            iconText?.visibility = View.VISIBLE
        }
        setToolBarTitle(location)
        val type = getTypeTextRes(type)
        iconText?.setStartIcon(
            type,
            0f,
            AndroidUtils.dpToPxInt(context, 3).toFloat(),
            location ?: ""
        )
    }

    private fun setToolBarTitle(text: String?) {
        toolBar?.apply { setTitleText(text ?: "") }
    }

    /**
     * Glide shows the type placeholder until the url loads; with a null url and no fallback or
     * error drawable set, the placeholder stays.
     */
    private fun loadCover(url: String?, placeholder: Int) {
        coverImage?.apply { Glide.with(this).load(url).placeholder(placeholder).into(this) }
    }

    /**
     * Order matters at the end: updateJoinCount may hide the music row, and updateMusicInfo,
     * called after it, decides the row's final visibility. Only the hottest list gets the channel
     * here; the other list receives it when its tab is selected.
     */
    private fun bindState(pageInfo: AggregatePageInfo?) {
        pageInfo ?: return
        val type = pageInfo.type
        updateRightAction2(type == 2, pageInfo.collected)

        loadCover(pageInfo.cover, getTypeIconRes(type))
        updateLocation(pageInfo.userName, type)
        updateDescription(pageInfo.description)
        updateViewCount(pageInfo.viewCount)
        setTitle(pageInfo.title)
        setPlayIconVisible(!pageInfo.musicUrl.isNullOrEmpty())
        updateSubscribeAction(pageInfo.detail)
        updateMusicLogo(pageInfo)
        updateJoinCount(pageInfo.joinNum)
        updateListForTab(pageInfo, 0)
        updateMusicInfo(pageInfo.targetUrl, type, pageInfo.subTitle)
    }

    private fun updateMusicLogo(pageInfo: AggregatePageInfo) {
        musicLogoImage?.apply {
            // Hidden first so a type change or a missing logo_url leaves no stale logo on screen.
            visibility = View.GONE
            if (pageInfo.type == 2) {
                (pageInfo.detail as? AfMusicColletInfo)?.logo_url?.let {
                    visibility = View.VISIBLE
                    GlideUtil.loadMusic(this, it, 0)
                }
            }
        }
    }

    private fun updateMusicPlayStatus(code: Int?) {
        code ?: return
        playIcon?.apply {
            downloadProgress?.visibility = View.GONE
            visibility = View.VISIBLE
            // 0 shows the playing animation with a pause icon, 1 pauses it, 2 resets it, and any
            // other code behaves like 1. Every code hides the download ring and shows the play
            // icon.
            when (code) {
                0 -> {
                    musicPlayView?.visibility = View.VISIBLE
                    musicPlayView?.resume()
                    setImageResource(R.drawable.player_ic_pause_big)
                }
                1 -> {
                    musicPlayView?.visibility = View.GONE
                    setImageResource(R.drawable.ic_music_play_big)
                    musicPlayView?.pause()
                }
                2 -> {
                    musicPlayView?.visibility = View.GONE
                    setImageResource(R.drawable.ic_music_play_big)
                    musicPlayView?.reset()
                }
                else -> {
                    musicPlayView?.visibility = View.GONE
                    setImageResource(R.drawable.ic_music_play_big)
                    musicPlayView?.pause()
                }
            }
        }
    }

    /**
     * Ignores null and any detail that is not AfMusicColletInfo, leaving the toolbar as it was; an
     * empty subscribe_id hides the third action and removes its click handler.
     */
    private fun updateSubscribeAction(extra: Any?) {
        extra ?: return
        if (extra !is AfMusicColletInfo) return
        if (extra.subscribe_id.isNullOrEmpty()) {
            rightAction3Icon?.visibility = View.GONE
            toolBar?.setRightAction3OnClickListener(null)
        } else {
            // Builds the loading container on first use, then shows the icon with the spinner
            // hidden and attaches the login click.
            ensureRightAction3View()
            setLoadingVisible(false)
            toolBar?.setRightAction3OnClickListener(tertiaryClickListener)
        }
    }

    /**
     * Fed by the ViewModel's login-success event as well as updateSubscribeAction; true swaps the
     * icon for the spinner, false swaps back, and null changes nothing.
     */
    private fun setLoadingVisible(visible: Boolean?) {
        visible ?: return
        if (visible) {
            rightAction3Icon?.visibility = View.GONE
            loadingProgress?.visibility = View.VISIBLE
        } else {
            rightAction3Icon?.visibility = View.VISIBLE
            loadingProgress?.visibility = View.GONE
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun ensureRightAction3View() {
        val context = context ?: return
        // compareAndSet makes the loading container get added to the toolbar at most once per
        // fragment view. Later calls only toggle visibility through setLoadingVisible.
        if (!loadingStarted.compareAndSet(false, true)) return
        loadingContainer = FrameLayout(context)
        loadingProgress = ProgressBar(context)
        // The spinner uses a rotating drawable bounded to the dp_17 dimension on both sides
        // instead of the default indeterminate style.
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.loading_rotate_big)
        drawable?.apply {
            val size = context.resources.getDimensionPixelOffset(R.dimen.dp_17)
            setBounds(0, 0, size, size)
            loadingProgress?.setIndeterminateDrawableTiled(this)
        }
        rightAction3Icon = ImageView(context).apply { setImageResource(R.drawable.circle_small_logo) }
        loadingContainer?.apply {
            // The progress bar is added first and the icon second, so the icon draws above it in
            // the same frame; setLoadingVisible keeps only one of them visible at a time.
            addView(loadingProgress)
            addView(rightAction3Icon)
            toolBar?.addRightAction3View(this)
        }
    }

    private fun setupViewModel() {
        activity?.let {
            // Scoped to the activity, so the same ViewModel instance outlives this fragment's view
            // and re-delivers its current values to the observers of a new view.
            viewModel = ViewModelProvider(it)[AggregatePageViewModel::class.java]
        }
    }

    private fun setupObservable() {
        viewModel?.apply {
            // Every observer is bound to viewLifecycleOwner, so delivery stops when the view is
            // destroyed and no callback touches views after onDestroyView.
            getPageInfo().observe(viewLifecycleOwner) { bindState(it) }
            getPageIdEvent().observe(viewLifecycleOwner) { openUserProfile(it) }
            getVidEvent().observe(viewLifecycleOwner) { openVideoList(it) }
            getPlayProgress().observe(viewLifecycleOwner) { setDownloadProgress(it) }
            getErrorEvent().observe(viewLifecycleOwner) { handleNetworkStatus(it) }
            getSourceTypeEvent().observe(viewLifecycleOwner) { updateMusicPlayStatus(it) }
            getToastResEvent().observe(viewLifecycleOwner) { showMessageRes(it) }
            getDuetJoinEvent().observe(viewLifecycleOwner) { handleDuetInfo(it) }
            getLoginSuccessEvent().observe(viewLifecycleOwner) { setLoadingVisible(it) }
            getToastEvent().observe(viewLifecycleOwner) { showErrorMessage(it) }
            getLikeGuideEvent().observe(viewLifecycleOwner) { setFollowHintVisible(it) }
            getNetworkErrorEvent().observe(viewLifecycleOwner) { handleRefreshEvent(it) }
            getLoopRetryData().observe(viewLifecycleOwner) { retryOrQueue(it) }
            getLoginRequestEvent().observe(viewLifecycleOwner) { openLogin(it) }
        }
    }

    /** The login sheet for a request (login source, and the request code whose result the activity hands back). */
    private fun openLogin(request: Pair<String, Int?>?) {
        val act = activity ?: return
        request ?: return
        val code = request.second
        if (code == null) LoginLauncher.startLikeLoginIfOnline(act, request.first)
        else LoginLauncher.startLikeLoginForResult(act, code, request.first)
    }

    private fun showErrorMessage(message: Pair<Int, String?>?) {
        message ?: return
        val code = message.first
        val content = message.second
        // Code 0 counts as no error, and an error without text shows nothing.
        if (0 == code || content.isNullOrEmpty()) return
        showToast(content)
    }

    override fun retryRequest(bean: LoopRetryBean?) {
        // Only a retry bean of type 10001 marked for retry re-runs the login action; every other
        // bean is ignored.
        if (bean?.type == 10001 && bean.retry == true) {
            viewModel?.dispatchLoginAction()
        }
    }

    private fun collectMusic() {
        viewModel?.onCollectClick(context)
    }

    private fun subscribeMusic(view: View?) {
        viewModel?.onSubscribeClick(activity)
    }

    private fun loginClick() {
        viewModel?.onLoginClick(activity)
    }

    private fun postPageTitle() {
        viewModel?.updatePageInfo()
    }

    private fun initMusicPlayer() {
        viewModel?.initMusicPlayer()
    }

    private fun openUserProfile(userId: OneTimeEvent<String>) {
        if (userId.hasBeenHandled()) return
        val uid = userId.consume() ?: return
        val userInfo = AfUserInfo().apply { userid = uid }
        PersonActivity.startPersonPageDefault(context, userInfo)
    }

    private fun openVideoList(vid: OneTimeEvent<String>) {
        if (vid.hasBeenHandled()) return
        val video = vid.consume() ?: return
        context?.apply {
            val intent = Intent(this, NewPlayVideoListActivity::class.java).apply {
                putExtra("resourecebvideoid", video)
                putExtra("resourecefrommusic", viewModel?.isMusicCollect() ?: false)
                // SINGLE_TOP delivers the intent to an existing list activity already at the top
                // of the stack instead of stacking another copy.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("has_more_videoS", false)
            }
            startActivity(intent)
        }
    }

    private fun handleDuetInfo(info: Pair<ComeFrom, AggregatePageInfo>?) {
        info ?: return
        val source = info.first
        val duetInfo = info.second.detail as? AfDuetInfo
            ?: return
        // Prefers the local cache: the cached file replaces the url only if the cache manager
        // knows a stored length and the file on disk has exactly that size, so a partially written
        // file is not handed to the recorder.
        var path = duetInfo.video_url ?: return
        val length = VideoCacheManager.getInstance()
            .getStoredLengthForUrl(path)
        if (length > 0L) {
            val cacheFile = VideoCacheFiles.getCacheFileForUrl(path)
            if (cacheFile.exists() && cacheFile.length() == length) {
                path = cacheFile.absolutePath
            }
        }

        // With neither an activity id nor title, the hash tags come from the duet source video as
        // found in the hottest list, or an empty list if it is not there; otherwise the single
        // activity becomes the only tag.
        val list = ArrayList<HashTagInfo>()
        // Without an activity, reuse the hash tags of the original video if it is known
        val hashTags: List<HashTagInfo> = if (duetInfo.activity_id.isNullOrEmpty()
            && duetInfo.activity_title.isNullOrEmpty()) {
            (if (!duetInfo.duetVideoid.isNullOrEmpty()) {
                hotListFragment?.getVideoInfo(duetInfo.duetVideoid)?.hashTags
            } else {
                null
            }) ?: list
        } else {
            list.add(
                HashTagInfo(duetInfo.activity_id, duetInfo.activity_title, 0L)
            )
            list
        }

        // The recorder receives the resolved path, the fixed "duet_collection" source tag and the
        // ComeFrom carried by the event.
        RecordDuetVideoActivity.startDuetVideoDefaultDuration(
            lifecycle,
            activity,
            path,
            duetInfo.duetVideoid,
            duetInfo.music_id,
            hashTags,
            "duet_collection",
            duetInfo.video_status,
            duetInfo.duetCameraType,
            source
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_aggregate_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViewModel()
        setupObservable()
        // Runs after the observers are registered, so the first page info the ViewModel sets
        // reaches bindState. String arguments that createFragment skipped arrive as null.
        viewModel?.setPageInfo(
            arguments?.getSerializable("key_info"),
            arguments?.getString("key_info_user"),
            arguments?.getString("key_info_video")
        )

    }

    override fun onVisible() {
        // Each time the page becomes visible it stops the connectivity watch and re-runs
        // dispatchLoginAction, the same call retryRequest makes.
        stopObservingConnectivity()
        viewModel?.dispatchLoginAction()
    }

    override fun trackPageView() {
        reportPageView(buildPageLog(viewPager?.currentItem ?: 0))
    }

    /**
     * Index 0 logs host "Hot" and 1 logs "Rank"; any other index leaves host unset. code comes
     * from getPageId, while extraA carries the ViewModel's page id.
     */
    private fun buildPageLog(index: Int): PvLogParams {
        val logRecord = PvLogParams()
        logRecord.code = getPageId()
        logRecord.extraA = viewModel?.getPageId()
        when (index) {
            0 -> logRecord.host = "Hot"
            1 -> logRecord.host = "Rank"
            else -> {
            }
        }
        return logRecord
    }

    private fun reportTabLog(index: Int) {
        val logRecord = buildPageLog(index)
        LogManager
            .logEvent(logRecord.code, getClsName(), logRecord)
    }

    private fun updateListForTab(pageInfo: AggregatePageInfo, tab: Int) {
        // Converts the page type into the list's channel type: 7 becomes 5, 2 and 1 swap to 1 and
        // 2, 4 and 3 stay, others become 0. Tab 0 updates the hottest list, any other tab the
        // latest list.
        val type = when (pageInfo.type) {
            7 -> 5
            4 -> 4
            3 -> 3
            2 -> 1
            1 -> 2
            else -> 0
        }
        if (tab == 0) {
            hotListFragment?.updateChannel(viewModel?.getJoinVideoId(pageInfo), pageInfo.id, type)
        } else {
            rankListFragment?.updateChannel(viewModel?.getJoinVideoId(pageInfo), pageInfo.id, type)
        }
    }

    override fun shouldTrackPv(): Boolean = true

    override fun getClsName(): String = "AggregatePageFragment"

    /**
     * Cancels pending hint messages so the handler cannot restart an animation after the fragment
     * is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        appBarLayout?.apply { removeOnOffsetChangedListener(appBarOffsetListener) }
        hintHandler.run {
            removeMessages(HINT_MSG)
            removeCallbacksAndMessages(null)
        }
    }

    override fun onDestroyView() {
        iconText?.destroy()
        // Resetting lets ensureRightAction3View build a fresh container for the next view's
        // toolbar.
        loadingStarted.set(false)
        super.onDestroyView()
    }

    /**
     * Falls back to the base page id until the ViewModel exists.
     */
    override fun getPageId(): Int = viewModel?.getPageSource() ?: super.getPageId()

    /**
     * Music follows the foreground state: paused here in onPause and resumed in onResume.
     */
    override fun onPause() {
        super.onPause()
        viewModel?.pauseMusic()
    }

    override fun onResume() {
        super.onResume()
        viewModel?.resumeMusic()
    }

    /**
     * Serves the two list fragments by index; position % 2 keeps lookups inside both arrays, and a
     * null slot yields a plain empty Fragment.
     */
    private class TabPagerAdapter(
        fm: FragmentManager,
        private val titles: Array<String>,
        private val fragments: Array<Fragment?>
    ) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int = titles.size

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position % 2]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position % 2] ?: Fragment()
        }
    }

    companion object {
        private const val HINT_MSG = 1

        /**
         * Null user and video ids are not stored, so onActivityCreated reads them back as null.
         */
        fun createFragment(pageInfo: Serializable?, userId: String?, videoId: String?): Fragment {
            return AggregatePageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("key_info", pageInfo)
                    userId?.let { putString("key_info_user", it) }
                    videoId?.let { putString("key_info_video", it) }
                }
            }
        }
    }
}
