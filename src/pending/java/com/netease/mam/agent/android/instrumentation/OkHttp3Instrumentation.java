/*
 * Adds the agent's monitoring to OkHttp3 clients and calls when AgentConfig.isStarted() is true,
 * and otherwise returns exactly what the plain client or builder call would return. build uses
 * reflection to append the two shared static interceptors to the builder's interceptor lists. When
 * the config asks for event-listener hooks, build also wraps the builder's existing event listener
 * factory in a MamMuliEventListener. newCall tags requests from clients with a real proxy so that
 * Okhttp3Interceptor can report proxy use.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.http.okhttp3.MamAbstractEventListener;
import com.netease.mam.agent.http.okhttp3.MamMuliEventListener;
import com.netease.mam.agent.http.okhttp3.Okhttp3Interceptor;
import com.netease.mam.agent.http.okhttp3.Okhttp3RedirectNetworkInterceptor;
import com.netease.mam.agent.util.g;

import java.lang.reflect.Field;
import java.net.Proxy;
import java.util.List;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.e;
import okhttp3.u;

public class OkHttp3Instrumentation {
    /**
     * One instance of each interceptor is shared by every instrumented client; the contains check
     * in addInterceptor relies on this identity so the same interceptor is not added twice.
     */
    private static Okhttp3Interceptor sOkhttp3Interceptor = new Okhttp3Interceptor();
    private static Okhttp3RedirectNetworkInterceptor sOkhttp3RedirectInterceptor = new Okhttp3RedirectNetworkInterceptor();

    @ReplaceCallSite
    public static e newCall(OkHttpClient client, u request) {
        if (!AgentConfig.isStarted()) {
            return client.newCall(request);
        }
        Proxy proxy = client.proxy();

        // client.proxy() may be null when no proxy was set; only a non-null proxy other than
        // Proxy.NO_PROXY rebuilds the request with 'napm-useproxy' set to 'true'.
        if (proxy != null && !proxy.equals(Proxy.NO_PROXY)) {
            request = request.f().b("napm-useproxy", "true").c();
        }

        return client.newCall(request);
    }

    @ReplaceCallSite
    public static OkHttpClient build(OkHttpClient.a_2 builder) {
        if (!AgentConfig.isStarted()) {
            return builder.a();
        }
        addInterceptor(builder, "interceptors", sOkhttp3Interceptor);
        addInterceptor(builder, "networkInterceptors", sOkhttp3RedirectInterceptor);
        if (MamAgent.get().getConfig().isHookEventListener()) {
            EventListener.a_2 eventListenerFactory = provideEventListener(builder);
            // A null factory from an unreadable field still gets a wrapper, whose delegate then
            // stays null. A factory that already produces a MamAbstractEventListener is left
            // alone, so building the same builder twice does not wrap it twice.
            if (isNeedAddEventListener(eventListenerFactory)) {
                builder.a(new MamMuliEventListener(eventListenerFactory));
            }
        }
        return builder.a();
    }

    @ReplaceCallSite
    public static OkHttpClient init() {
        return build(new OkHttpClient.a_2());
    }

    private static EventListener.a_2 provideEventListener(OkHttpClient.a_2 builder) {
        if (builder == null) return null;
        try {
            Field field = OkHttpClient.a_2.class.getDeclaredField("eventListenerFactory");
            field.setAccessible(true);
            return (EventListener.a_2) field.get(builder);
        } catch (NoSuchFieldException e) {
            g.ab("provideEventListener NoSuchFieldException :" + e.toString());
        } catch (IllegalAccessException e) {
            g.ab("provideEventListener IllegalAccessException :" + e.toString());
        } catch (Exception e) {
            g.ab("provideEventListener Exception :" + e.toString());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void addInterceptor(OkHttpClient.a_2 builder, String fieldName, Object interceptor) {
        try {
            Field field = OkHttpClient.a_2.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            List<Object> list = (List<Object>) field.get(builder);
            // A null list leaves the builder untouched, and any reflection failure is only passed
            // to g.ab, so building still succeeds without that interceptor.
            if (list != null && !list.contains(interceptor)) {
                list.add(interceptor);
            }
        } catch (Exception e) {
            g.ab("addInterceptor Exception :" + e.toString());
        }
    }

    private static boolean isNeedAddEventListener(EventListener.a_2 eventListenerFactory) {
        if (eventListenerFactory == null) {
            return true;
        }

        // Probes the factory with a null argument; only the type of the EventListener it returns
        // decides the outcome.
        EventListener eventListener = eventListenerFactory.a(null);

        if (eventListener instanceof MamAbstractEventListener) {
            return false;
        } else {
            return true;
        }
    }
}
