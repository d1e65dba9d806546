package com.talriza.chat.webview;

import im.callback.ErrorCallback;

/**
 * Error-side twin of JsResultCallback: owner, request, cache flag and start time go to
 * JsCallAndroid.invokePostError. Its constructor takes request last.
 */
public final class JsErrorCallback implements ErrorCallback {

   public final JsCallAndroid owner;
   public final boolean cacheEnabled;
   public final long startTime;
   public final JsRequest request;

   public JsErrorCallback(JsCallAndroid owner, boolean cacheEnabled, long startTime, JsRequest request) {
      this.owner = owner;
      this.cacheEnabled = cacheEnabled;
      this.startTime = startTime;
      this.request = request;
   }

   @Override
   public final void onError(int code, String message) {
      JsCallAndroid.invokePostError(this.owner, this.cacheEnabled, this.startTime, this.request, code, message);
   }
}
