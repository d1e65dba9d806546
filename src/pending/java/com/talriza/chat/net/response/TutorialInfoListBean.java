package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.TutorialInfo;

import serialization.JsonField2;

import java.util.List;

/**
 * One page of tutorials; hasNext comes from has_next.
 */
@Keep
class TutorialInfoListBean {
    @JsonField2("has_next")
    public boolean hasNext;
    @JsonField2("list")
    public List<TutorialInfo> list;
}
