/*
 * Carries a bid id, an expiry time and a nested NativeBean that Gson reads from the JSON key
 * "native", a Java keyword that cannot serve as a field name; @Keep preserves the class through
 * shrinking.
 */
package com.talriza.chat.ad.bean.adm;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AdmBean {

    private String bidId;
    private int expireTime;
    @SerializedName("native")
    private NativeBean nativeX;

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public NativeBean getNativeX() {
        return nativeX;
    }

    public void setNativeX(NativeBean nativeX) {
        this.nativeX = nativeX;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }
}
