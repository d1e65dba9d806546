package com.talriza.chat.camera.router.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.net.response.BaseResponse;

/**
 * Reply of the front chartlet detail (lannetro/video/front-chartlet/getdetail) request: the response's code and msg, and the detail in data.
 */
@Keep
public class AfPasterBean extends BaseResponse {

    @SerializedName("data")
    private AfPasterInfo data;

    public AfPasterInfo getData() {
        return data;
    }

    public void setData(AfPasterInfo data) {
        this.data = data;
    }
}
