package com.talriza.chat.data.bean;

import serialization.JsonField2;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private static final String TAG = "PhotoInfo";

    /**
     * Mapped from the key "default", which cannot be used as a Java field name.
     */
    @JsonField2("default")
    public PhotoOptions normal;

    @JsonField2("big")
    public PhotoOptions big;

    @JsonField2("ratio_type")
    public int          ratio_type;

    @JsonField2("photo_id")
    public String       photoId;
}
