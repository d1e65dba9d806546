package com.talriza.chat.data.bean;

import serialization.JsonField2;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbum implements Serializable {
    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_FOOTER = 2;

    @JsonField2("album_id")
    public String  albumId;

    @JsonField2("create_time")
    public String  createTime;

    @JsonField2("photos")
    public List<PhotoInfo>  photoInfo;

    @JsonField2("photo_num")
    public String  photoNum;

    /**
     * Has no JsonField2 key and starts as TYPE_PHOTOS; TYPE_FOOTER is the only other value.
     */
    public int  photoType = TYPE_PHOTOS;
}
