/*
 * Describes one badge: Gson fills id, title, index and two image URLs from JSON, each URL
 * accepting either of two key names, while the focus flag has no declared key and is changed
 * through setFocused. GalasInfo.getBadge finds a badge by comparing against getId.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BadgeInfo {

    @SerializedName("activity_icon_item_id")
    private String mId = "";
    @SerializedName("activity_icon_title")
    private String mTitle = "";
    @SerializedName("auto_id")
    private int mIndex = 0;
    /**
     * Gson takes this from "activity_icon_item_small_url" or from the alternate
     * "activity_icon_small_url"; if both keys appear, the one read last wins.
     */
    @SerializedName(value = "activity_icon_item_small_url", alternate = "activity_icon_small_url")
    private String mIconUrl;

    @SerializedName(value = "activity_icon_item_big_url", alternate = "activity_icon_big_url")
    private String mBannerUrl;

    @SerializedName("value")
    private String mValue;
    /**
     * No JSON key is declared for this flag; it holds UI focus state set through setFocused.
     */
    private boolean mIsFocused = false;

    /**
     * Sets only the two URLs and the value, so id stays "", index 0 and focus false;
     * GalasInfo.getBadge therefore never matches such an object by a non-empty id.
     */
    public BadgeInfo(String url, String mUrl, String val) {
        this.mIconUrl = url;
        this.mBannerUrl = mUrl;
        this.mValue = val;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getId() {
        return mId;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isFocused() {
        return mIsFocused;
    }

    public void setBannerUrl(String bannerUrl) {
        this.mBannerUrl = bannerUrl;
    }

    public void setFocused(boolean focused) {
        mIsFocused = focused;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setValue(String value) {
        this.mValue = value;
    }
}
