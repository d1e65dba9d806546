package com.talriza.chat.camera.router.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.net.response.BaseResponse;

/**
 * Reply of the music detail (lannetro/video/music/detail) request: the response's code and msg, and the detail in data.
 */
@Keep
public class MusicBean extends BaseResponse {

    @SerializedName("data")
    private AfMusicColletInfo data;

    public AfMusicColletInfo getData() {
        return data;
    }

    public void setData(AfMusicColletInfo data) {
        this.data = data;
    }
}
