/*
 * Keeps a process-wide record for each domain: whether it has failed and which DnsType resolved
 * it. It starts with every default domain marked POOL and not failed. Resolvers mark failures and
 * record types here. IpPool.refreshDomainMap calls refreshWhenDataFetch to clear all failures
 * after new addresses arrive. Addresses themselves live in IpPool; this class only reads them.
 */
package com.talriza.chat.net.dns.internal

import android.util.Log
import com.talriza.chat.net.dns.bean.DomainStatus
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

class IpManager {
    companion object {
        val instance: IpManager
            get() = InstanceHolder.ipManager
    }

    /**
     * The holder's JVM class initialisation creates the single IpManager on the first read of
     * instance.
     */
    private object InstanceHolder {
        val ipManager = IpManager()
    }

    var DEBUG = false
        private set
    /**
     * Capacity 45 holds the 39 default domains, each seeded as POOL and not failed.
     */
    var mDomainStatus = ConcurrentHashMap<String, DomainStatus>(45).apply {
        IpPoolDefaultData.getDefaultUrlList().forEach {
            put(it, DomainStatus(false, DnsType.POOL))
        }
    }

    enum class DnsType {
        POOL, SYSTEM, HTTP, LOCAL
    }

    /**
     * For a domain not in mDomainStatus, failed is null and !! throws NullPointerException, so
     * callers must ask only about registered domains.
     */
    fun isDomainAvailable(domain: String): Boolean {
        val failed = mDomainStatus[domain]?.isFailed
        return (!failed!!).also {
            if (DEBUG) {
                Log.v(TAG, "isDomainAvailable : $it")
            }
        }
    }

    /**
     * Unregistered domains are ignored rather than added as failed.
     */
    fun markDomainFailed(domain: String) {
        if (mDomainStatus.containsKey(domain)) {
            mDomainStatus[domain]?.isFailed = true
            if (DEBUG) {
                Log.v(TAG, "mark domain failed : $domain")
            }
        }
    }

    /**
     * Clears every failure flag in place; entries and their dnsType are kept.
     */
    fun refreshWhenDataFetch() {
        for ((_, value) in mDomainStatus) {
            value.isFailed = false
        }
    }

    /**
     * The first sighting registers the domain as not failed. Later calls change only dnsType and
     * keep its failure flag.
     */
    fun updateDomainDnsType(domain: String, dnsType: DnsType) {
        if (!mDomainStatus.containsKey(domain)) {
            mDomainStatus[domain] = DomainStatus(false, dnsType)
            if (DEBUG){
                Log.v(TAG,"updateDomainDnsType : $domain,dnsType : $dnsType")
            }
        } else {
            mDomainStatus[domain]?.apply {
                if (this.dnsType != dnsType) {
                    this.dnsType = dnsType
                }
            }
        }
    }

    /**
     * Returns IpPool's entry directly, whatever the domain's failure state.
     */
    fun getAddressByDomain(domain: String): List<InetAddress>? {
        return IpPool.domainMap[domain]
    }

    /**
     * Null when the domain is not registered.
     */
    fun getDomainDnsType(domain: String): DnsType? {
        return mDomainStatus[domain]?.dnsType
    }
}
