package com.talriza.chat.net.dns.strategy

import com.talriza.chat.net.dns.internal.IpManager
import java.net.InetAddress
import okhttp3.Dns

class SystemDns : IDns() {
    override fun lookup(hostname: String): List<InetAddress> {
        // Marked SYSTEM before delegating. Resolver failures propagate to the caller.
        markDnsType(hostname, IpManager.DnsType.SYSTEM)
        return Dns.SYSTEM.lookup(hostname)
    }

}
