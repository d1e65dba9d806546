/*
 * Relays network connectivity changes to a video list fragment's cached view holders and to its
 * fragment results. The listener is registered in lazyInit and unregistered in onDestroy, so this
 * object must be observing the fragment's lifecycle for it to be removed. On each change, every
 * holder cached under the fragment's key gets a dispatcher, and then the fragment does too. That
 * dispatcher accepts only NetworkStatusListener objects and forwards the event to them.
 */
package com.tn.module.video.manager.fragment

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import callbacks.Reloadable
import com.blankj.utilcode.util.NetworkUtils
import com.tn.module.video.cache.HolderCache
import com.tn.module.video.ext.removeLayers
import com.tn.module.video.fragment.VideoListFragment
import com.tn.sdk.base.cache.dispatchFragmentResult
import data.listen.DataDispatcher
import app.network.listener.NetworkStatusListener

class NetworkFragmentManager(val fragment: VideoListFragment) : Reloadable, DefaultLifecycleObserver {

    /**
     * Both callbacks build the same pair of dispatchers and differ only in which
     * NetworkStatusListener method they call. The connected case also passes the new network type
     * along.
     */
    private val listener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onConnected(type: NetworkUtils.NetworkType) {
            // When getHolders returns null, only the fragment is notified.
            HolderCache.getHolders(fragment.holderCacheKey())?.forEach {
                it.removeLayers(object : DataDispatcher<NetworkStatusListener> {
                    override fun handleData(data: Any): Boolean {
                        return data is NetworkStatusListener
                    }

                    override fun addListener(listener: NetworkStatusListener) {
                        listener.onNetworkTypeChanged(type)
                    }
                })
            }
            fragment.dispatchFragmentResult(object : DataDispatcher<NetworkStatusListener> {
                override fun handleData(data: Any): Boolean {
                    return data is NetworkStatusListener
                }

                override fun addListener(listener: NetworkStatusListener) {
                    listener.onNetworkTypeChanged(type)
                }
            })
        }

        override fun onDisconnected() {
            HolderCache.getHolders(fragment.holderCacheKey())?.forEach {
                it.removeLayers(object : DataDispatcher<NetworkStatusListener> {
                    override fun handleData(data: Any): Boolean {
                        return data is NetworkStatusListener
                    }

                    override fun addListener(listener: NetworkStatusListener) {
                        listener.onDisconnected()
                    }
                })
            }
            fragment.dispatchFragmentResult(object : DataDispatcher<NetworkStatusListener> {
                override fun handleData(data: Any): Boolean {
                    return data is NetworkStatusListener
                }

                override fun addListener(listener: NetworkStatusListener) {
                    listener.onDisconnected()
                }
            })
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // This passes the same listener instance that lazyInit registered.
        unregisterListener()
    }

    private fun registerListener() {
        NetworkUtils.registerNetworkStatusChangedListener(listener)
    }

    private fun unregisterListener() {
        NetworkUtils.unregisterNetworkStatusChangedListener(listener)
    }

    override fun lazyInit() {
        // Registration waits for lazyInit rather than construction, so this manager receives no
        // network events before lazyInit has run.
        registerListener()
    }
}
