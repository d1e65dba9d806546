/*
 * Adapts an investment bean to the PopularItem list interface. parseFromJson builds an instance
 * from one JSON element, and the getters map the bean's fields onto what the list asks for. Items
 * of this type always report themselves as neither video nor liked.
 */
package com.talriza.chat.ui.activity.home.popular;

import com.google.gson.JsonElement;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import json.JsonUtils;

import app.recycler.PopularItem;

public class AfInvestInfoDemo extends AfInvestInfo implements PopularItem {


    /**
     * Returns null when obj is null or the first parse yields null or throws; the exception is
     * printed, not rethrown. If only the AfUserInfo parse throws, the already built item is still
     * returned, with mUserinfo left as it was.
     */
    public static AfInvestInfoDemo parseFromJson(JsonElement obj) {
        AfInvestInfoDemo videoInfo = null;
        if (obj != null) {
            try {
                videoInfo = JsonUtils.fromJson(obj,
                        AfInvestInfoDemo.class);
                if (videoInfo != null) {
                    // The user fields are read from the same element as the item fields, not from
                    // a nested object.
                    videoInfo.mUserinfo = JsonUtils.fromJson(obj,
                            AfUserInfo.class);
                    return videoInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return videoInfo;
    }

    @Override
    public boolean isLiked() {
        return false;
    }

    @Override
    public String getCoverImage() {
        return cover_url;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return heigh;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public String getTitle() {
        // Both getTitle and getInvestTitle come from invest_title.
        return invest_title;
    }

    @Override
    public AfUserInfo getUserInfo() {
        return mUserinfo;
    }

    @Override
    public long getJoincount() {
        // The join count shown for an investment is join_num.
        return join_num;
    }

    @Override
    public String getInvestTitle() {
        return invest_title;
    }

}
