/*
 * Gson model of a request from page script; alternate names let either key spelling fill a field,
 * so url sets path and bodyParameters sets params.
 */
package com.talriza.chat.webview;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * jsRequest
 */

public class JsRequest {

    @Keep
    @SerializedName(value = "path", alternate = {"url"})
    public String path;
    @Keep
    @SerializedName(value = "callback", alternate = {"callbackMethod"})
    public String callback;
    @Keep
    @SerializedName(value = "method")
    public String method;
    @Keep
    @SerializedName(value = "params", alternate = {"bodyParameters"})
    public Map<String, Object> params;


}
