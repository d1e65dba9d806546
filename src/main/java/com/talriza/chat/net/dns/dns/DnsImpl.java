/*
 * Resolves host names for OkHttp by trying four resolver strategies in a fixed order: pool,
 * system, HTTP, then local. The single shared instance comes from getInstance, and lookup
 * delegates to lookupPriority. That method returns the result of the first strategy that does not
 * throw, and raises UnknownHostException only when all four throw.
 */
package com.talriza.chat.net.dns.dns;

import com.talriza.chat.net.dns.strategy.HTTPDns;
import com.talriza.chat.net.dns.strategy.IDns;
import com.talriza.chat.net.dns.strategy.LocalDns;
import com.talriza.chat.net.dns.strategy.PoolDns;
import com.talriza.chat.net.dns.strategy.SystemDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class DnsImpl implements Dns {
    private static final String TAG = "DnsImpl";

    private final IDns mPoolDns = new PoolDns();
    private final IDns mSystemDns = new SystemDns();
    private final IDns mHTTPDns = new HTTPDns();
    private final IDns mLocalDns = new LocalDns();

    private DnsImpl(){}

    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM initializes this class on the first getInstance call, so exactly
         * one instance is created without explicit locking.
         */
        static final DnsImpl DNS_IMPL = new DnsImpl();
    }

    public static DnsImpl getInstance() {
        return InstanceHolder.DNS_IMPL;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return lookupPriority(hostname);
    }

    // Tries each strategy in order and falls back to the next one on failure
    private List<InetAddress> lookupPriority(String hostname) throws UnknownHostException{
        // Every exception is swallowed, not just UnknownHostException. A strategy that returns
        // without throwing ends the search, even if its list is empty.
        try {
            return mPoolDns.lookup(hostname);
        } catch (Exception ignore) {
        }

        try {
            return mSystemDns.lookup(hostname);
        } catch (Exception ignore) {
        }

        try {
            return mHTTPDns.lookup(hostname);
        } catch (Exception ignore) {
        }

        try {
            return mLocalDns.lookup(hostname);
        } catch (Exception ignore) {
        }

        // Reached only after all four strategies have thrown; their causes are discarded.
        throw new UnknownHostException("dns lookup error");
    }

}
