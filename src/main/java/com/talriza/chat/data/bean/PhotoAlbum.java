package com.talriza.chat.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbum implements Serializable {
    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_FOOTER = 2;

    @SerializedName("album_id")
    public String  albumId;

    @SerializedName("create_time")
    public String  createTime;

    @SerializedName("photos")
    public List<PhotoInfo>  photoInfo;

    @SerializedName("photo_num")
    public String  photoNum;

    /**
     * Has no SerializedName key and starts as TYPE_PHOTOS; TYPE_FOOTER is the only other value.
     */
    public int  photoType = TYPE_PHOTOS;
}
