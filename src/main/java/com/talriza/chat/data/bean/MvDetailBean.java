package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Response of the MV-detail request: code 0 means success, msg is the server's message and data the MV.
 */
@Keep
public class MvDetailBean implements Serializable {

    private int code;

    private String msg;

    private MvDetailInfo data;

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

    public MvDetailInfo getData() {
        return data;
    }

    public void setData(MvDetailInfo data) {
        this.data = data;
    }
}
