/*
 * Holds a device's encoding and decoding capability values and converts them to and from JSON
 * through JsonUtils. parseFromJson returns null for null or empty input without calling the
 * parser.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import json.JsonUtils;

import java.io.Serializable;

@Keep
public class AfCodecModelInfo implements Serializable {
    public String device_name;
    public int encode;  //编码能力
    public int decode;  //解码能力

    public static AfCodecModelInfo parseFromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json, AfCodecModelInfo.class);
        }
        return null;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }
}
