package com.talriza.chat.net.dns.dns

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * DNS-over-HTTPS resolvers for HTTPDns. The DoH host itself is resolved by the system DNS.
 */
object DohProviders {
    fun buildGoogle(bootstrapClient: OkHttpClient): DnsOverHttps {
        return DnsOverHttps.Builder()
            .client(bootstrapClient)
            .url("https://dns.google/dns-query".toHttpUrl())
            .build()
    }
}
