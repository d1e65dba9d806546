// Stand-in for the Transsion ad-wrapper module (not in the tree, not served): starts the non-standard (MB) ad SDK (an ad service, not rebuilt; no ad ever fills).
package com.transsion.wrapperad.non;

import com.transsion.wrapperad.util.LogUtil;

public final class MbAdManager {
    private static volatile boolean initialized;

    private MbAdManager() {
    }

    public static void init() {
        initialized = true;
        LogUtil.log("MbAdManager --> init()");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
