/*
 * A LinearLayout that shows a network-error layout. It wires its retry text to open settings
 * through CommonUtils, colours the tips text and fills a ViewPager with two built-in banner
 * entries. Every constructor runs initView, which inflates into this view before calling
 * setupPager. The pager starts deep inside a large position range, and the banner list is built
 * once and then reused from netInfoList.
 */
package com.talriza.chat.discover.nearby.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.following.bean.NetInfo
import app.recommend.cards.BannerPagerAdapter
import com.blankj.utilcode.util.ColorUtils
import com.talriza.chat.net.R
import com.talriza.chat.utils.CommonUtils
import transformer.BannerPageTransformer

class NetworkErrorView : LinearLayout {

    private var contentView: View? = null
    private var viewPager: ViewPager? = null
    /**
     * Stays null until getDefaultNetInfoList first runs, then holds the cached banner list.
     */
    private var netInfoList: MutableList<NetInfo>? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Attaching to this view makes the inflated children its own, so the lookups below find
        // them.
        contentView = LayoutInflater.from(context).inflate(R.layout.network_error_view, this, true)
        // While the constructor runs the view has no parent, so rootView is this view itself and
        // the search covers only the inflated layout.
        viewPager = this.rootView?.findViewById(R.id.vp_hot)
        val tvNetwork = this.rootView?.findViewById<TextView>(R.id.tv_network_retry)
        val tvNetworkTips = contentView?.findViewById<TextView>(R.id.tv_network_tips)
        tvNetwork?.setOnClickListener {
            CommonUtils.openSettings(this.context)
        }
        tvNetworkTips?.setTextColor(ColorUtils.getColor(R.color.color_333333))
        setupPager()
    }

    private fun setupPager() {
        val mAdapter = BannerPagerAdapter()
        // Keeps four pages on each side of the current one alive.
        viewPager?.offscreenPageLimit = 4
        viewPager?.adapter = mAdapter
        val infoList = getDefaultNetInfoList()
        mAdapter.setBanners(infoList)
        viewPager?.setPageTransformer(false, BannerPageTransformer())
        // 设置一个较大的初始位置以实现无限循环效果
        val initialPosition = (Int.MAX_VALUE / 2) / infoList.size * infoList.size
        // Passing false jumps straight to the start position without animating.
        viewPager?.setCurrentItem(initialPosition, false)

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun getDefaultNetInfoList(): MutableList<NetInfo> {
        // The first call creates and fills the list; later calls return that same instance, so
        // entries are added only once.
        return netInfoList ?: run {
            netInfoList = mutableListOf()
            netInfoList?.apply {
                add(NetInfo("2396237", R.drawable.net_rec_1, 1136, (2.9 * 1000 * 1000).toInt(), R.string.str_net_cover1))
                add(NetInfo("2598767", R.drawable.net_rec_2, 836, (4.2 * 1000 * 1000).toInt(), R.string.str_net_cover2))
            }
            netInfoList!!
        }
    }


}
