/*
 * Resolves a fixed set of hostnames to hard-coded IPv4 addresses, with each group of hosts tied to
 * its own address table. lookup first records the host under the LOCAL DNS type, then parseLocalIp
 * checks the five host lists in order and passes the matching address table to buildAddress. A
 * host that appears in no list is logged as a warning, and the lookup fails with
 * UnknownHostException.
 */
package com.talriza.chat.net.dns.strategy

import com.talriza.chat.net.dns.internal.IpManager
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Resolves known hosts to built-in addresses without querying any DNS server.
 */
class LocalDns : IDns() {

    companion object {
        /**
         * contains compares whole strings, so a host only matches if it is spelled exactly as
         * listed; a different letter case or a trailing dot falls through to the error path.
         */
        private val LOCAL_URLS = arrayOf(
            "api.app.example",
            "device.app.example",
            "free-api.app.example",
            "free-upload.app.example",
            "h5-banner.app.example",
            "h5.app.example",
            "media.app.example",
            "medias.app.example",
            "opr-activity.app.example",
            "policies.app.example",
            "s.app.example",
            "search.app.example",
            "share.app.example",
            "thirdparty.app.example",
            "up.app.example",
            "up1.app.example",
            "up2.app.example",
            "up3.app.example",
            "up4.app.example",
            "up5.app.example",
            "up6.app.example",
            "up7.app.example",
            "up8.app.example",
            "up9.app.example",
            "up10.app.example",
            "user.app.example",
            "video.app.example",
            "vshow.app.example"
        )

        /**
         * Every host in LOCAL_URLS gets both of these addresses.
         */
        private val LOCAL_IP = arrayOf(
            "203.0.113.1",
            "203.0.113.2"
        )
        private val LOCAL_CDN_URL = arrayOf(
            "a.cdn.example"
        )

        private val LOCAL_CDN_IP = arrayOf(
            "203.0.113.3",
            "203.0.113.4"
        )

        private val LOCAL_UPGRADE_URL = arrayOf(
            "upgrade.app.example"
        )

        private val LOCAL_UPGRADE_IP = arrayOf(
            "203.0.113.5"
        )

        private val LOCAL_LOG_URL = arrayOf(
            "log.app.example"
        )

        private val LOCAL_LOG_IP = arrayOf(
            "203.0.113.6",
            "203.0.113.7"
        )

        private val LOCAL_AD_URL = arrayOf(
            "ssp.ads.example"
        )

        private val LOCAL_AD_IP = arrayOf(
            "203.0.113.8",
            "203.0.113.9",
            "203.0.113.10"
        )
    }

    /**
     * Each array is copied once per instance into a list so that parseLocalIp can test membership
     * with contains.
     */
    private val mLocalUrlList = LOCAL_URLS.toList()
    private val mLocalCdnUrlList = LOCAL_CDN_URL.toList()
    private val mLocalUpgradeUrlList = LOCAL_UPGRADE_URL.toList()
    private val mLocalLogUrlList = LOCAL_LOG_URL.toList()
    private val mLocalAdUrlList = LOCAL_AD_URL.toList()

    override fun lookup(hostname: String): List<InetAddress> {
        // The type is marked before resolution, so a host that then fails is still recorded as
        // LOCAL.
        markDnsType(hostname, IpManager.DnsType.LOCAL)

        // A null result means the host is not listed. For example, "foo.example" logs
        // "foo.example: isEmpty" and then throws.
        return parseLocalIp(hostname)
            ?: run {
                logReport("LocalDns", hostname, "isEmpty")
                throw UnknownHostException("dns lookup error")
            }
    }

    private fun parseLocalIp(hostname: String): List<InetAddress>? {
        // The first matching branch wins, so a host placed in two lists would get the earlier
        // table. For example, "a.cdn.example" gets LOCAL_CDN_IP's two addresses.
        return when {
            mLocalUrlList.contains(hostname) -> {
                buildAddress(LOCAL_IP, hostname)
            }
            mLocalCdnUrlList.contains(hostname) -> {
                buildAddress(LOCAL_CDN_IP, hostname)
            }
            mLocalUpgradeUrlList.contains(hostname) -> {
                buildAddress(LOCAL_UPGRADE_IP, hostname)
            }
            mLocalLogUrlList.contains(hostname) -> {
                buildAddress(LOCAL_LOG_IP, hostname)
            }
            mLocalAdUrlList.contains(hostname) -> {
                buildAddress(LOCAL_AD_IP, hostname)
            }
            else -> {
                // Returning null rather than an empty list is what triggers lookup's elvis branch.
                null
            }
        }
    }

    private fun logReport(tag: String, host: String, msg: String) {
        // The tag passed in becomes the log tag, and the host and message are joined into the
        // text.
        android.util.Log.w(tag, "$host: $msg")
    }
}
