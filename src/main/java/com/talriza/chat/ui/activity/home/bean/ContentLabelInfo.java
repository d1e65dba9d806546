/*
 * Describes one content label parsed from JSON, accepting both plain and tag_-prefixed keys for
 * id, name, district, icon and order.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class ContentLabelInfo implements Serializable {
    @SerializedName(value = "id", alternate = "tag_id")
    public String id;
    @SerializedName(value = "name", alternate = "tag_name")
    public String name;
    @SerializedName(value = "district", alternate = "tag_district")
    public String district;
    @SerializedName(value = "icon", alternate = "tag_icon")
    public String icon;

    @SerializedName(value = "order", alternate = "tag_order")
    public int order;

    /**
     * Has no JSON mapping, so it stays 0 unless set locally.
     */
    public int resIcon = 0;


}
