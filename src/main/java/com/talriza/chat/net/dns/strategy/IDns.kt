package com.talriza.chat.net.dns.strategy

import com.google.android.exoplayer2.util.Log
import com.talriza.chat.net.dns.internal.IpManager
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

abstract class IDns : Dns {
    var DEBUG = false
        private set

    fun markDnsType(host: String, dnsType: IpManager.DnsType) {
        IpManager.instance.updateDomainDnsType(host, dnsType)
        if (DEBUG) {
            Log.d("Dns", "parse dns,hostName : $host,dnsType : $dnsType")
        }
    }


    companion object {
        @Throws(UnknownHostException::class)
        fun buildAddress(list: List<String>?, hostname: String): List<InetAddress> {
            val ipList = ArrayList<InetAddress>()
            // A null list yields an empty result.
            list?.forEach {
                // Each entry must be dotted IPv4 with at least four parts. Fewer parts throw
                // IndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
                val ipSegments = it.split("\\.".toRegex()).toTypedArray()
                val ip = ByteArray(4)
                for (i in 0..3) {
                    // Keeps the low 8 bits, so "200" becomes byte -56 and "256" becomes 0.
                    ip[i] = (ipSegments[i].toInt() and 0xff).toByte()
                }
                // Attaches hostname to the address without any name lookup.
                ipList.add(InetAddress.getByAddress(hostname, ip))
            }
            return ipList
        }

        @Throws(UnknownHostException::class)
        fun buildAddress(list: Array<String>, hostname: String): List<InetAddress> {
            val ipList = ArrayList<InetAddress>()
            list.onEach {
                val ipSegments = it.split("\\.".toRegex()).toTypedArray()
                val ip = ByteArray(4)
                for (i in 0..3) {
                    ip[i] = (ipSegments[i].toInt() and 0xff).toByte()
                }
                ipList.add(InetAddress.getByAddress(hostname, ip))
            }
            return ipList
        }
    }
}
