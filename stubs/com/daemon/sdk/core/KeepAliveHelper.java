// Stand-in for the daemon keep-alive SDK (com.daemon.sdk, proprietary, not served): starting the daemon
// process is not rebuilt; the call does nothing.
package com.daemon.sdk.core;

import android.content.Context;

public final class KeepAliveHelper {
    private KeepAliveHelper() {
    }

    public static void startDaemon(Context context, boolean foreground, String tag) {
    }
}
