/*
 * Plain holder for one notice entry, with a name, a message count and a last time set at
 * construction.
 */
package com.talriza.chat.ui.notification;

import androidx.annotation.Keep;

@Keep
class ImNoticeInfo {
    public String uerName;
    public int msgCount;
    public long lastTime;

    public ImNoticeInfo(String uerName, int msgCount, long lastTime) {
        this.uerName = uerName;
        this.msgCount = msgCount;
        this.lastTime = lastTime;
    }

}
