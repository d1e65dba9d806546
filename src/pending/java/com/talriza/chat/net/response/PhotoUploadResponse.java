package com.talriza.chat.net.response;

import serialization.JsonField2;

import json.JsonUtils;

public class PhotoUploadResponse extends BaseResponse {

    class PhotoUploadInfo {
    }

    /**
     * data arrives as a plain string, not an object.
     */
    @JsonField2("data")
    public String data;

    public static PhotoUploadResponse fromJson(String json) {
        return JsonUtils.fromJson(json, PhotoUploadResponse.class);
    }
}
