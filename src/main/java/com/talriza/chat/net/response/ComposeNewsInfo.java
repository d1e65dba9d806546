/*
 * Gson bean for the data object of the official news reply, grouping the tutorial list and the
 * official news list, each with its own has_next.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
class ComposeNewsInfo {
    @SerializedName("tutorial_news")
    public TutorialInfoListBean tutorial_news;
    @SerializedName("official_news")
    public NewsInfoListBean official_news;
}
