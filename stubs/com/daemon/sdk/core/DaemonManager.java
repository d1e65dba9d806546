// Stand-in for the daemon keep-alive SDK (com.daemon.sdk, proprietary, not served): process keep-alive
// is a device-level trick that is not rebuilt; activate() reports that no daemon was started.
package com.daemon.sdk.core;

import android.content.Context;

public final class DaemonManager {
    private DaemonManager() {
    }

    public static boolean activate(Context context) {
        return false;
    }

    public static void deactivate(Context context) {
    }
}
