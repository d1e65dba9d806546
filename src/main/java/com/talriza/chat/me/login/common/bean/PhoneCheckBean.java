package com.talriza.chat.me.login.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a phone-number check: code 0 with data (whether the number already has an
 * account, and an SMS access token that may stand in for the SMS code), or an error code and
 * message.
 */
public class PhoneCheckBean {
    private int code;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean exists;
        @SerializedName("sms_access_token")
        private String smsAccessToken;

        public boolean getExists() {
            return exists;
        }

        public String getSmsAccessToken() {
            return smsAccessToken;
        }
    }
}
