package com.talriza.chat.data.bean;

import serialization.JsonField2;

/**
 * Fields have no defaults, so any that are not set remain null.
 */
public class PhotoThumbnailInfo {
    @JsonField2("album_id")
    public String   albumId;

    @JsonField2("url")
    public String   url;

    @JsonField2("photo_id")
    public String   photoId;
}
