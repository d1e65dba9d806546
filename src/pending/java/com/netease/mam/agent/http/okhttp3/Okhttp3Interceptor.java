/*
 * Reports each OkHttp3 exchange to Tracer: the URL, the proxy flag, request and response headers,
 * the status and the received size. It also marks the fetchStart, responseEnd and readEnd points
 * around the call to chain.a(request).
 */
package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.tracer.Tracer;

import java.io.IOException;

import okhttp3.q;
import okhttp3.r;
import okhttp3.u;
import okhttp3.w;
import okhttp3.x;

public class Okhttp3Interceptor implements r {

    @Override
    public w intercept(r.a_2 chain) throws IOException {

        u request = chain.a();

        // Any value of 'napm-useproxy', as set by OkHttp3Instrumentation.newCall, counts; the flag
        // still reaches Tracer.proxy after the header is removed.
        boolean useProxy = request.a("napm-useproxy") != null;

        // strip the internal proxy marker header before sending
        if (useProxy) {
            q headers = request.c();
            headers = headers.c().b("napm-useproxy").a();
            request = request.f().a(headers).c();
        }

        w response;
        String responseFormat = request.a().toString();
        try{
            // The hash code is taken from the request actually passed on, which is the rebuilt one
            // when the marker was stripped.
            Tracer.fetchStart(request.hashCode(), "okhttp3");
            Tracer.url(responseFormat);
            Tracer.proxy(useProxy);
            q requesHeaders = request.c();
            if(requesHeaders != null){
                for(String key : requesHeaders.b()){
                    Tracer.requestHeader(key, requesHeaders.a(key));
                }
            }
            response = chain.a(request);
            Tracer.responseEnd();
            Tracer.status(response.c());
            okhttp3.q responseHeaders = response.g();
            if(responseHeaders != null){
                for(String key : responseHeaders.b()){
                    Tracer.responseHeader(key, responseHeaders.a(key));
                }
            }
            x responseBody = response.h();
            if (responseBody != null) {
                long size = responseBody.contentLength();
                // Only a positive length is reported, so an unknown length such as -1 or an empty
                // body adds nothing.
                if(size > 0){
                    Tracer.bytesReceived(size);
                }
            }
            Tracer.readEnd();
        }catch (IOException e){
            Tracer.exception(e);
            throw e;
        }
        return response;
    }

}
