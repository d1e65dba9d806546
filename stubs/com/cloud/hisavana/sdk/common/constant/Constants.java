// Stand-in for the Hisavana ad SDK (vendor, not served): constant values the app's loaders use.
package com.cloud.hisavana.sdk.common.constant;

public final class Constants {
    private Constants() {
    }

    public static final class CURRENCY {
        public static final String USD = "USD";

        private CURRENCY() {
        }
    }
}
