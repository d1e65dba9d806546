/*
 * Builds an OkHttpClient that bypasses any system proxy, reports call events through a listener
 * from MamMuliEventListener wrapping the shared MultiEventListener.instance, and adds the given
 * interceptors in list order.
 */
package com.talriza.chat.base.net;

import com.netease.mam.agent.http.base.okhttp3.base.MamMuliEventListener;
import com.talriza.chat.data.trace.MultiEventListener;

import java.net.Proxy;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient buildClient(List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance));

        // A null list adds no interceptors, and the client is still built.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        return builder.build();
    }
}
