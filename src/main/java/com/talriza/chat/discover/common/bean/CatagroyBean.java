/*
 * Holds a category id and title parsed from JSON.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CatagroyBean {

    @SerializedName("category_id")
    public int category_id;

    @SerializedName("category_title")
    public String category_title;
}
