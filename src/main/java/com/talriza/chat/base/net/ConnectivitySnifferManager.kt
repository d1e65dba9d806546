/*
 * Tracks whether the device has a usable network and publishes changes. init keeps the first
 * context, reads the current state through isNetworkConnected, then registers a NetworkSniffer
 * whose callback runs onConnectivityChanged. That handler logs the reported flag but does not use
 * it for state; it re-queries the ConnectivityManager, stores the result in connected and posts it
 * to connectiveLiveData. Until init runs, isConnected stays true while isNetworkConnected returns
 * false.
 */
package com.talriza.chat.base.net

import logging.Logger2
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.MutableLiveData

@SuppressLint("StaticFieldLeak")
object ConnectivitySnifferManager {
    private val connSniffer by lazy {
        NetworkSniffer()
    }

    /**
     * Volatile so readers of isConnected see the last write from init or the change handler.
     */
    @Volatile
    private var connected = true

    val isConnected: Boolean
        get() = connected

    val connectiveLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    private var appContext : Context? = null

    private fun onConnectivityChanged(isAvailable: Boolean?) {
        val currentIsConnected = isNetworkConnected()
        connected=currentIsConnected
            Logger2.instance.log(
                "ConnectivitySniffer", "isAvailable:$isAvailable " +
                        " isConnected:$currentIsConnected"
            )
           // postValue rather than setValue, so the handler may run off the main thread.
           connectiveLiveData.postValue(currentIsConnected)
    }

    @SuppressLint("MissingPermission")
    @Synchronized
    fun isNetworkConnected(): Boolean {
        // With no context yet the let block is skipped and the method returns false.
        getConnectivityManager(appContext)?.let {
            try {
                val activeNetwork = it.activeNetwork
                activeNetwork?.let { network ->
                    val networkCapabilities = it.getNetworkCapabilities(network)
                        ?: return false
                    // Only Wi-Fi, cellular, Ethernet or Bluetooth transports count; a network with
                    // none of them reads as disconnected.
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                } ?: return false
            } catch (ex: Exception) {
                // A failing system query is treated as connected.
                return true
            }

        }
        return false
    }

    @Synchronized
    fun init(context: Context) {
        // Later calls are ignored, so the sniffer is registered once, with the first context.
        if (appContext!=null){
            return
        }
        appContext = context
        val connectedStatus = isNetworkConnected()
        Logger2.instance.log("ConnectivitySniffer", "init connectedStatus:$connectedStatus")
        connected = connectedStatus
        connSniffer.register(context, false, { isAvailable ->
            onConnectivityChanged(isAvailable)
        }, null)
    }

    private fun getConnectivityManager(context: Context?): ConnectivityManager? {
        return context?.getSystemService(ConnectivityManager::class.java)
    }

}
