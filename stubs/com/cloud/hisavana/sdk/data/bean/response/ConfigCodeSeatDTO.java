// Stand-in for the Hisavana ad SDK (vendor, not served): the configuration of one code seat (show limit, offline ads, carousel).
package com.cloud.hisavana.sdk.data.bean.response;

public class ConfigCodeSeatDTO {
    private String codeSeatId;
    private boolean offlineAdEnable;
    /** -1: no limit. */
    private long adShowCountLimit = -1L;
    private long currentShowTimes;
    private long carouselTime;
    private int carouselCount;

    public String getCodeSeatId() {
        return codeSeatId;
    }

    public boolean isOfflineAdEnable() {
        return offlineAdEnable;
    }

    public long getAdShowCountLimit() {
        return adShowCountLimit;
    }

    public long getCurrentShowTimes() {
        return currentShowTimes;
    }

    public long getCarouselTime() {
        return carouselTime;
    }

    public int getCarouselCount() {
        return carouselCount;
    }
}
