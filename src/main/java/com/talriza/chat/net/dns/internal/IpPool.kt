/*
 * Holds the resolved addresses for each domain. The whole map is replaced from host-to-IP-string
 * data, and IpManager.getAddressByDomain reads it.
 */
package com.talriza.chat.net.dns.internal

import com.talriza.chat.net.dns.strategy.IDns
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap

object IpPool {
    private val mAddressMap = ConcurrentHashMap<String,List<InetAddress>>()

    val domainMap: ConcurrentHashMap<String, List<InetAddress>>
        get() = mAddressMap

    @Throws(UnknownHostException::class)
    fun refreshDomainMap(map: HashMap<String, List<String>>?) {
        // A null map keeps the old addresses but still resets failure flags below.
        if (map != null) {
            mAddressMap.clear()
        }
        map?.forEach {
            // If buildAddress throws, the map has already been cleared and stays partly filled,
            // and failure flags are not reset.
            mAddressMap[it.key] = IDns.buildAddress(it.value,it.key)
        }
        IpManager.instance.refreshWhenDataFetch()
    }

    fun getAddress(host:String):List<InetAddress>?{
        return mAddressMap[host]
    }
}
