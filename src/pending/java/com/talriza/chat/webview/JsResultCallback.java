package com.talriza.chat.webview;

import g2.DataCallback;

/**
 * Passes the request context to PageDelegate.invokePostSuccess. result must be a String or null,
 * or the cast throws ClassCastException.
 */
public final class JsResultCallback implements DataCallback {

   public final PageDelegate owner;
   public final JsRequest request;
   public final boolean cacheEnabled;
   public final long startTime;

   public JsResultCallback(PageDelegate owner, JsRequest request, boolean cacheEnabled, long startTime) {
      this.owner = owner;
      this.request = request;
      this.cacheEnabled = cacheEnabled;
      this.startTime = startTime;
   }

   @Override
   public final void onResult(Object result) {
      PageDelegate.invokePostSuccess(owner, request, cacheEnabled, startTime, (String)result);
   }
}
