// Stand-in for the Faceunity SDK's entity.Effect (proprietary, not served): a plain data bean describing
// one camera effect / sticker (bundle name, icon, bundle path, max faces, type, description ...).
// Filled by constructors or by Gson from a sticker config file.
package com.faceunity.entity;

import java.util.List;

public class Effect {
    private String bundleName;
    private int iconResId;
    private String iconUrl;
    private String path;
    private int maxFace;
    private int effectType;
    private String description;
    private int id;
    private String chartletId;
    private String descImage;
    private int isBeauty;
    private int faceDetectNoticeType;

    public int animationFilterId;
    public int order;
    public String musicPath;
    public String musicId;
    public List<Effect> efflist;
    public String hashTagId;
    public String hashTagTitle;

    public Effect() {
    }

    public Effect(String bundleName, int iconResId, String path, int maxFace, int effectType, String description) {
        this.bundleName = bundleName;
        this.iconResId = iconResId;
        this.path = path;
        this.maxFace = maxFace;
        this.effectType = effectType;
        this.description = description;
    }

    public Effect(String bundleName, String iconUrl, String path, int maxFace, int effectType, String description,
            int id, String chartletId, String descImage, int isBeauty) {
        this.bundleName = bundleName;
        this.iconUrl = iconUrl;
        this.path = path;
        this.maxFace = maxFace;
        this.effectType = effectType;
        this.description = description;
        this.id = id;
        this.chartletId = chartletId;
        this.descImage = descImage;
        this.isBeauty = isBeauty;
    }

    public String bundleName() {
        return bundleName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String path() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int maxFace() {
        return maxFace;
    }

    public int effectType() {
        return effectType;
    }

    public String description() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getChartletId() {
        return chartletId;
    }

    public String getDescImage() {
        return descImage;
    }

    public int getIsBeauty() {
        return isBeauty;
    }

    public int getFaceDetectNoticeType() {
        return faceDetectNoticeType;
    }

    public void setFaceDetectNoticeType(int faceDetectNoticeType) {
        this.faceDetectNoticeType = faceDetectNoticeType;
    }
}
