/*
 * Gson-mapped profile of a user together with that user's photo albums. parseFromJson converts a
 * JsonObject through JsonUtils.fromJson and turns any failure into a logged warning and a null
 * result.
 */
package com.talriza.chat.data.bean;

import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.io.Serializable;
import java.util.List;

@Keep
public class PhotoAlbumInfo implements Serializable {
    private static final String TAG = "PhotoAlbumInfo";

    @SerializedName("avatar")
    public String   avatar;
    @SerializedName("gender")
    public String   gender;
    @SerializedName("id")
    public String   id;
    @SerializedName("name")
    public String   name;

    @SerializedName("photo_albums")
    public List<PhotoAlbum> photoAlbum;

    @SerializedName("user_id")
    public String   user_id;

    /**
     * Returns null instead of throwing when conversion fails, so callers must check the result.
     */
    public static PhotoAlbumInfo parseFromJson(JsonObject json) {
        try {
            return JsonUtils.fromJson(json, PhotoAlbumInfo.class);
        } catch (Exception ex) {
            Log.w(TAG, "Galas parse data error");
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Returns Object's default text, not the field values.
        return super.toString();
    }
}
