package com.talriza.chat.recommend.following.bean;

import java.util.List;

import app.following.bean.FollowingUser;

/**
 * One page of the following list: code 0 with the users and whether another page follows, else a
 * message.
 */
public class FollowListBean {
    private int code;
    private String message;
    private List<FollowingUser> data;
    private boolean has_next;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<FollowingUser> getData() {
        return data;
    }

    public boolean isHas_next() {
        return has_next;
    }
}
