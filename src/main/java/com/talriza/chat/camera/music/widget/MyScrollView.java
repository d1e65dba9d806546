/*
 * A ScrollView that records its own measured height after each measure pass and exposes it through
 * getMyHeight. Touch handling and layout stay with ScrollView, and getMyHeight returns 0 until the
 * first onMeasure has run.
 */
package com.talriza.chat.camera.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private int measuredHeight;

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = super.onInterceptTouchEvent(ev);
        new StringBuilder().append("onInterceptTouchEvent: ").append(getChildAt(0).getBottom()).append(":").append(getBottom());
        return b;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure, so it is the height ScrollView has just settled on.
        measuredHeight = getMeasuredHeight();
        new StringBuilder().append("onMeasure: ").append(measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMyHeight() {
        return measuredHeight;
    }
}
