// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): the writable native-ad info that an ad network fills in.
package com.tornetra.common.bean;

import java.util.List;

public class AdNativeInfo extends TAdNativeInfo {
    private String description;
    private String adCallToAction;
    private String socialContext;
    private String sponsoredTranslation;
    private String adId;
    private int adSource;
    private int adt;
    private int ttl;
    private double ecpmPrice;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public String getDescription() {
        return description;
    }

    public void setNativeAdWrapper(NativeAdWrapper<?> wrapper) {
        this.nativeAdWrapper = wrapper;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void setAdCallToAction(String adCallToAction) {
        this.adCallToAction = adCallToAction;
    }

    public void setSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }

    public void setSponsoredTranslation(String sponsoredTranslation) {
        this.sponsoredTranslation = sponsoredTranslation;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setEcpmPrice(double ecpmPrice) {
        this.ecpmPrice = ecpmPrice;
    }
}
