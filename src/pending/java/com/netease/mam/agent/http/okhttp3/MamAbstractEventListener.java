/*
 * Records each phase of an OkHttp3 call into an ITracerRecord and forwards every callback
 * unchanged to a delegate listener, impl, which may be null. Subclasses decide where a call's
 * record lives through bindCall, getTracerRecord and unbindCall. callStart picks the delegate from
 * customerFactory and binds a new record only when MamAgent reports that it has started. Later
 * callbacks look up that record and feed it, and callEnd, callFailed or connectFailed unbind it.
 */
package com.netease.mam.agent.http.okhttp3;

import android.text.TextUtils;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.tracer.ITracerRecord;
import com.netease.mam.agent.tracer.TracerRecordImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.e;
import okhttp3.i;
import okhttp3.p;
import okhttp3.u;
import okhttp3.w;
import okhttp3.y;

public abstract class MamAbstractEventListener extends EventListener{

    /**
     * Delegate that receives every callback after recording. It is set once by
     * createMamEventListener, or replaced at each callStart when customerFactory is non-null.
     */
    protected EventListener impl;
    /**
     * Factory asked for a fresh delegate at each callStart; when it is null, impl is left as it
     * is.
     */
    protected EventListener.a_2 customerFactory;

    /**
     * Returns the record bound for this call, or null when none is bound, in which case every
     * callback skips recording and only forwards.
     */
    abstract ITracerRecord getTracerRecord(e call);
    /**
     * Called only from callStart, after the delegate has been chosen.
     */
    abstract void bindCall(e call);
    /**
     * Called from connectFailed, callEnd and callFailed, each time only after a record was found.
     */
    abstract void unbindCall(e call);

    public MamAbstractEventListener() {
    }

    public MamAbstractEventListener(EventListener.a_2 customerfactory) {
        this.customerFactory = customerfactory;
    }

    @Override
    public void callStart(e call) {
        // setImpl must run first so the delegate for this call exists before it receives
        // callStart.
        setImpl(call);
        // When MamAgent.get() is null or not started, no record is bound and the whole call is
        // only forwarded.
        if (MamAgent.get() != null && MamAgent.get().isStart()) {
            bindCall(call);
        }
        if (impl != null) {
            impl.callStart(call);
        }
    }

