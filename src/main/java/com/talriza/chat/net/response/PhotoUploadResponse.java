/*
 * Upload reply whose data is read as a plain string. The empty nested class holds no fields.
 */
package com.talriza.chat.net.response;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

public class PhotoUploadResponse extends BaseResponse {

    class PhotoUploadInfo {
    }

    @SerializedName("data")
    public String data;

    public static PhotoUploadResponse fromJson(String json) {
        return JsonUtils.fromJson(json, PhotoUploadResponse.class);
    }
}
