package com.talriza.chat.net.dns.strategy

import com.talriza.chat.DebugFlags
import logging.Logger2
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode
import okhttp3.Dns

/**
 * Caches the last system lookup per hostname. Entries are overwritten on each fresh lookup and
 * never expire here.
 */
class DnsManager : IDns() {
    private val addressMap = ConcurrentHashMap<String, List<InetAddress>>()

    private val systemDns = Dns.SYSTEM

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // In debug builds the cache is bypassed entirely: nothing is read from it or written to
        // it.
        if (DebugFlags.DEBUG)
            return systemDns.lookup(hostname)
        return if (contains(hostname)) {
            // A cached empty list counts as a miss, so the code falls through to a fresh system
            // lookup.
            getInetAddress(hostname).takeIf { !it.isNullOrEmpty() }?.also {
                log("get:hostname:$hostname,value:$it")
            } ?: systemLookup(hostname)
        } else {
            systemLookup(hostname)
        }
    }

    private fun contains(hostname: String): Boolean {
        if (addressMap.containsKey(hostname)) {
            return true
        }
        return false
    }

    private fun putInetAddress(hostname: String, result: List<InetAddress>) {
        addressMap[hostname] = result
        log("put:hostname:$hostname,value:$result")
    }

    private fun getInetAddress(hostname: String) = addressMap[hostname]

    @Throws(UnknownHostException::class)
    private fun systemLookup(hostname: String) = systemDns.lookup(hostname).also {
        putInetAddress(hostname, it)
    }

    private fun log(msg: String) = Logger2.shared.log(TAG, msg)

    companion object {
        const val TAG = "DnsManager"

        @JvmStatic
        val INSTANCE: DnsManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DnsManager()
        }
    }
}
