// Stand-in for the Transsion QuickJS bridge (vendor, not served): the answer of a script call.
package com.transsion.quickjs;

public interface JsCallback {
    void onSuccess(Object result);

    void onFail(String message, int code);
}
