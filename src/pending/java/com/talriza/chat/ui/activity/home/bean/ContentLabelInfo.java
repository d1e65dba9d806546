package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import de.JsonField2;

import java.io.Serializable;

/**
 * Each field accepts the plain key or its tag_-prefixed alternate, e.g. "name" or "tag_name".
 */
@Keep
public class ContentLabelInfo implements Serializable {
    @JsonField2(value = "id", alternate = "tag_id")
    public String id;
    @JsonField2(value = "name", alternate = "tag_name")
    public String name;
    @JsonField2(value = "district", alternate = "tag_district")
    public String district;
    @JsonField2(value = "icon", alternate = "tag_icon")
    public String icon;

    @JsonField2(value = "order", alternate = "tag_order")
    public int order;

    /**
     * Not mapped from JSON. 0 means no local icon.
     */
    public int resIcon = 0;


}
