package com.talriza.chat.ui.customview.afrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one child view at a time (the refresh header's and load-more footers' progress view):
 * setView replaces the current child, getView returns it (null when none is set).
 */
public class AfViewSwitcher extends FrameLayout {
    private View view;

    public AfViewSwitcher(Context context) {
        super(context);
    }

    public AfViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setView(View view) {
        if (this.view == view) {
            return;
        }
        removeAllViews();
        this.view = view;
        if (view != null) {
            addView(view);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child declared in the layout is the initial view.
        if (view == null && getChildCount() > 0) {
            view = getChildAt(0);
        }
    }

    public View getView() {
        return view;
    }
}
