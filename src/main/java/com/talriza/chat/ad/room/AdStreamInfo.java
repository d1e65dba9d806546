/*
 * Serializable holder for the data of one ad shown in a stream: bid and unit ids, advertiser
 * avatar and name, image size, tag, icon, title, button text, floor page, two display flags, a
 * valid-play threshold with its trackers, and impression and click tracker lists. Each field is
 * only stored and returned through plain accessors; nothing here checks a value or derives one
 * from another. @Keep stops code shrinking from removing or renaming the class or its members.
 */
package com.talriza.chat.ad.room;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class AdStreamInfo implements Serializable {

    private String bidId;
    private String unitId;
    private String avatar_url;
    private String name;
    /**
     * Width and height are strings, so they hold whatever text was set, unchecked.
     */
    private String imageWidth;
    private String imageHeight;
    private String adTag;
    private String adIcon;
    private String title;
    /**
     * Both flags are false until set.
     */
    private boolean showAdInfoPage;
    private String adActivityButton;
    private String adFloorPage;
    private boolean hideAvatarFollowTag;

    /**
     * Starts at 0; nothing here links this threshold to validPlayTrackers.
     */
    private int validPlaySeconds;
    private List<String> validPlayTrackers;

    /**
     * Tracker lists are null until a setter is called.
     */
    private List<String> impTrackers;
    private List<String> clickTrackers;

    public String getAdActivityButton() {
        return adActivityButton;
    }

    public String getAdFloorPage() {
        return adFloorPage;
    }

    public String getAdIcon() {
        return adIcon;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getBidId() {
        return bidId;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getValidPlaySeconds() {
        return validPlaySeconds;
    }

    public List<String> getValidPlayTrackers() {
        return validPlayTrackers;
    }

    public boolean isHideAvatarFollowTag() {
        return hideAvatarFollowTag;
    }

    public boolean isShowAdInfoPage() {
        return showAdInfoPage;
    }

    public void setAdActivityButton(String adActivityButton) {
        this.adActivityButton = adActivityButton;
    }

    public void setAdFloorPage(String adFloorPage) {
        this.adFloorPage = adFloorPage;
    }

    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    /**
     * Keeps the given list reference without copying it, so later changes made by the caller show
     * up here too.
     */
    public void setClickTrackers(List<String> clickTrackers) {
        this.clickTrackers = clickTrackers;
    }

    public void setHideAvatarFollowTag(boolean hideAvatarFollowTag) {
        this.hideAvatarFollowTag = hideAvatarFollowTag;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImpTrackers(List<String> impTrackers) {
        this.impTrackers = impTrackers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowAdInfoPage(boolean showAdInfoPage) {
        this.showAdInfoPage = showAdInfoPage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setValidPlaySeconds(int validPlaySeconds) {
        this.validPlaySeconds = validPlaySeconds;
    }

    public void setValidPlayTrackers(List<String> validPlayTrackers) {
        this.validPlayTrackers = validPlayTrackers;
    }
}
