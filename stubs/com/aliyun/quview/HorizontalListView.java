// Stand-in for the Aliyun short-video SDK's quview widgets (proprietary, not served): a horizontal scroller that reports how far it has been scrolled
// (onScrollDistance(duration of the scroll event, total x offset)).
package com.aliyun.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalListView extends HorizontalScrollView {
    public interface OnScrollCallBack {
        void onScrollDistance(Long durationMs, int scrollDistanceX);
    }

    private OnScrollCallBack scrollCallBack;
    private long lastScrollTime;

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollCallBack(OnScrollCallBack callBack) {
        this.scrollCallBack = callBack;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        long now = System.currentTimeMillis();
        long elapsed = lastScrollTime == 0 ? 0 : now - lastScrollTime;
        lastScrollTime = now;
        if (scrollCallBack != null) {
            scrollCallBack.onScrollDistance(elapsed, l);
        }
    }
}
