// Stand-in for the Transsion diff-update SDK (vendor, not served): holds the app's update configuration.
package com.transsion.lib.diffupdate;

public final class DiffUpdateSdk {
    private static volatile UpdateConfigProvider config;

    private DiffUpdateSdk() {
    }

    public static void init(UpdateConfigProvider provider) {
        config = provider;
    }

    public static UpdateConfigProvider getConfig() {
        return config;
    }
}
