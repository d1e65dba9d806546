package com.talriza.chat.me.login.common.bean;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

/**
 * The account server's answer to a login, sign-up or bind ({"code", "msg", "data": the user}),
 * also posted by the login view models to their observers; code 0 is success.
 */
public class LoginBean {
    private int code;
    private String msg;
    private AfUserInfo data;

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

    public AfUserInfo getData() {
        return data;
    }
}
