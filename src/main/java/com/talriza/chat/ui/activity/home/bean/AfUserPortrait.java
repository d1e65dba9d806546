/*
 * Holds an optional string map of user attributes, created lazily by setPromotionCode; getPortrait
 * returns null until a map exists.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class AfUserPortrait implements Serializable {

    private Map<String, String> mPortrait = null;

    public AfUserPortrait() {
    }

    /**
     * Empties the map in place, so getPortrait then returns an empty map, not null.
     */
    public void clear() {
        if (mPortrait != null) {
            mPortrait.clear();
        }
    }

    public void setPromotionCode(String promotionCode) {
        if (mPortrait == null) {
            mPortrait = new HashMap<>();
        }

        mPortrait.put("DeepLinkPromotionCode", promotionCode);
    }

    public Map<String, String> getPortrait() {
        return mPortrait;
    }

    public boolean hasPortrait() {
        return mPortrait != null && mPortrait.size() > 0;
    }

    public void setPortrait(Map<String, String> portrait) {
        mPortrait = portrait;
    }
}
