// Stand-in for the Aliyun short-video SDK (proprietary, not served): result of a text HTTP request (on the main thread).
package com.aliyun.qupaiokhttp;

public abstract class StringHttpRequestCallback {
    protected void onSuccess(String body) {
    }

    public void onFailure(int code, String msg) {
    }
}
