package com.talriza.chat.net.response;

import com.talriza.chat.data.bean.PhotoAlbumInfo;

import serialization.JsonField2;

import json.JsonUtils;

public class PhotoAlbumsResponse extends BaseResponse{


    @JsonField2("has_next")
    public boolean has_next;

    @JsonField2("data")
    public PhotoAlbumInfo data;

    /**
     * Maps has_next and a single PhotoAlbumInfo found under data.
     */
    public static PhotoAlbumsResponse fromJson(String json) {

        return JsonUtils.fromJson(json, PhotoAlbumsResponse.class);
    }

}
