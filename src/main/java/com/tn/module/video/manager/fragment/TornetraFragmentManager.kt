/*
 * Inserts stream ads into a video list fragment's feed. lazyInit picks the ad source, inserts an
 * ad after the current page whenever the source's ad id LiveData emits, fetches ads on every
 * resume and clears the source's cache on destroy. onPageSelected only records the position, while
 * onPageFocused inserts at the focused position. Each insertion evicts the oldest ad, adds the new
 * one after the page, rebinds a few following items and reports the ad's page to GoldAgentManager.
 */
package com.tn.module.video.manager.fragment

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import com.tn.module.video.ad.IStreamAd
import com.tn.module.video.ad.InfoStreamAd
import com.tn.module.video.ad.InfoStreamAdManager
import com.tn.module.video.ext.isState1
import com.tn.module.video.fragment.VideoListFragment
import com.tn.sdk.base.cache.FragmentLazyValue
import com.tn.sdk.base.cache.tryGetObject
import video.feed2.VideoFeedAdapter
import logging.Logger2

class TornetraFragmentManager(private val fragment: VideoListFragment) : DefaultLifecycleObserver,
    OnPageChangeListener, Reloadable {

    private val goldAgentManagerLazy = FragmentLazyValue(GoldAgentManager::class.java, fragment)
    private val goldAgentManager: GoldAgentManager?
        get() = goldAgentManagerLazy.value as GoldAgentManager?

    var streamAd: IStreamAd? = null
        private set
    private val adapter: VideoFeedAdapter?
        get() {
            val fragmentManager =
                fragment.tryGetObject(VideoListUiFragmentManager::class.java)
            return fragmentManager?.adapter
        }
    /**
     * Starts at 0, so an ad id emitted before any page selection inserts after the first item.
     */
    private var currentPosition = 0
    private val tag = "TornetraFragmentManager"

    private fun insertAd(position: Int) {
        // Any exception, such as from requireContext on a detached fragment or an out-of-range
        // list index, abandons the insertion silently.
        try {
            val video = adapter
            // Nothing is inserted without an ad source, or when getAdItem returns null. The item
            // count is passed as 0 when no adapter exists.
            val ad = streamAd ?: return
            val item =
                ad.getAdItem(fragment.requireContext(), position, video?.itemCount ?: 0) ?: return
            // Eviction happens only once an item is ready to insert. The evicted ad is marked
            // deleted only if an adapter is found.
            checkToDeleteTornetra()
            Logger2.log(tag, "check2insertAd type:" + item.viewType)
            // The ad goes right after the given page
            (video?.items as MutableList<Any?>?)?.add(position + 1, item)
            video?.notifyItemInserted(position + 1)
            val total = video?.itemCount ?: 0
            // At most 4 items from the ad onward are rebound. With 10 items and position 3 that is
            // indices 4 to 7; with 3 items the range runs to the end of the list.
            video?.notifyItemRangeChanged(position + 1, minOf(4, total - position - 1))
            val goldAgentManager = this.goldAgentManager
            // The inserted ad now sits at position + 1, so that index is reported as the selected
            // page.
            goldAgentManager?.onPageSelected(position + 1)
        } catch (ignored: Exception) {
        }
    }

    private fun checkToDeleteTornetra() {
        val oldest = streamAd?.evictOldest()
        if (oldest != null && adapter != null) {
            Logger2.log(tag, "checkToDeleteTornetra ----------->")
            oldest.adDataInfo.markDeleted(true)
        }
    }

    override fun lazyInit() {
        streamAd = (if (shouldShowAd()) InfoStreamAd else InfoStreamAdManager()).apply {
            setReportType(fragment.fromType)
        }
        streamAd?.getAdIdLiveData()?.observe(fragment) {
            insertAd(currentPosition)
        }
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                resumeAd()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                streamAd?.clearCache()
            }
        })
    }

    private fun shouldShowAd(): Boolean {
        val frag = fragment
        // The fragment is already typed as VideoListFragment, so the result depends only on
        // isState1().
        return frag is VideoListFragment && frag.isState1()
    }

    override fun onPageFocused(position: Int) {
        insertAd(position)
    }

    override fun onPageSelected(position: Int) {
        currentPosition = position
    }

    fun resumeAd() {
        streamAd?.fetchAd()
    }
}
