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

    /** Hands one finished response to every listener (NetworkInterceptor). */
    fun notifyResponse(url: String, bytesIn: Long, bytes: Int, httpResponseMsg: String) {
        for (listener in listeners) {
            listener.onResponse(url, bytesIn, bytes, httpResponseMsg)
        }
    }
}
