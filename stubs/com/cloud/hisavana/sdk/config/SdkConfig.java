// Stand-in for the Hisavana ad SDK (vendor, not served): SDK-level settings: the ad server address and the count of finished loads.
package com.cloud.hisavana.sdk.config;

public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    private volatile String adServerUrl = "";
    private final int[] eventCounts = new int[8];

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public String getAdServerUrl() {
        return adServerUrl;
    }

    public void setAdServerUrl(String url) {
        this.adServerUrl = url == null ? "" : url;
    }

    /** Counts an SDK event by type (the loaders report 3 when an ad has loaded). */
    public synchronized void recordEvent(int type) {
        if (type >= 0 && type < eventCounts.length) {
            eventCounts[type]++;
        }
    }

    public synchronized int getEventCount(int type) {
        return type >= 0 && type < eventCounts.length ? eventCounts[type] : 0;
    }
}
