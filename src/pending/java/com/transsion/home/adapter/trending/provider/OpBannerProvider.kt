/*
 * Binds a paging carousel of operation banners as one row of a trending feed, sized from the
 * screen width, and keeps the last bound holder, item and adapter so later calls act on that row.
 * convert builds a MultiBannerAdapter from the item's banners and, when the item asks for it,
 * loads an ad view through WrapperBanner and splices it into the list once it arrives. It then
 * wires page selection, clicks and spacing. Page selection does two things: it pushes the page's
 * hue to the TrendingAdapter banner callback, and it reports exposure for the page being left.
 * Clicks open the banner's deep link through ARouter with an extra query parameter.
 */
package com.transsion.home.adapter.trending.provider

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.banner.banner.Banner
import com.transsion.banner.banner.adapter.MultiBannerAdapter
import com.transsion.banner.banner.config.BannerType
import com.transsion.baselib.helper.DeepLinkHelper
import com.transsion.baselib.utils.ThemeUtils
import com.transsion.home.R
import com.transsion.home.adapter.trending.TrendingAdapter
import com.transsion.home.preload.PreloadManager
import com.transsion.moviedetailapi.bean.BannerData
import com.transsion.moviedetailapi.bean.Image
import com.transsion.moviedetailapi.bean.OperateItem
import com.transsion.moviedetailapi.bean.PostItemType
import com.transsion.wrapperad.middle.WrapperAdListener
import com.transsion.wrapperad.middle.banner.WrapperBanner
import com.transsion.wrapperad.scene.SceneConfig
import com.transsion.wrapperad.util.LogUtil
import decoration.SpaceItemDecoration
import com.tn.incentives.show
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.OnPageChangeListener
import logging.Logger
import report.ReportHelper

/**
 * preloadManager may supply an already inflated banner view for the first holder, and pageFrom is
 * handed to every adapter built in convert.
 */
