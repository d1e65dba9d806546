package com.talriza.chat.ui.activity.home.bean;

/**
 * A failed request as posted to the MV pages' error LiveData: the error code (-99 marks a network
 * failure there) and its message.
 */
public class OnErrorBean {
    private int code;
    private String msg;

    public OnErrorBean() {
    }

    public OnErrorBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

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
}
