/*
 * Carries a video info object and an integer count as one serializable, mutable value; the
 * constructor sets both, and the setters can replace either later without any null or range check.
 */
package com.talriza.chat.recommend.quality.eventbusmodel;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.io.Serializable;

public class EventVideoBufferCount implements Serializable {
    private AfVideoInfo afVideoInfo;
    /**
     * 缓冲次数
     */
    private int count;

    public EventVideoBufferCount(AfVideoInfo afVideoInfo, int count) {
        this.afVideoInfo = afVideoInfo;
        this.count = count;
    }

    public AfVideoInfo getAfVideoInfo() {
        return afVideoInfo;
    }

    public int getCount() {
        return count;
    }

    public void setAfVideoInfo(AfVideoInfo afVideoInfo) {
        this.afVideoInfo = afVideoInfo;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
