// Stand-in for Fast Android Networking (not served by the registry): receives the raw OkHttp response.
// onParseResponse runs on the worker thread before onResponse, so a listener can read the body there.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);

    default void onParseResponse(Response response) {
    }
}