class OpBannerProvider(
    private val preloadManager: PreloadManager?,
    private val pageFrom: String
) : BaseTrendingProvider<OperateItem>() {

    /**
     * Rebuilt on every convert, so callbacks registered earlier read whichever adapter is current.
     */
    private var bannerAdapter: MultiBannerAdapter? = null
    /**
     * Index into the adapter's data list of the last selected page; onPageSelected and
     * trackCurrentExposure report exposure for it.
     */
    private var currentPosition = 0
    private var holder: BaseViewHolder? = null
    private var item: OperateItem? = null
    private var currentData: BannerData? = null
    /**
     * Created lazily by insertBannerAd and kept afterwards, even after destroyBannerAd.
     */
    private var wrapperBanner: WrapperBanner? = null

    companion object {}

    override val itemViewType: Int
        get() = PostItemType.BANNER.ordinal

    override val layoutId: Int
        get() = R.layout.post_list_item_op_banner

    override fun convert(helper: BaseViewHolder, item: OperateItem) {
        this.holder = helper
        this.item = item
        helper.getViewOrNull<Banner<BannerData, MultiBannerAdapter>>(R.id.banner)?.also { mBanners ->
            val params = mBanners.layoutParams
            // The height is the width minus 112dp of side space (the two 56dp paddings set later),
            // scaled to 16:9; e.g. a 1080px screen at density 3 gives (1080-336)*9/16 = 418px
            // after integer division.
            params.width = ScreenUtils.getScreenWidth()
            //根据图片宽高比例计算得出的轮播图高度，其中16:9是图片的宽高比例
            params.height = (params.width - SizeUtils.dp2px(56.0f + 56f)) * 9 / 16
            mBanners.layoutParams = params
            val total = item.banner?.banners?.size
            LogUtil.log("loadBannerAd() banner size=$total")
            item.banner?.banners?.also { banners ->
                val opBanner = item.banner
                //初始化适配器
                bannerAdapter = MultiBannerAdapter(banners, pageFrom, item.type)
                // refreshAd is cleared only when an ad view actually arrives, so a failed load
                // leaves it set and the next bind tries again.
                if (opBanner?.refreshAd == true) {
                    insertBannerAd(item, mBanners) {
                    }
                }

                //改变初始默认选中位置
                mBanners.setStartPosition(banners.size)
                //设置adapter
                mBanners.setAdapter(bannerAdapter, true, false)
                mBanners.addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        val bannerList = bannerAdapter?.getDataList()
                        val listSize = bannerList!!.size
                        // Positions outside the data list are ignored, so colors and
                        // currentPosition change only for in-range pages.
                        if ((position < listSize) && (position >= 0)) {
                            applyBannerColors(helper, bannerList[position])
                            //上报上一个选中位置的曝光
                            if (currentPosition in 0..<bannerList.size) {
                                // Reads currentPosition before it is overwritten, so exposure goes
                                // to the page being left; the first selection reports index 0, the
                                // initial value.
                                val bannerData = bannerList[currentPosition]
                                ReportHelper.reportExposure(
                                    item.pageName, "opt", item.type,
                                    bannerData?.subjectId,
                                    hasResource = bannerData?.hasResource,
                                    deepLink = bannerData?.deepLink,
                                    index = currentPosition,
                                    imageUrl = bannerData?.image?.url,
                                    builtIn = bannerData?.builtIn
                                )
                            }
                            currentPosition = position
                        }
                    }
                })
                // Applies the first banner's colors and adapter position right away, without
                // waiting for a page selection.
                bindFirstBanner(helper)
                //设置是否自动轮播
                mBanners.isAutoLoop(opBanner?.autoPlay ?: false)
                opBanner?.interval?.also { intervalSeconds ->
                    try {
                        // The interval is in seconds, e.g. 5 becomes 5000ms; a failing conversion
                        // is logged and the loop time is left unchanged.
                        mBanners.setLoopTime(intervalSeconds.toLong() * 1000)
                    } catch (e: Exception) {
                        Logger.logE("OpBannerProvider", e.message ?: "", e)
                    }
                }
                // Opens the link before reporting the click, using the position the banner passes
                // in.
                mBanners.setOnBannerListener { data, position ->
                    openDeepLink(data)
                    ReportHelper.reportClick(
                        item.pageName,
                        "opt",
                        item.type,
                        data.subjectId,
                        hasResource = data.hasResource,
                        deepLink = data.deepLink,
                        index = position,
                        imageUrl = data.image?.url,
                        builtIn = data.builtIn
                    )
                }
                // 设置banner的绘制范围
                (mBanners.viewPager2.getChildAt(0) as RecyclerView).apply {
                    // The guard keeps a single spacing decoration when the same view is bound
                    // again; without it the spacing would add up on every bind.
                    if (itemDecorationCount <= 0) {
                        addItemDecoration(
                            SpaceItemDecoration(SizeUtils.dp2px(10f))
                        )
                    }
                }
                // The 56dp side padding lets neighbouring pages peek in and matches the 112dp
                // subtracted in the height calculation.
                mBanners.setRecyclerViewPadding(SizeUtils.dp2px(56f))

                (getAdapter() as? TrendingAdapter)?.getBannerCallback()?.attachBanner(mBanners)
            }
        }
    }

    /**
     * Only releases the ad wrapper; the field stays set, so a later insertBannerAd reuses the same
     * object.
     */
    fun destroyBannerAd() {
        wrapperBanner?.destroy()
    }

    private fun openDeepLink(data: BannerData) {
        val link = data.deepLink
        if (link != null) {
            //附加运营位类型参数
            val uri = DeepLinkHelper.resolveUri(
                Uri.parse(link + (if (link.contains("?")) "&" else "?") + "ops=" + (PostItemType.BANNER.value))
            )
            // Navigation happens only when DeepLinkHelper resolves the uri.
            if (uri != null) {
                ARouter.getInstance().build(uri).navigation()
            }
        }
    }

    /**
     * The placeholder uses the same dark hue for both themes, so applyBannerColors paints the same
     * gradient behind an ad in either mode; adview carries the ready ad view.
     */
    private fun createAdPlaceholder(view: View): BannerData {
        return BannerData(
            image = Image(
                averageHueDark = "#101114",
                averageHueLight = "#101114",
            ), type = BannerType.AD.ordinal
        ).apply {
            this.adview = view
        }
    }

    /**
     * callback runs only when a non-null ad view is delivered; a null view leaves the list and
     * refreshAd untouched.
     */
    fun insertBannerAd(
        item: OperateItem,
        banner: Banner<BannerData, MultiBannerAdapter>,
        callback: () -> Unit
    ) {
        val total = item.banner?.banners?.size
        LogUtil.log("loadBannerAd() 2 banner size=$total")

        if (wrapperBanner == null) {
            wrapperBanner = WrapperBanner()
        }
        wrapperBanner?.apply {
            // Runs on the main dispatcher, so list and adapter changes happen on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                loadBannerAd("TrendingBannerScene", banner.context, object : WrapperAdListener() {
                    override fun onBannerViewReady(bannerView: View?) {
                        if (bannerView != null) {
                            // The ad position is clamped into 0..size. A clamped value of size
                            // appends the ad after the last banner.
                            val adPosition = SceneConfig.getBannerAdPosition(
                                SceneConfig.getSceneConfig("TrendingBannerScene")
                            ).let { position ->
                                val bannerList = item.banner?.banners?.toMutableList()
                                val size = bannerList?.size ?: 0
                                when {
                                    // E.g. a configured position of 7 with 5 banners becomes 5,
                                    // and -1 becomes 0.
                                    position > size -> size// 超出范围时取列表长度
                                    position < 0 -> 0
                                    else -> position
                                }
                            }
                            if (adPosition >= 0 && adPosition <= (item.banner?.banners?.size ?: 0)) {
                                val bannerList = item.banner?.banners?.toMutableList()
                                // getOrNull gives null when the ad goes after the last banner,
                                // which sends that case to the insert branch.
                                val bannerData = bannerList?.getOrNull(adPosition)
                                Logger.logD("OpBannerProvider", "banner list size=${bannerList?.size}")
                                // If the slot already holds an ad, it is replaced instead of a
                                // second ad being added, e.g. when an ad loads again for the same
                                // item.
                                if (bannerData?.type == BannerType.AD.ordinal) {
                                    bannerList?.set(adPosition, createAdPlaceholder(bannerView))
                                    // Writing the list back to the item means later binds and
                                    // refreshSubjectItem see the list that includes the ad.
                                    item.banner?.banners = bannerList
                                    bannerAdapter?.setDataList(bannerList)
                                } else {
                                    bannerList?.add(adPosition, createAdPlaceholder(bannerView))
                                    item.banner?.banners = bannerList
                                    bannerAdapter?.setDataList(bannerList)
                                }
                                if (bannerList != null) {
                                    // Jumps without animation to adPosition plus the list size,
                                    // the same offset used by setStartPosition, so the ad becomes
                                    // the visible page; e.g. 5 banners plus an ad at 2 gives size
                                    // 6 and item 8.
                                    bannerAdapter?.setCurrentPosition(bannerList.size + adPosition)
                                    banner.setCurrentItem(
                                        adPosition + bannerList.size,
                                        false
                                    )
                                }
                            }
                            item.banner?.run {
                                refreshAd = false
                            }
                            callback()
                        }
                    }

                })
            }
        }
    }
    /**
     * 刷新指定id的运营位item
     */
    fun refreshSubjectItem(subjectId: String) {
        // currentItem modulo realCount gives the data index, e.g. item 8 with 6 entries is index
        // 2; only the visible page is refreshed, and only when its subjectId matches.
        holder?.getViewOrNull<Banner<BannerData, MultiBannerAdapter>>(R.id.banner)?.apply {
            val currentItem = currentItem
            val realPosition = currentItem % realCount
            val data = adapter.getDataList()[realPosition]
            if (data is BannerData) {
                if (subjectId == data.subjectId) {
                    adapter?.notifyItemChanged(currentItem)
                }
            }
        }
    }

    /**
     * 曝光当前用户正在滑动落脚点的那个轮播图
     */
    fun trackCurrentExposure() {
        // An empty list or an out-of-range currentPosition reports nothing; otherwise the settled
        // page's exposure is sent with the last bound item's page name and type.
        bannerAdapter?.getDataList()?.run {
            if (isNotEmpty() && currentPosition < size && currentPosition >= 0) {
                this[currentPosition]?.apply {
                    ReportHelper.reportExposure(
                        item?.pageName,
                        "opt",
                        item?.type,
                        subjectId,
                        hasResource = hasResource,
                        deepLink = deepLink,
                        index = currentPosition,
                        imageUrl = image?.url,
                        builtIn = builtIn
                    )
                }
            }
        }
    }

    /**
     * Only the text after the first # is used, with alpha 00 and ff in front, e.g. "#101114" fades
     * from transparent "#00101114" to opaque "#ff101114" going upward; bad hex makes parseColor
     * throw, which applyBannerColors catches.
     */
    fun setGradientBackground(holder: BaseViewHolder, hue: String) {
        if (hue.isEmpty() || !hue.contains("#")) return
        // 创建一个GradientDrawable对象
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP, // 从下往上的渐变
            intArrayOf(
                Color.parseColor("#00${hue.split("#")[1]}"),
                Color.parseColor("#ff${hue.split("#")[1]}")
            ) // 渐变颜色数组
        )
        holder.getViewOrNull<View>(R.id.gradient)?.also {
            it.show()
            it.background = gradient
        }
    }

    /**
     * Does nothing for an empty list; setCurrentPosition(size) mirrors the start offset used by
     * setStartPosition.
     */
    fun bindFirstBanner(holder: BaseViewHolder) {
        val total = bannerAdapter?.getDataList()
        if (total?.isNotEmpty() == true) {
            total[0].also { data ->
                bannerAdapter?.setCurrentPosition(total.size)
                applyBannerColors(holder, data)
            }
        }
    }

    /**
     * currentData is recorded even when nothing else happens, e.g. no TrendingAdapter, null data
     * or a null image.
     */
    private fun applyBannerColors(holder: BaseViewHolder, data: BannerData?) {
        currentData = data
        (getAdapter() as? TrendingAdapter)?.let { trendingAdapter ->
            if (data != null) {
                data.image?.also {
                    try {
                        // isDark stays true only when the theme's hue string is present and
                        // parses; then the gradient is also painted.
                        var isDark = true
                        val averageHue = if (ThemeUtils.isDarkMode()) {
                            if (!it.averageHueDark.isNullOrEmpty()) {
                                val color = Color.parseColor(it.averageHueDark)
                                // 设置背景
                                setGradientBackground(holder, it.averageHueDark ?: "")
                                color
                            } else {
                                // Without a hue for the current theme, the else branch supplies
                                // the color, isDark becomes false, and the gradient view is left
                                // as it was.
                                isDark = false
                                s0.a_2.c(context, com.tn.lib.widget.R.color.bg_01)
                            }
                        } else {
                            if (!it.averageHueLight.isNullOrEmpty()) {
                                val color = Color.parseColor(it.averageHueLight)
                                // 设置背景
                                setGradientBackground(holder, it.averageHueLight ?: "")
                                color
                            } else {
                                isDark = false
                                s0.a_2.c(context, com.tn.lib.widget.R.color.bg_01)
                            }
                        }
                        trendingAdapter.getBannerCallback()?.onBannerColorChanged(averageHue, isDark)
                    } catch (e: Exception) {
                        // Any parse failure is logged and reported to the callback as white with
                        // isDark false.
                        Logger.logE("OpBannerProvider", e.message.orEmpty(), e)
                        trendingAdapter.getBannerCallback()?.onBannerColorChanged(Color.WHITE, false)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        val manager = preloadManager
        // The preloaded view is used only while the manager reports it unconsumed and holds a
        // view; otherwise the base class inflates the layout.
        return if (manager != null && !manager.isConsumed() && manager.getBannerView() != null) {
            Logger.logD("MainXMLPreload", "banner")
            val view = manager.getBannerView()!!
            // Gives the preloaded view match-parent width and wrap-content height, since it was
            // not inflated against the parent.
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            BaseViewHolder(view)
        } else super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Acts on the last bound holder's banner, stopping or restarting its loop; before any bind it
     * does nothing.
     */
    fun setPaused(isPaused: Boolean) {
        holder?.getViewOrNull<Banner<BannerData, MultiBannerAdapter>>(R.id.banner)
            ?.apply {
                if (isPaused) {
                    stop()
                } else {
                    start()
                }
            }
    }

}
