/*
 * One size variant of a photo. Its height and width arrive as strings, and gethgt and getwid turn
 * them into ints, giving 0 for null or empty text.
 */
package com.talriza.chat.data.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoOptions implements Serializable {
    @SerializedName("height")
    public String         height;
    @SerializedName("ratio_type")
    public int              ratio;
    //照片地址
    @SerializedName("url")
    public String         url;
    //照片宽度
    @SerializedName("width")
    public String         width;

    public int gethgt() {
        // Text that is not a whole number makes Integer.valueOf throw NumberFormatException.
        return TextUtils.isEmpty(height) ? 0 : Integer.valueOf(height);
    }

    public int getwid() {
        return TextUtils.isEmpty(width) ? 0 : Integer.valueOf(width);
    }
}
