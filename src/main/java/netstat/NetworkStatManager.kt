package netstat

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 网络流量统计: holds the listeners that StartupMainProcess registers at start.
 */
object NetworkStatManager {

    private val listeners = CopyOnWriteArrayList<NetworkStatCallback>()

    fun addListener(listener: NetworkStatCallback) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }
}
