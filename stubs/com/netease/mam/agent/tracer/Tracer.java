// Stand-in for the NetEase MAM APM agent's tracer (com.netease.mam.agent.tracer, not in the tree, not served): an APM agent that records nothing.
// Static trace points of an interceptor; all are dropped.
package com.netease.mam.agent.tracer;

public final class Tracer {
    private Tracer() {
    }

    public static void fetchStart(int requestId, String source) {
    }

    public static void url(String url) {
    }

    public static void proxy(boolean useProxy) {
    }

    public static void requestHeader(String key, String value) {
    }

    public static void requestEnd() {
    }

    public static void responseEnd() {
    }

    public static void status(int status) {
    }

    public static void responseHeader(String key, String value) {
    }

    public static void bytesReceived(long bytes) {
    }

    public static void readEnd() {
    }

    public static void exception(Exception e) {
    }
}
