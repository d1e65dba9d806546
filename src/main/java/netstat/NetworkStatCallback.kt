package netstat

/**
 * 网络流量统计回调: told of each response and of the bytes moved so far for a url.
 */
interface NetworkStatCallback {
    fun onResponse(url: String, bytesIn: Long, bytes: Int, httpResponseMsg: String)

    fun onProgress(url: String, bytesIn: Long, bytes: Long)
}
