/*
 * Reply holding a list of photo thumbnails under data, parsed directly by Gson.
 */
package com.talriza.chat.net.response;

import com.talriza.chat.data.bean.PhotoThumbnailInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.List;

public class PhotoThumbnaiResponse extends BaseResponse{

    @SerializedName("data")
    public List<PhotoThumbnailInfo> data;

    public static PhotoThumbnaiResponse fromJson(String json) {

        return JsonUtils.fromJson(json, PhotoThumbnaiResponse.class);
    }
}
