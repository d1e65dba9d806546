package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import serialization.JsonField2;

/**
 * Groups the tutorial and official news lists carried under data.
 */
@Keep
class ComposeNewsInfo {
    @JsonField2("tutorial_news")
    public TutorialInfoListBean tutorial_news;
    @JsonField2("official_news")
    public NewsInfoListBean official_news;
}
