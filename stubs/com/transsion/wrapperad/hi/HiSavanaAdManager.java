// Stand-in for the Transsion ad-wrapper module (not in the tree, not served): starts the Hisavana ad SDK (an ad service, not rebuilt; no ad ever fills).
package com.transsion.wrapperad.hi;

import com.transsion.wrapperad.util.LogUtil;

public final class HiSavanaAdManager {
    private static volatile boolean initialized;

    private HiSavanaAdManager() {
    }

    public static void init() {
        initialized = true;
        LogUtil.log("HiSavanaAdManager --> init()");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
