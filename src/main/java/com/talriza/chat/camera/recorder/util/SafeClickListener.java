package com.talriza.chat.camera.recorder.util;

import android.view.View;

import app.util2.ClickGuard;

import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;

/**
 * A click listener that drops too rapid repeated clicks on the same view (ThrottledClickListener
 * without a lifecycle). Subclasses implement onSafeClick instead of onClick.
 */
public abstract class SafeClickListener extends ThrottledClickListener {
    public SafeClickListener() {
        super((ClickGuard) null);
    }

    @Override
    protected void onThrottledClick(View v) {
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
