// Stand-in for Fast Android Networking (not served by the registry): request builders over OkHttp.
// initialize() sets the default OkHttpClient; a request may set its own.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static volatile OkHttpClient defaultClient;
    private static volatile Context appContext;

    private AndroidNetworking() {
    }

    /**
     * This stub keeps the client exactly as given, while Fast Android Networking adds a disk cache
     * to a client that has none, so max-age cache control here only works with a client built with
     * its own Cache.
     */
    public static void initialize(Context context, OkHttpClient client) {
        appContext = context == null ? null : context.getApplicationContext();
        defaultClient = client;
    }

    public static void initialize(Context context) {
        initialize(context, new OkHttpClient());
    }

    public static OkHttpClient getClient() {
        OkHttpClient c = defaultClient;
        if (c == null) {
            synchronized (AndroidNetworking.class) {
                if (defaultClient == null) {
                    defaultClient = new OkHttpClient();
                }
                c = defaultClient;
            }
        }
        return c;
    }

    public static Context getContext() {
        return appContext;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
