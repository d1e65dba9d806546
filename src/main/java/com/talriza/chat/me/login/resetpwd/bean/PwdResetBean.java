package com.talriza.chat.me.login.resetpwd.bean;

/**
 * The server's answer to a password reset: code 0 on success, else an error code and message.
 */
public class PwdResetBean {
    private int code;
    private String msg;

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
