/*
 * Carries one Rx reply: RxBaseObserver sends code 0 to onSuccess and any other code to onFail, and
 * on a stream error fills code and msg through the setters, leaving data null.
 */
package com.talriza.chat.net.rx;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The API envelope {code, msg, data} read by Gson for the Rx requests.
 */
@Keep
public class RxBaseResponse<T> {
    /**
     * When the JSON has no code field, Gson leaves it at 0, which RxBaseObserver takes as success.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
