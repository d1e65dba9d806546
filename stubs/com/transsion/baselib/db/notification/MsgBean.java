// Stand-in for the Transsion baselib module (not in the tree, not served): a stored push message (id and when it was shown).
package com.transsion.baselib.db.notification;

public class MsgBean {
    private String messageId;
    /** Milliseconds since the epoch, as text; null when never shown. */
    private String showTime;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }
}
