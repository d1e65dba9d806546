package com.talriza.chat.net.dns.database;

import java.util.List;

/**
 * A row of the "domain" table: a domain and the IPs it resolved to.
 */
public class DomainEntity {
    private long id;
    private String domain;
    private List<String> ipList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<String> getIpList() {
        return ipList;
    }

    public void setIpList(List<String> ipList) {
        this.ipList = ipList;
    }
}
