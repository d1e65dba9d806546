package com.talriza.chat.base.viewmodel;

import java.io.Serializable;

/**
 * A failed request waiting for a loop retry: its request type, whether to retry it, what the
 * request needs to run again (any), and the next waiting request (other), so that several can
 * wait in one chain.
 */
public class LoopRetryBean implements Serializable {

    private final int type;
    private boolean retry;
    private Serializable any;
    private LoopRetryBean other;

    public LoopRetryBean(int type) {
        this(type, true, null);
    }

    public LoopRetryBean(int type, boolean retry, Serializable any) {
        this.type = type;
        this.retry = retry;
        this.any = any;
    }

    public int getType() {
        return type;
    }

    public boolean getRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public Serializable getAny() {
        return any;
    }

    public LoopRetryBean getOther() {
        return other;
    }

    public void setOther(LoopRetryBean other) {
        this.other = other;
    }
}
