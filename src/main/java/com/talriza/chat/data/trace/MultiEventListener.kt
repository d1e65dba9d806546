/*
 * Forwards every OkHttp event callback to a list of registered EventListeners, so several
 * listeners can share one client that takes only a single listener. addListener builds the list on
 * first use, and each overridden callback passes its arguments unchanged to every listener in the
 * order they were added. Until the first addListener call the list is null, so events arriving
 * before then reach no one.
 */
package com.talriza.chat.data.trace

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class MultiEventListener private constructor() : EventListener() {
   /**
    * Null until the first addListener, and no method removes an entry.
    */
   private var listeners:ArrayList<EventListener>? = null

    companion object {
        @JvmField
        val instance: MultiEventListener = MultiEventListener()
    }

   /**
    * Creates the list lazily, then appends; adding the same listener twice makes it receive every
    * event twice.
    */
   fun addListener(listener: EventListener){
       if (listeners==null){
          listeners = ArrayList()
       }
       listeners?.add(listener)
   }

    override fun callEnd(call: Call) {
        // Listeners are called in insertion order, and nothing catches an exception, so one
        // listener that throws keeps the later ones from receiving the event.
        listeners?.forEach {
            it.callEnd(call)
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // The same IOException object is handed to each listener in turn.
        listeners?.forEach {
            it.callFailed(call, ioe)
        }
    }

    override fun callStart(call: Call) {
        listeners?.forEach {
            it.callStart(call)
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        listeners?.forEach {
            // A null protocol is passed on as null; no listener is skipped because of it.
            it.connectEnd(call, inetSocketAddress, proxy, protocol)
        }
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        listeners?.forEach {
            it.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        }
    }

    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        listeners?.forEach {
            it.connectStart(call, inetSocketAddress, proxy)
        }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        listeners?.forEach {
            it.connectionAcquired(call, connection)
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        listeners?.forEach {
            it.connectionReleased(call, connection)
        }
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        listeners?.forEach {
            it.dnsEnd(call, domainName, inetAddressList)
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        listeners?.forEach {
            it.dnsStart(call, domainName)
        }
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        listeners?.forEach {
            // Every listener receives the same byte count, so listeners that each total bytes all
            // count this body once.
            it.requestBodyEnd(call, byteCount)
        }
    }

    override fun requestBodyStart(call: Call) {
        listeners?.forEach {
            it.requestBodyStart(call)
        }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        listeners?.forEach {
            it.requestHeadersEnd(call, request)
        }
    }

    override fun requestHeadersStart(call: Call) {
        listeners?.forEach {
            it.requestHeadersStart(call)
        }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        listeners?.forEach {
            it.responseBodyEnd(call, byteCount)
        }
    }

    override fun responseBodyStart(call: Call) {
        listeners?.forEach {
            it.responseBodyStart(call)
        }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        listeners?.forEach {
            // Every listener gets the same Response object, in the same order as the other
            // callbacks.
            it.responseHeadersEnd(call, response)
        }
    }

    override fun responseHeadersStart(call: Call) {
        listeners?.forEach {
            it.responseHeadersStart(call)
        }
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        listeners?.forEach {
            it.secureConnectEnd(call, handshake)
        }
    }

    override fun secureConnectStart(call: Call) {
        listeners?.forEach {
            // This is the last callback forwarded; like the rest, it adds no behavior of its own.
            it.secureConnectStart(call)
        }
    }
}
