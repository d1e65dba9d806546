/*
 * Reply whose data holds separate tutorial and official news lists, parsed by Gson into
 * ComposeNewsInfo.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.TutorialInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.List;

@Keep
public class ListOfficalNewsDataResponse extends BaseResponse {
    @SerializedName("data")
    public ComposeNewsInfo data;

    /**
     * Requires data and tutorial_news to be present. If either is null, this throws
     * NullPointerException.
     */
    public List<TutorialInfo> getTutorialData(){
        return data.tutorial_news.list;
    }

    /**
     * Requires data and official_news to be present in the same way.
     */
    public List<NewsInfo> getOfficalData(){
        return data.official_news.list;
    }

    public static ListOfficalNewsDataResponse fromJson(String json) {
        return JsonUtils
                .fromJson(json, ListOfficalNewsDataResponse.class);
    }
}
