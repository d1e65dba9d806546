package com.talriza.chat.webview;

import androidx.annotation.Keep;

import de.JsonField2;

import java.util.Map;

/**
 * jsRequest
 */

public class JsRequest {

    @Keep
    @JsonField2(value = "path", alternate = {"url"})
    public String path;
    @Keep
    @JsonField2(value = "callback", alternate = {"callbackMethod"})
    public String callback;
    @Keep
    @JsonField2(value = "method")
    public String method;
    @Keep
    @JsonField2(value = "params", alternate = {"bodyParameters"})
    public Map<String, Object> params;


}
