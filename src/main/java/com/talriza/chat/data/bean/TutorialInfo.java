package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

/**
 * A tutorial item of the official news list (official_news_type 2).
 */
@Keep
public class TutorialInfo extends NewsInfo {
}
