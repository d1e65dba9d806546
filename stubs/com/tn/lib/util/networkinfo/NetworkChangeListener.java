// Stand-in for the vendor util module's network info (com.tn.lib.util.networkinfo, not in the tree, not
// served): network up/down callbacks.
package com.tn.lib.util.networkinfo;

import android.net.Network;
import android.net.NetworkCapabilities;

public interface NetworkChangeListener {
    void onConnected(Network network, NetworkCapabilities networkCapabilities);

    void onDisconnected();
}