    @Override
    public void dnsStart(e call, String domainName) {
        // Every phase callback below follows this pattern: record only when a record is bound,
        // then forward to impl if it is present.
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.dnsStart(domainName);
        }
        if (impl != null) {
            impl.dnsStart(call, domainName);
        }
    }

    @Override
    public void dnsEnd(e call, String domainName, List<InetAddress> inetAddressList) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.dnsEnd(inetAddressList);
        }
        if (impl != null) {
            impl.dnsEnd(call, domainName, inetAddressList);
        }
    }

    @Override
    public void connectStart(e call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.connectStart(inetSocketAddress, proxy);
        }
        if (impl != null) {
            impl.connectStart(call, inetSocketAddress, proxy);
        }
    }

    @Override
    public void secureConnectStart(e call) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.secureConnectStart();
        }
        if (impl != null) {
            impl.secureConnectStart(call);
        }
    }

    @Override
    public void secureConnectEnd(e call, p handshake) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.secureConnectEnd();
        }
        if (impl != null) {
            impl.secureConnectEnd(call, handshake);
        }
    }

    @Override
    public void connectEnd(e call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            // getProtocolVersion maps HTTP_1_0 to '1.0', HTTP_1_1 to '1.1' and HTTP_2 to '2.0';
            // getDomain gives the socket address host name, or null.
            tracerRecord.connectEnd(getProtocolVersion(protocol),
                    getDomain(inetSocketAddress));
        }
        if (impl != null) {
            impl.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    @Override
    public void connectFailed(e call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            // Unbinding here ends recording for the call, so any later events for it, including
            // callEnd or callFailed, find no record and are only forwarded.
            tracerRecord.connectFailed(getDomain(inetSocketAddress));
            tracerRecord.exception(call, ioe);
            unbindCall(call);
        }
        if (impl != null) {
            impl.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void connectionAcquired(e call, i connection) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.connectionAcquired(getDomainFromConnection(connection));
        }
        if (impl != null) {
            impl.connectionAcquired(call, connection);
        }
    }

    /**
     * Connection release is not recorded, only forwarded.
     */
    @Override
    public void connectionReleased(e call, i connection) {
        if (impl != null) {
            impl.connectionReleased(call, connection);
        }
    }

    @Override
    public void requestHeadersStart(e call) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.requestHeaderStart();
        }
        if (impl != null) {
            impl.requestHeadersStart(call);
        }
    }

    @Override
    public void requestHeadersEnd(e call, u request) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.requestHeaderEnd(request);
        }
        if (impl != null) {
            impl.requestHeadersEnd(call, request);
        }
    }

    @Override
    public void requestBodyStart(e call) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.requestBodyStart();
        }
        if (impl != null) {
            impl.requestBodyStart(call);
        }
    }

    @Override
    public void requestBodyEnd(e call, long byteCount) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.requestBodyEnd(byteCount);
        }
        if (impl != null) {
            impl.requestBodyEnd(call, byteCount);
        }
    }

    @Override
    public void responseHeadersStart(e call) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.responseHeadersStart();
        }
        if (impl != null) {
            impl.responseHeadersStart(call);
        }
    }

    @Override
    public void responseHeadersEnd(e call, w response) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.responseHeadersEnd(response);
        }
        if (impl != null) {
            impl.responseHeadersEnd(call, response);
        }
    }

    @Override
    public void responseBodyStart(e call) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.responseBodyStart();
        }
        if (impl != null) {
            impl.responseBodyStart(call);
        }
    }

    @Override
    public void responseBodyEnd(e call, long byteCount) {
        ITracerRecord tracerRecord = getTracerRecord(call);
        if (tracerRecord != null) {
            tracerRecord.responseBodyEnd(byteCount);
        }
        if (impl != null) {
            impl.responseBodyEnd(call, byteCount);
        }
    }

    @Override
    public void callEnd(e call) {
        // The cast holds for both subclasses, which only bind TracerRecordImpl instances; any
        // other ITracerRecord would throw ClassCastException.
        TracerRecordImpl tracerRecord = (TracerRecordImpl) getTracerRecord(call);
        if (tracerRecord != null) {
            if (call != null) {
                tracerRecord.callEnd(call);
                unbindCall(call);
            }

        }
        if (impl != null) {
            impl.callEnd(call);
        }

    }

    @Override
    public void callFailed(e call, IOException ioe) {
        TracerRecordImpl tracerRecord = (TracerRecordImpl) getTracerRecord(call);
        if (tracerRecord != null) {
            if (call != null) {
                tracerRecord.callFailed(call, ioe);
                unbindCall(call);
            }
        }
        if (impl != null) {
            impl.callFailed(call, ioe);
        }
    }

    /**
     * Without a customerFactory, impl is kept, so listeners made by createMamEventListener keep
     * the listener they wrapped.
     */
    private void setImpl(e call) {
        if (customerFactory != null) {
            impl = customerFactory.a(call);
        }
    }

    private String getProtocolVersion(final Protocol protocol) {
        String protocolVersion = null;
        // Switching on a null protocol throws NullPointerException. A constant not listed here
        // returns null, and SPDY_3 reports its own toString().
        switch (protocol) {
            case HTTP_1_0: {
                protocolVersion = "1.0";
            }
            break;
            case HTTP_1_1: {
                protocolVersion = "1.1";
            }
            break;
            case HTTP_2: {
                protocolVersion = "2.0";
            }
            break;
            case SPDY_3: {
                protocolVersion = protocol.toString();
            }
            break;
        }
        return protocolVersion;
    }

    protected boolean isUrlLegal(final HttpUrl u) {
        if (u != null) {
            String urlString = u.toString();
            if (!TextUtils.isEmpty(urlString)) {
                return !urlString.contains("http://apm.example/");
            }
        }
        return false;
    }

    /**
     * Follows connection.a(), then a() on its result, then a() on that to reach an HttpUrl, and
     * returns its host; a null at any step gives null.
     */
    private String getDomainFromConnection(final i connection) {
        if (connection != null) {
            y route = connection.a();
            if (route != null) {
                okhttp3.a_2 address = route.a();
                if (address != null) {
                    HttpUrl httpUrl = address.a();
                    if (httpUrl != null) {
                        return httpUrl.host();
                    }
                }
            }
        }
        return null;
    }

    private String getDomain(final InetSocketAddress socketAddress) {
        if (socketAddress != null) {
            // InetSocketAddress.getHostName() may perform a reverse name lookup when the address
            // was built from an IP literal.
            return socketAddress.getHostName();
        }
        return null;
    }
}
