// Stand-in for Facebook BiddingKit (not served; an ad-auction service, not rebuilt): start-up only.
package com.facebook.biddingkit.bridge;

import android.content.Context;

public final class BiddingKit {
    private static volatile String config;
    private static volatile boolean debugBuild;

    private BiddingKit() {
    }

    public static void init(Context context, String configJson) {
        config = configJson;
    }

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
