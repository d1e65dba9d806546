/*
 * Photo album reply: one album object under data and a top-level has_next flag.
 */
package com.talriza.chat.net.response;

import com.talriza.chat.data.bean.PhotoAlbumInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

public class PhotoAlbumsResponse extends BaseResponse{


    @SerializedName("has_next")
    public boolean has_next;

    @SerializedName("data")
    public PhotoAlbumInfo data;

    /**
     * Parsed by Gson as one object, including the code and msg fields it inherits.
     */
    public static PhotoAlbumsResponse fromJson(String json) {

        return JsonUtils.fromJson(json, PhotoAlbumsResponse.class);
    }

}
