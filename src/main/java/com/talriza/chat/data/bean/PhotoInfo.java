/*
 * One photo as parsed by Gson: two size variants, a ratio type and a photo id.
 */
package com.talriza.chat.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private static final String TAG = "PhotoInfo";

    /**
     * Named normal because "default" is a Java keyword and cannot be a field name.
     */
    @SerializedName("default")
    public PhotoOptions normal;

    @SerializedName("big")
    public PhotoOptions big;

    @SerializedName("ratio_type")
    public int          ratio_type;

    @SerializedName("photo_id")
    public String       photoId;
}
