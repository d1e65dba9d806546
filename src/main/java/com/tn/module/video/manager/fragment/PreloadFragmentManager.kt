package com.tn.module.video.manager.fragment

import logging.Logger2
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.NetworkUtils
import com.snail.sdk.exo.videocache.preload.PreloadManager
import ad.model.FeedItem
import com.tn.module.video.cache.PopularCache
import com.tn.module.video.cons.InitType
import com.tn.module.video.dot.VideoDotReport
import com.tn.module.video.ext.isPopularTab
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.loader.LoaderFactory
import com.tn.sdk.base.cache.tryGetObject
import app.network.listener.NetworkStatusListener
import callbacks.LoadCallback
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections

class PreloadFragmentManager(val fragment: Fragment) : OnPageChangeListener,
    LoadCallback<Any>, Reloadable, NetworkStatusListener {

    /**
     * True when the most recently selected page index is greater than the one before it.
     * onPageSelected sets it, and start and reportScrollDirection read it to choose the preload
     * window and the reported init type.
     */
    private var upglide = false

    private val tag = "PreloadFragmentManager"


    private fun reportScrollDirection() {
        if (upglide) {
            VideoDotReport.setInitType(InitType.NEXT)
        } else {
            VideoDotReport.setInitType(InitType.LAST)
        }
    }

    override fun onResult(isLoadMore: Boolean, data: Any?) {
        Logger2.d(tag, "onSuccess isLoadMore:$isLoadMore upglide:$upglide")
        // A fresh, non-load-more result resets the remembered page to -1, so the next selected
        // page (any index of 0 or more) counts as an upward move.
        if (!isLoadMore) {
            position = -1
        }

    }

    override fun onError(code: Int?, errMsg: String?) {
    }

    /**
     * The lock only covers reading the adapter items and launching the coroutine. The preloading
     * itself runs afterwards on the IO dispatcher inside the fragment's lifecycle scope.
     */
    @Synchronized
    fun start(position: Int, isConnectNet: Boolean = false) {
        val manager = tryGetObject(fragment, VideoListUiFragmentManager::class.java)
        val items = manager?.adapter?.items
        if (items.isNullOrEmpty()) return
        val newList = Collections.synchronizedList(items)
        fragment.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val size = newList.size
                //上滑时预加载后面第二项（首项或网络恢复时从1开始），下滑时预加载前一项
                var start = 1
                var end = 1
                // Example with 10 items: moving up to page 3 gives start = end = 5, and landing on
                // page 0 gives items 1..2. Moving down to page 3 gives item 2. Moving down to page
                // 0 gives -1, which the range check below rejects with an error log.
                if (upglide) {
                    end = position + 2
                    if (position != 0 && !isConnectNet) {
                        start = position + 2
                    }
                } else {
                    start = position - 1
                    end = start
                }
                if (start in 0 until size && end in 0 until size) {
                    try {
                        // Pending preloads are cancelled before new ones are queued, so only the
                        // current window gets preloaded.
                        PreloadManager.getInstance().cancelAll()
                        val filterData = newList.slice(start..end)
                        Logger2.d(tag, "filterData size:${filterData.size}")
                        val loadPageType = (fragment as VideoListFragment).pageType
                        filterData.forEach {
                            // Only video entries are handed to the loader; other feed items in the
                            // window are skipped.
                            if (it !is FeedItem.VideoItem) return@forEach
                            Logger2.d(
                                tag,
                                "filterData:url=${(it as FeedItem.VideoItem).videoItem.url}"
                            )
                            LoaderFactory.createLoader(111).load(it, loadPageType)
                        }
                        // Any exception inside this block ends the round silently.
                        PreloadManager.getInstance().startPreloadAll()
                    } catch (e: Exception) {

                    }
                } else {
                    Logger2.e(
                        tag,
                        "preload size more than recyclerView invalid size"
                    )
                }
            }
        }
    }

    override fun onNetworkTypeChanged(netType: NetworkUtils.NetworkType?) {
        if (fragment.isVisible) {
            // Rebuilds the window for the last selected page with isConnectNet set, so an upward
            // window starts from item 1.
            start(position, true)
        }
    }

    private var position = -1

    override fun onPageSelected(position: Int) {
        //记得保存是否上拉
        upglide = position > this.position
        Logger2.d(tag, "onPageSelected upglide:$upglide")
        this.position = position
        reportScrollDirection()
    }

    override fun onDisconnected() {
    }

    override fun lazyInit() {
        // The cache is cleared off the main thread, and only when this fragment is a
        // VideoListFragment on the popular tab.
        fragment.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                if (fragment is VideoListFragment) {
                    if (fragment.isPopularTab()) {
                        PopularCache.clear()
                    }
                }
            }
        }
    }
}
