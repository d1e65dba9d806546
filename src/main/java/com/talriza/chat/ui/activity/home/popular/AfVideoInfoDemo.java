/*
 * Adapts a video bean to PopularItem. parseFromJson reads one JSON element three ways: as the
 * video itself, as its author, and, when a duet video was parsed, its nested "duet_video_detail"
 * object as the duet's author. It then applies the caller's overrides. It never returns null,
 * because a placeholder is built when parsing fails. Equality and hashing use only vid, so lists
 * and sets treat two objects with the same vid as one item.
 */
package com.talriza.chat.ui.activity.home.popular;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import json.JsonUtils;

import app.recycler.PopularItem;

public class AfVideoInfoDemo extends AfVideoInfo implements PopularItem {

    /**
     * isFakeDuet forces video_status to 4. scene replaces the parsed scene only when it is
     * non-empty. If the user parse throws after the video parsed, the partly filled object is
     * returned rather than the placeholder.
     */
    public static AfVideoInfoDemo parseFromJson(JsonElement obj, boolean isFakeDuet, String scene) {
        AfVideoInfoDemo videoInfo = null;
        if (obj != null) {
            try {
                videoInfo = JsonUtils.fromJson(obj,
                        AfVideoInfoDemo.class);
                if (videoInfo != null) {
                    videoInfo.mUserinfo = JsonUtils.fromJson(obj,
                            AfUserInfo.class);
                    if (videoInfo.mDuetViedoinfo != null) {
                        try {
                            // A failure reading the duet's user is caught here, so the outer item
                            // is still returned.
                            videoInfo.mDuetViedoinfo.mUserinfo = JsonUtils.fromJson(
                                    ((JsonObject) obj).getAsJsonObject("duet_video_detail"),
                                    AfUserInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (isFakeDuet) {
                        videoInfo.video_status = 4;
                    }
                    if (!TextUtils.isEmpty(scene)){
                        videoInfo.scene = scene;
                    }
                    return videoInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when obj is null, the parse returned null, or the first parse threw.
        if (videoInfo == null) {
            videoInfo = new AfVideoInfoDemo();
            videoInfo.tips = "#dummy video";
            // This line dereferences mUserinfo on a freshly constructed instance, so the bean must
            // create a user object by default.
            videoInfo.mUserinfo.name = "Dummy";
        }

        return videoInfo;
    }

    public AfVideoInfo getDuetInfo() {
        return mDuetViedoinfo;
    }

    @Override
    public String getCoverImage() {
        return img_url;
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
        return true;
    }

    @Override
    public String getTitle() {
        return tips;
    }

    @Override
    public AfUserInfo getUserInfo() {
        return mUserinfo;
    }

    @Override
    public long getJoincount() {
        // For videos the join count shown is the like count.
        return likecount;
    }

    @Override
    public String getInvestTitle() {
        return invest_title;
    }

    @Override
    public boolean equals(Object o) {
        // Any AfVideoInfo with the same vid is equal, including a plain bean that is not a demo
        // object. vid must be non-null here and in hashCode.
        if (o instanceof AfVideoInfo) {
            return this.vid.equals(((AfVideoInfo)o).vid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return vid.hashCode();
    }

}
