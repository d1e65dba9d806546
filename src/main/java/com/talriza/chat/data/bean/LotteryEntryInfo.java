/*
 * Holds a lottery entry's activity id, cover image URL, page URL and status, read by Gson under
 * server keys or the field names themselves, and reports whether the entry is live.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class LotteryEntryInfo implements Serializable{
    @SerializedName(value = "operate_activity_id",alternate = "mActivityId")
    private String mActivityId = "";
    @SerializedName(value = "picture_url",alternate = "mCoverUrl")
    private String mCoverUrl = "";

    @SerializedName(value = "inner_url",alternate = "mPageUrl")
    private String mPageUrl = "";
    /**
     * isLotteryActive treats only 1 as active; the default 0 and any other value count as
     * inactive.
     */
    @SerializedName(value = "effect_status",alternate = "mStatus")
    private int mStatus = 0;

    public boolean isLotteryActive() {
        return mStatus == 1;
    }

    public String getActivityId() {
        return mActivityId;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getPageUrl() {
        return mPageUrl;
    }
}
