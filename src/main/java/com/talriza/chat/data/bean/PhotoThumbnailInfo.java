/*
 * Gson-mapped thumbnail entry holding an album id, a photo id and an image url, all as strings.
 */
package com.talriza.chat.data.bean;

import com.google.gson.annotations.SerializedName;

public class PhotoThumbnailInfo {
    @SerializedName("album_id")
    public String   albumId;

    @SerializedName("url")
    public String   url;

    @SerializedName("photo_id")
    public String   photoId;
}
