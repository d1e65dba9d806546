package com.talriza.chat.net.dns.strategy

import com.talriza.chat.net.dns.internal.IpManager
import com.talriza.chat.net.dns.internal.IpPool
import java.net.InetAddress
import java.net.UnknownHostException

class PoolDns : IDns() {
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        markDnsType(hostname, IpManager.DnsType.POOL)
        // An unavailable domain fails without consulting the pool. A null or empty pool result
        // also throws, so this never returns an empty list.
        val available = IpManager.instance.isDomainAvailable(hostname)
        if (!available) {
            throw UnknownHostException("dns lookup error")
        }
        return IpPool.getAddress(hostname)?.takeIf { it.isNotEmpty() } ?: throw UnknownHostException("dns lookup error")
    }
}
