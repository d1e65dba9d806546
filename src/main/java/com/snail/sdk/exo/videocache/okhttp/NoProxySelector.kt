/*
 * A ProxySelector that answers every URI with one direct, no-proxy entry, so OkHttp connects
 * without a proxy; reported connection failures are ignored.
 */
package com.snail.sdk.exo.videocache.okhttp

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Collections

class NoProxySelector : ProxySelector() {
    override fun select(uri: URI?): List<Proxy?> {
        return Collections.singletonList<Proxy?>(Proxy.NO_PROXY)
    }

    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
    }
}
