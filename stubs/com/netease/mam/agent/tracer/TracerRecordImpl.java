// Stand-in for the NetEase MAM APM agent's tracer (com.netease.mam.agent.tracer, not in the tree, not served): an APM agent that records nothing.
// A record that drops every event.
package com.netease.mam.agent.tracer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class TracerRecordImpl implements ITracerRecord {
    public TracerRecordImpl(TransactionState.Builder builder) {
    }

    @Override
    public void callStart(Call call) {
    }

    @Override
    public void dnsStart(String domainName) {
    }

    @Override
    public void dnsEnd(List<InetAddress> addresses) {
    }

    @Override
    public void connectStart(InetSocketAddress address, Proxy proxy) {
    }

    @Override
    public void secureConnectStart() {
    }

    @Override
    public void secureConnectEnd() {
    }

    @Override
    public void connectEnd(String protocolVersion, String domain) {
    }

    @Override
    public void connectFailed(String domain) {
    }

    @Override
    public void connectionAcquired(String domain) {
    }

    @Override
    public void requestHeaderStart() {
    }

    @Override
    public void requestHeaderEnd(Request request) {
    }

    @Override
    public void requestBodyStart() {
    }

    @Override
    public void requestBodyEnd(long byteCount) {
    }

    @Override
    public void responseHeadersStart() {
    }

    @Override
    public void responseHeadersEnd(Response response) {
    }

    @Override
    public void responseBodyStart() {
    }

    @Override
    public void responseBodyEnd(long byteCount) {
    }

    @Override
    public void exception(Call call, IOException e) {
    }

    @Override
    public void callEnd(Call call) {
    }

    @Override
    public void callFailed(Call call, IOException e) {
    }
}
