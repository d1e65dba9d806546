// Stand-in for the Hisavana ad SDK (vendor, not served): one ad as the ad server describes it, plus what the loaders stamp on it.
package com.cloud.hisavana.sdk.data.bean.response;

import com.cloud.hisavana.sdk.common.bean.PslinkInfo;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;

import java.util.List;

public class AdsDTO {
    private Long id;
    private Long adCreativeId;
    private int codeSeatType;
    private String adImgUrl;
    private String adm;
    private String appInfo;
    private String showTrackingSecretKey;
    private boolean offlineAd;
    private double firstPrice;
    private double secondPrice;
    private double auctionSecondPrice;
    private NativeBean nativeObject;
    private List<String> scales;
    private long fill_ts;
    private Integer cacheTime;
    private String abTest;
    private String extInfo;
    private String adSeatType;
    private String uuid;
    private String triggerId;
    private int source;
    private boolean imageIsDownload;
    private PslinkInfo pslinkInfo;
    private AdxImpBean impBeanRequest;

    public Long getId() {
        return id;
    }

    public Long getAdCreativeId() {
        return adCreativeId;
    }

    public int getCodeSeatType() {
        return codeSeatType;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public String getAdm() {
        return adm;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getShowTrackingSecretKey() {
        return showTrackingSecretKey;
    }

    public boolean isOfflineAd() {
        return offlineAd;
    }

    public double getFirstPrice() {
        return firstPrice;
    }

    public double getSecondPrice() {
        return secondPrice;
    }

    public void setSecondPrice(double secondPrice) {
        this.secondPrice = secondPrice;
    }

    public void setAuctionSecondPrice(double auctionSecondPrice) {
        this.auctionSecondPrice = auctionSecondPrice;
    }

    public NativeBean getNativeObject() {
        return nativeObject;
    }

    public void setScales(List<String> scales) {
        this.scales = scales;
    }

    public void setFill_ts(long fillTs) {
        this.fill_ts = fillTs;
    }

    public void setCacheTime(Integer cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setAbTest(String abTest) {
        this.abTest = abTest;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setAdSeatType(String adSeatType) {
        this.adSeatType = adSeatType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean getImageIsDownload() {
        return imageIsDownload;
    }

    public void setImageIsDownload(boolean imageIsDownload) {
        this.imageIsDownload = imageIsDownload;
    }

    public void setPslinkInfo(PslinkInfo pslinkInfo) {
        this.pslinkInfo = pslinkInfo;
    }

    public AdxImpBean getImpBeanRequest() {
        return impBeanRequest;
    }

    public void setImpBeanRequest(AdxImpBean impBeanRequest) {
        this.impBeanRequest = impBeanRequest;
    }

    @Override
    public String toString() {
        return "AdsDTO{id=" + id + ", uuid=" + uuid + ", codeSeatType=" + codeSeatType + ", offline=" + offlineAd + "}";
    }
}
