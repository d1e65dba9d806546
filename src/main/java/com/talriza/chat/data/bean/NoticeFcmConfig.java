/*
 * Pairs a notification type with an on/off status read from JSON; getStatus reports true only when
 * status equals 1.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoticeFcmConfig {

    @SerializedName("notify_type")
    NoticeInfo.NoticeType type;

    @SerializedName("effect_status")
    int status;

    public boolean getStatus(){
        return status == 1 ? true:false;
    }

    public NoticeInfo.NoticeType getType(){
        return type;
    }
}
