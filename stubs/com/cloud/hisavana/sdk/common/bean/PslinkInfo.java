// Stand-in for the Hisavana ad SDK (vendor, not served): the app-install link info of an ad (parsed from its appInfo JSON).
package com.cloud.hisavana.sdk.common.bean;

public class PslinkInfo {
    private String gaid;
    private String showId;
    private String appPackageName;
    private boolean offlineAd;
    private String showTrackingSecretKey;

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setOfflineAd(boolean offlineAd) {
        this.offlineAd = offlineAd;
    }

    public void setShowTrackingSecretKey(String key) {
        this.showTrackingSecretKey = key;
    }
}
