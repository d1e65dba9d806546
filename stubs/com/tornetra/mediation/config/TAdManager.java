// Stand-in for the Tornetra ad-mediation SDK (vendor, not in the tree, not served): SDK start-up. There is
// no ad server here, so init only records the configuration; no ad ever fills.
package com.tornetra.mediation.config;

import android.content.Context;

public final class TAdManager {
    private static volatile AdConfig config;

    private TAdManager() {
    }

    public static void init(Context context, AdConfig adConfig) {
        config = adConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static String getAppId() {
        AdConfig c = config;
        return c == null ? null : c.appId;
    }

    public static final class AdConfig {
        private final String appId;
        private final boolean debug;
        private final boolean testDevice;

        private AdConfig(String appId, boolean debug, boolean testDevice) {
            this.appId = appId;
            this.debug = debug;
            this.testDevice = testDevice;
        }
    }

    public static class AdConfigBuilder {
        private String appId;
        private boolean debug;
        private boolean testDevice;

        public AdConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AdConfigBuilder testDevice(boolean testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(appId, debug, testDevice);
        }
    }
}
