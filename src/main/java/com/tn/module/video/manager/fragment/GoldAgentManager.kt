/*
 * Connects a video list fragment to a coin-view provider obtained through ARouter. The first
 * lazyInit or page selection that finds the provider enabled and isState1() true inflates a view
 * stub and puts the provider's coin view into it. After that, each selected page's item is found
 * through its view holder and passed to the provider, which also receives the fragment's pause and
 * resume.
 */
package com.tn.module.video.manager.fragment

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.syritro.api.ISyriTroProvider
import com.tn.module.video.cache.HolderCache
import com.tn.module.video.ext.isState1
import com.tn.module.video.fragment.VideoListFragment
import app.ui2.ContentFrameBinding
import video.feed2.VideoFeedAdapter
import logging.Logger2
import app.login5.LoginListener

class GoldAgentManager(private val fragment: Fragment) : Reloadable, DefaultLifecycleObserver, OnPageChangeListener {
    private val tag = "GoldAgentManager"
    /**
     * Set before inflation, so the stub is inflated at most once. It stays false while the
     * provider is disabled, so each later selection checks again.
     */
    private var coinViewShown = false
    private var agentView: LoginListener? = null

    private val goldProvider: ISyriTroProvider? by lazy {
        ARouter.getInstance().navigation(ISyriTroProvider::class.java)
    }

    private fun findHolderAt(position: Int): RecyclerView.ViewHolder? {
        val frag = fragment
        if (frag is VideoListFragment) {
            // The pager's first child is its internal RecyclerView
            val recyclerView = frag.binding.pager.getChildAt(0) as RecyclerView
            // A page that is not currently laid out has no holder in the RecyclerView, so the
            // HolderCache entry for the fragment's key and that position is used instead.
            return recyclerView.findViewHolderForAdapterPosition(position) ?: HolderCache.getHolder(
                frag.holderCacheKey(),
                position
            )
        }
        return null
    }

    private fun showCoinView() {
        Logger2.log(tag, "showCoinView canShow=${goldProvider?.isCoinEnabled()}")
        if (goldProvider?.isCoinEnabled() != true) return
        val frag = fragment
        if (frag is VideoListFragment && frag.isState1()) {
            coinViewShown = true
            // The listener is set before inflate() so that it runs for this inflation.
            frag.binding.syriTroStub.setOnInflateListener { stub, view ->
                val contentFrameBinding = ContentFrameBinding.bind(view)
                agentView = goldProvider?.getCoinView(fragment.requireActivity())
                if (agentView is FrameLayout) {
                    contentFrameBinding.content.addView(agentView as FrameLayout)
                }
            }
            frag.binding.syriTroStub.inflate()
        }
    }

    override fun lazyInit() {
        if (!coinViewShown) {
            showCoinView()
        }
    }

    override fun onPageSelected(position: Int) {
        if (!coinViewShown) {
            showCoinView()
        }
        val key = findHolderAt(position)
        val adapter = key?.bindingAdapter
        // If there is no holder, or the holder is bound to another adapter type, the provider gets
        // nothing for this page.
        if (adapter is VideoFeedAdapter) {
            val item = adapter.getItem(position)
            Logger2.log(tag, "onPageSelected position=$position,item=$item")
            goldProvider?.dispatchResult(fragment, position, item)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        goldProvider?.onFragmentPause(fragment)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        goldProvider?.onFragmentResume(fragment)
    }
}
