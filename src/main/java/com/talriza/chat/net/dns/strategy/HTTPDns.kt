package com.talriza.chat.net.dns.strategy

import com.talriza.chat.net.dns.dns.DohProviders
import com.talriza.chat.net.dns.internal.IpManager
import java.net.InetAddress
import okhttp3.Dns
import okhttp3.OkHttpClient

class HTTPDns : IDns() {
    var mDns: Dns

    init {
        // Resolves names over DNS-over-HTTPS through its own separate client.
        mDns = DohProviders.buildGoogle(OkHttpClient.Builder().build())
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // Recorded before resolving, so the type is set even when the lookup fails.
        markDnsType(hostname, IpManager.DnsType.HTTP)
        return mDns.lookup(hostname)
    }

}
