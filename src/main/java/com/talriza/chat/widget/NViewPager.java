/*
 * A ViewPager whose paging can be switched off. scrollable starts false, so until
 * setScrollable(true) it never intercepts and swallows touch events without paging. When
 * scrollable, it declines to intercept a leftward move while the current item index equals the
 * last child index, leaving that gesture to the children. An IllegalArgumentException from the
 * base pager is printed and treated as not handled.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NViewPager extends ViewPager {
	
	private float downX;
    private float downY;
    private boolean scrollable;
    public NViewPager(Context context) {
        super(context);
    }

    public NViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public boolean getScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollable){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = ev.getX();
                    this.downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x2 = ev.getX();
                    float y2 = ev.getY();
                    float gapX = x2 - downX;
                    // Compares against the number of child views, not the adapter's page count.
                    if (getCurrentItem() == getChildCount() - 1 && gapX < 0) {
                        return false;
                    }
                    break;
            }
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When not scrollable, returning true consumes the whole gesture, so touches that reach
        // the pager do not fall through to its parent.
        if (scrollable)
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        else
            return true;
    }
}
