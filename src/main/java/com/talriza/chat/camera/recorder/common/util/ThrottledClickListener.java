/*
 * Wraps click handling so that a subclass's onThrottledClick runs only when the ClickGuard's
 * isRapidClickOn check, given the clicked view and the interval, returns false.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import app.util2.ClickGuard;

public abstract class ThrottledClickListener implements View.OnClickListener{
    private ClickGuard clickThrottler;
    /**
     * Stays 500 unless the (Lifecycle, int) constructor overwrites it after chaining to the guard
     * constructor.
     */
    private int interval = 500;

    public ThrottledClickListener(Lifecycle lifecycle) {
        this(new ClickGuard(lifecycle));
    }

    public ThrottledClickListener(Lifecycle lifecycle, int interval) {
        this(new ClickGuard(lifecycle));
        this.interval = interval;
    }

    public ThrottledClickListener(ClickGuard clickGuard) {
        if (clickGuard != null) {
            this.clickThrottler = clickGuard;
        } else {
            // A null guard is replaced by one built with a null lifecycle, so onClick always has a
            // guard to call.
            this.clickThrottler = new ClickGuard(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickThrottler.isRapidClickOn(v, interval)) {
            return;
        }
        onThrottledClick(v);
    }

    protected abstract void onThrottledClick(View v);
}
