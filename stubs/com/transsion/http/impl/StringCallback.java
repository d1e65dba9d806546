// Stand-in for the Transsion HTTP library (vendor module, not in the tree, not served): a callback whose body is text.
package com.transsion.http.impl;

public abstract class StringCallback extends HttpCallback<String> {
    protected StringCallback() {
        super();
    }

    protected StringCallback(boolean runOnUiThread) {
        super(runOnUiThread);
    }
}
