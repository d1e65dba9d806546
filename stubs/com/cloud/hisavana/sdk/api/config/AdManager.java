// Stand-in for the Hisavana ad SDK (vendor, not served): SDK-wide settings; an ad service that is not rebuilt.
package com.cloud.hisavana.sdk.api.config;

public final class AdManager {
    private static volatile boolean debug;

    private AdManager() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }
}
