// Stand-in for the NetEase MAM APM agent's tracer (com.netease.mam.agent.tracer, not in the tree, not served): an APM agent that records nothing.
// The per-call record that an OkHttp EventListener feeds.
package com.netease.mam.agent.tracer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public interface ITracerRecord {
    void callStart(Call call);

    void dnsStart(String domainName);

    void dnsEnd(List<InetAddress> addresses);

    void connectStart(InetSocketAddress address, Proxy proxy);

    void secureConnectStart();

    void secureConnectEnd();

    void connectEnd(String protocolVersion, String domain);

    void connectFailed(String domain);

    void connectionAcquired(String domain);

    void requestHeaderStart();

    void requestHeaderEnd(Request request);

    void requestBodyStart();

    void requestBodyEnd(long byteCount);

    void responseHeadersStart();

    void responseHeadersEnd(Response response);

    void responseBodyStart();

    void responseBodyEnd(long byteCount);

    void exception(Call call, IOException e);

    void callEnd(Call call);

    void callFailed(Call call, IOException e);
}
