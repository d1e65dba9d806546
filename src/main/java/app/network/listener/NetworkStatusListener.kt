package app.network.listener

import com.blankj.utilcode.util.NetworkUtils

/**
 * onNetworkTypeChanged can receive null, so implementations must handle a missing type.
 */
interface NetworkStatusListener {
    fun onDisconnected()

    /**
     * 2G,3G,4G等
     * @param networkType the new network type
     */
    fun onNetworkTypeChanged(networkType: NetworkUtils.NetworkType?)
}
