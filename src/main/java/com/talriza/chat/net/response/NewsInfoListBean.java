/*
 * Gson bean for one news section: a list of items plus a has_next paging flag.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.NewsInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
class NewsInfoListBean {
    @SerializedName("has_next")
    public boolean hasNext;
    @SerializedName("list")
    public List<NewsInfo> list;
}
