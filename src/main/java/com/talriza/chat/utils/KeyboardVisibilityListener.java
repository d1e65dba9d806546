/*
 * Detects whether the soft keyboard is open by measuring, on every global layout of the activity's
 * content view, how much of the root view lies below the visible display frame. It reports the
 * result through a listener that can be set at any time. The constructor registers with the view
 * tree at once, and detach unregisters it.
 */
package com.talriza.chat.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Null when no activity was given, when the content view was not found, or after detach;
     * onGlobalLayout reads it without a check, so it only runs while registered.
     */
    private View contentView;
    private KeyboardListener listener;

    public interface KeyboardListener {
        /**
         * keyboardHeight is always passed as 0 by this class.
         */
        void onKeyboardChanged(boolean keyboardOpen, int keyboardHeight);
    }

    /**
     * Registration happens here, so layouts that occur before setListener is called are measured
     * but not reported.
     */
    public KeyboardVisibilityListener(Activity activity) {
        if (activity == null) {
            return;
        }
        contentView = findContentView(activity);
        if (contentView != null) {
            attach();
        }
    }

    public void detach() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            contentView = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Root height 2000 with visible bottom 1200 gives 800, which is above 2000 / 4 = 500, so
        // the keyboard counts as open; a 100 px navigation bar alone stays below the threshold.
        int heightDifference = contentView.getRootView().getHeight() - (rect.bottom);
        int contentViewTop = contentView.getRootView().getHeight();
        // keyboard counts as open when more than a quarter of the root view is hidden
        boolean isKeyboardOpen = heightDifference > contentViewTop / 4;
        if (null != listener) {
            // Fires on every layout pass, not just on changes, so the listener can receive the
            // same state many times in a row.
            listener.onKeyboardChanged(isKeyboardOpen, 0);
        }
    }

    private void attach() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    private View findContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Holds a single listener; passing null stops reporting without detaching.
     */
    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
