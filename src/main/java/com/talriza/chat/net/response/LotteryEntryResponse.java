/*
 * Reply carrying one lottery entry under data, parsed directly by Gson.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.LotteryEntryInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

@Keep
public class LotteryEntryResponse extends BaseResponse {

    @SerializedName("data")
    private LotteryEntryInfo data;


    public LotteryEntryInfo getData() {
        return data;
    }

    /**
     * Gson fills code and msg from the BaseResponse fields along with data.
     */
    public static LotteryEntryResponse fromJson(String json) {
        return JsonUtils
                .fromJson(json, LotteryEntryResponse.class);
    }

}
