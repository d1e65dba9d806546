package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.NewsInfo;

import serialization.JsonField2;

import java.util.List;

/**
 * One page of official news; hasNext comes from has_next.
 */
@Keep
class NewsInfoListBean {
    @JsonField2("has_next")
    public boolean hasNext;
    @JsonField2("list")
    public List<NewsInfo> list;
}
