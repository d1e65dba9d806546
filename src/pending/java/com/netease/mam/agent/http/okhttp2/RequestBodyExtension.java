/*
 * Wraps a RequestBody and delegates contentType, contentLength and writing to it.
 * Tracer.requestEnd() is called only after impl.writeTo returns, so a write that throws skips it.
 */
package com.netease.mam.agent.http.okhttp2;

import com.netease.mam.agent.tracer.Tracer;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import okio.BufferedSink;
import okio.d;

public class RequestBodyExtension extends RequestBody {
    private RequestBody impl;

    public RequestBodyExtension(RequestBody request) {
        this.impl = request;
    }

    @Override
    public MediaType contentType() {
        return this.impl.contentType();
    }

    public void writeTo(d sink) {
        // The cast throws ClassCastException for a d that is not a BufferedSink.
        this.impl.writeTo((BufferedSink) sink);
        //when write success
        Tracer.requestEnd();
    }

    @Override
    public long contentLength() {
        return this.impl.contentLength();
    }
}
