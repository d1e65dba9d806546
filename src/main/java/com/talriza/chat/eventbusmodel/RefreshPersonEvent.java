package com.talriza.chat.eventbusmodel;

import java.io.Serializable;

/**
 * Asks an open profile page (PersonFragment) to read its follow state again.
 */
public class RefreshPersonEvent implements Serializable {
    private final boolean needRefresh;

    public RefreshPersonEvent(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean needRefresh() {
        return needRefresh;
    }
}
