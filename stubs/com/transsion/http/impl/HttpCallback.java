// Stand-in for the Transsion HTTP library (vendor module, not in the tree, not served): the answer of a request: success (status, body) or failure (status, body, cause),
// delivered on the main thread unless the callback asks for the worker thread.
package com.transsion.http.impl;

public abstract class HttpCallback<T> {
    private final boolean runOnUiThread;

    protected HttpCallback() {
        this(true);
    }

    protected HttpCallback(boolean runOnUiThread) {
        this.runOnUiThread = runOnUiThread;
    }

    public boolean isRunOnUiThread() {
        return runOnUiThread;
    }

    public abstract void onSuccess(int statusCode, T response);

    public abstract void onFailure(int statusCode, T response, Throwable error);
}
