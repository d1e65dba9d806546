package com.talriza.chat.webview;

import networking.ResponseCallback;

/**
 * Passes the request context to JsCallAndroid.invokePostSuccess. result is the response body,
 * a String or null.
 */
public final class JsResultCallback implements ResponseCallback<String> {

   public final JsCallAndroid owner;
   public final JsRequest request;
   public final boolean cacheEnabled;
   public final long startTime;

   public JsResultCallback(JsCallAndroid owner, JsRequest request, boolean cacheEnabled, long startTime) {
      this.owner = owner;
      this.request = request;
      this.cacheEnabled = cacheEnabled;
      this.startTime = startTime;
   }

   @Override
   public final void onResult(String result) {
      JsCallAndroid.invokePostSuccess(owner, request, cacheEnabled, startTime, result);
   }
}
