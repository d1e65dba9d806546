/*
 * Callback that receives whether a usable network is now available.
 */
package com.talriza.chat.base.net;

public interface NetworkStateListener {
    void onNetworkChanged(Boolean isNetworkAvailable);
}
