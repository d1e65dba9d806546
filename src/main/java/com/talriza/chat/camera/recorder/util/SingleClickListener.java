package com.talriza.chat.camera.recorder.util;

import android.view.View;

import app.util2.ClickGuard;

import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;

/**
 * A click listener that drops too rapid repeated clicks on the same view (ThrottledClickListener
 * without a lifecycle). Subclasses implement onSingleClick instead of onClick.
 */
public abstract class SingleClickListener extends ThrottledClickListener {
    public SingleClickListener() {
        super((ClickGuard) null);
    }

    @Override
    protected void onThrottledClick(View v) {
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
