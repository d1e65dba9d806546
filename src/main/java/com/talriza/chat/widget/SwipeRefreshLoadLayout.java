package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh container that also has a load-more switch for its content (the video pagers turn both off and
 * page through their own listeners).
 */
public class SwipeRefreshLoadLayout extends SwipeRefreshLayout {

    private boolean loadMoreEnable = true;

    public SwipeRefreshLoadLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }
}
