/*
 * A HorizontalScrollView that reports each scroll change to one optional listener, passing the new
 * and previous horizontal scroll positions; vertical values are not passed on.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 滚动时回调横向滚动位置的容器
 */

public class TabScrollView extends HorizontalScrollView {

    public TabScrollView(Context context) {
        super(context);
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds one listener; each call to the setter replaces it, and null stops the callbacks.
     */
    private OnScrollChangedListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The first argument is the absolute scroll position l and the second the previous
            // one; a caller needing a delta subtracts them.
            scrollListener.onScrolled(l, oldl);
        }
        new StringBuilder().append("onScrollChanged: ").append(l).append(":").append(t);
    }

    public void setOnScrollChanged(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrolled(int dx, int oldDx);
    }
}
