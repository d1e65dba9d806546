/*
 * Turns Domain entries into a HashMap of domain to IPs; a repeated domain keeps the later entry's
 * list. Domain is inner, so each instance needs a DomainBean.
 */
package com.talriza.chat.net.dns.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class DomainBean {

    @Keep
    inner class Domain : Serializable {
        lateinit var domain: String
        lateinit var ips: List<String>
    }

    companion object {
        fun buildDomainData(domainList: List<Domain>): HashMap<String, List<String>> {
            val domainIps = HashMap<String, List<String>>()
            for (domain in domainList) {
                domainIps[domain.domain] = domain.ips
            }
            return domainIps
        }
    }
}
