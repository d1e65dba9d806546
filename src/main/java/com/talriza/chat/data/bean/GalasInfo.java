/*
 * Models a time-limited icon group read from JSON through JsonUtils. parseFromJson builds the
 * object, isGalasActive and isFinished compare the current wall-clock time with the begin and end
 * timestamps, and getBadge searches the badge list by id. The selected badge and the first-launch
 * flag have no declared JSON key and are changed only through their setters.
 */
package com.talriza.chat.data.bean;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GalasInfo {
    private static final String TAG = "GalasInfo";
    @SerializedName("icon_group_id")
    private String mGalasId;

    @SerializedName("icon_group_type")
    private long mGalasType;

    @SerializedName("activity_icon_title")
    private String mSlogan = "";
    @SerializedName("activity_icon_url")
    private String mDefaultBannerUrl;

    @SerializedName("activity_icon_description")
    private String mGalasDescription;

    @SerializedName("activity_bg_url")
    private String mPosterBackgroundUrl;

    /**
     * No JSON key is declared for it; callers set it through setSelectBadge.
     */
    private BadgeInfo  mSelectBadge;

    /**
     * Compared directly with System.currentTimeMillis(), so the payload must give epoch
     * milliseconds; a value in seconds would make every check see the window as long past.
     */
    @SerializedName("icon_begin_ts")
    private long mStartTimeMillis;

    @SerializedName("icon_end_ts")
    private long mEndTimeMillis;

    private boolean mIsFirstLaunched = false;

    /**
     * Returns null, after logging a warning and the stack trace, when JsonUtils throws on a
     * malformed object, so callers must null-check the result.
     */
    public static GalasInfo parseFromJson(JsonObject jsonObject) {
        GalasInfo galasInfo = null;
        try {
            galasInfo = JsonUtils.fromJsonElement(jsonObject, GalasInfo.class);
        } catch (Exception e) {
            Log.w(TAG, "Galas parse data error");
            e.printStackTrace();
        }

        return galasInfo;
    }

    /**
     * Returns the first non-null badge whose id equals badgeId; a null or empty badgeId, a null
     * list or no match all give null, and null list entries are skipped. Example: ids ["a", null
     * entry, "b"] with badgeId "b" returns the third item.
     */
    public BadgeInfo getBadge(String badgeId) {
        if (TextUtils.isEmpty(badgeId)) {
            return null;
        }

        List<BadgeInfo> badgeInfoList = getBadgeData();
        if (badgeInfoList == null) {
            return null;
        }

        for (BadgeInfo badgeInfo: badgeInfoList) {
            if (badgeInfo != null) {
                if (badgeId.equals(badgeInfo.getId())) {
                    return badgeInfo;
                }
            }
        }

        return null;
    }

    /**
     * A null or empty group id counts as finished. Otherwise it is finished only strictly after
     * the end time, so at now equal to mEndTimeMillis it returns false; the start time is not
     * checked, so a group that has not begun is also not finished.
     */
    public boolean isFinished() {
        if (TextUtils.isEmpty(getGalasId())) {
            return true;
        }

        return System.currentTimeMillis() > mEndTimeMillis;
    }

    /**
     * Active when the id is non-empty and start <= now <= end, both ends inclusive: with start
     * 1000 and end 2000, now 1000 and 2000 give true and 2001 gives false. Each call writes a
     * warning-level log line with the three times.
     */
    public boolean isGalasActive(){
        if (TextUtils.isEmpty(getGalasId())) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        Log.w(TAG, "Galas current = " + currentTime + " mStartTimeMillis = " + mStartTimeMillis
                + ", mEndTimeMillis = " + mEndTimeMillis);
        if (currentTime >= mStartTimeMillis && currentTime <= mEndTimeMillis) {
            return true;
        }

        return false;
    }

    /**
     * Starts as an empty list, but an explicit JSON null or setBadgeData(null) leaves it null, a
     * case getBadge checks for.
     */
    @SerializedName("icon_items")
    private List<BadgeInfo> mBadgeData = new ArrayList<>();

    public List<BadgeInfo> getBadgeData() {
        return mBadgeData;
    }

    public String getDefaultBannerUrl() {
        return mDefaultBannerUrl;
    }

    public long getEndTimeMillis() {
        return mEndTimeMillis;
    }

    public String getGalasDescription() {
        return mGalasDescription;
    }

    public String getGalasId() {
        return mGalasId;
    }

    public long getGalasType() {
        return mGalasType;
    }

    public String getPosterBackgroundUrl() {
        return mPosterBackgroundUrl;
    }

    public BadgeInfo getSelectBadge() {
        return mSelectBadge;
    }

    public String getSlogan() {
        return mSlogan;
    }

    public long getStartTimeMillis() {
        return mStartTimeMillis;
    }

    public boolean isFirstLaunched() {
        return mIsFirstLaunched;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setBadgeData(List<BadgeInfo> badgeData) {
        this.mBadgeData = badgeData;
    }

    public void setDefaultBannerUrl(String defaultBannerUrl) {
        this.mDefaultBannerUrl = defaultBannerUrl;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.mEndTimeMillis = endTimeMillis;
    }

    public void setFirstLaunched(boolean firstLaunched) {
        this.mIsFirstLaunched = firstLaunched;
    }

    public void setGalasDescription(String galasDescription) {
        this.mGalasDescription = galasDescription;
    }

    public void setGalasId(String galasId) {
        this.mGalasId = galasId;
    }

    public void setGalasType(long galasType) {
        this.mGalasType = galasType;
    }

    public void setPosterBackgroundUrl(String posterBackgroundUrl) {
        this.mPosterBackgroundUrl = posterBackgroundUrl;
    }

    public void setSelectBadge(BadgeInfo selectBadge) {
        this.mSelectBadge = selectBadge;
    }

    public void setSlogan(String slogan) {
        this.mSlogan = slogan;
    }
    public void setStartTimeMillis(long startTimeMillis) {
        this.mStartTimeMillis = startTimeMillis;
    }

    /**
     * Returns the Object default of class name and identity hash, so logs show no field values.
     */
    @Override
    public String toString() {
        return  super.toString();
    }
}
