/*
 * Logs the lifecycle of OkHttp calls as a singleton EventListener. It covers call start, end and
 * failure, connect start, end and failure, and DNS start and end, logging the request host and
 * current thread id for each. Every override calls super first and only logs when DEBUG is true,
 * which it is declared not to be. connectFailed also reports the DnsType that IpManager has
 * recorded for the failing host, which ties connection errors to the resolver that produced the
 * address.
 */
package com.talriza.chat.net.dns.event

import android.util.Log
import com.talriza.chat.net.dns.internal.IpManager
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol

object DnsEventListener : EventListener(){
    val TAG = "DnsEventListener"
    val DEBUG = false
    /**
     * Reads the host from the call's request URL, turning any exception into null so a logging
     * hook can never throw into the call.
     */
    private fun getHostFromCall(call: Call):String?{
        return try {
            call.request().url.host
        }catch (e:Exception){null}
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        if (DEBUG){
            val host = getHostFromCall(call)
            Log.v(TAG,"callEnd : $host,Thread id : ${Thread.currentThread().id}")
            Log.v(TAG,"callEnd : ${call.request().url}")
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        val host = getHostFromCall(call)
        if (DEBUG){
            Log.v(TAG,"callFailed : $host,Thread id : ${Thread.currentThread().id}")
            Log.v(TAG,"callFailed : ${call.request().url}")
        }
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        if (DEBUG){
            val host = getHostFromCall(call)
            Log.v(TAG,"callStart : $host,Thread id : ${Thread.currentThread().id}")
            Log.v(TAG,"callStart : ${call.request().url}")
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        if (DEBUG){
            val host = getHostFromCall(call)
            Log.v(TAG,"connectEnd : $host,Thread id : ${Thread.currentThread().id}")
        }
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        // The host comes from the socket address, not the request URL. If that address was built
        // from a bare IP, getHostName can do a reverse lookup. IpManager keys its status by
        // domain, so a name that is not registered gives a null dnsType.
        val host = inetSocketAddress.hostName
        if (DEBUG){
            Log.v(TAG,"connect failed, host : $host," +
                    "address : ${inetSocketAddress.address}," +
                    "url : ${call.request().url}," +
                    "dnsType : ${IpManager.instance.getDomainDnsType(host)}," +
                    "Thread id : ${Thread.currentThread().id}")
        }
    }

    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        super.connectStart(call, inetSocketAddress, proxy)
        if (DEBUG){
            val host = getHostFromCall(call)
            Log.v(TAG,"connectStart : $host,Thread id : ${Thread.currentThread().id}")
        }
    }

    /**
     * Logs only the call's URL host, not domainName or the resolved inetAddressList.
     */
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        if (DEBUG){
            val host = getHostFromCall(call)
            Log.v(TAG,"dnsEnd : $host,Thread id : ${Thread.currentThread().id}")
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        if (DEBUG){
            val host = getHostFromCall(call)
            Log.v(TAG,"dnsStart : $host,Thread id : ${Thread.currentThread().id}")
        }
    }
}
