package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import json.JsonField2;

/**
 * Category id and title. Unlike the other beans here, this class is not Serializable.
 */
@Keep
public class CatagroyBean {

    @JsonField2("category_id")
    public int category_id;

    @JsonField2("category_title")
    public String category_title;
}
