package com.talriza.chat.webview;

import g2.ErrorCallback;

/**
 * Error-side twin of JsResultCallback: owner, request, cache flag and start time go to
 * PageDelegate.invokePostError. Its constructor takes request last.
 */
public final class JsErrorCallback implements ErrorCallback {

   public final PageDelegate owner;
   public final boolean cacheEnabled;
   public final long startTime;
   public final JsRequest request;

   public JsErrorCallback(PageDelegate owner, boolean cacheEnabled, long startTime, JsRequest request) {
      this.owner = owner;
      this.cacheEnabled = cacheEnabled;
      this.startTime = startTime;
      this.request = request;
   }

   @Override
   public final void onError(int code, String message) {
      PageDelegate.invokePostError(this.owner, this.cacheEnabled, this.startTime, this.request, code, message);
   }
}
