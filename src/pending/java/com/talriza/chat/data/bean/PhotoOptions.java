package com.talriza.chat.data.bean;

import android.text.TextUtils;

import serialization.JsonField2;

import java.io.Serializable;

public class PhotoOptions implements Serializable {
    @JsonField2("height")
    public String         height;
    @JsonField2("ratio_type")
    public int              ratio;
    //照片地址
    @JsonField2("url")
    public String         url;
    //照片宽度
    @JsonField2("width")
    public String         width;

    /**
     * Null or empty gives 0; a non-numeric string throws NumberFormatException.
     */
    public int gethgt() {
        return TextUtils.isEmpty(height) ? 0 : Integer.valueOf(height);
    }

    /**
     * Null or empty gives 0; a non-numeric string throws NumberFormatException.
     */
    public int getwid() {
        return TextUtils.isEmpty(width) ? 0 : Integer.valueOf(width);
    }
}
