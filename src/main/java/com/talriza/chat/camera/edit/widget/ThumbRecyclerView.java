/*
 * Horizontal RecyclerView for a thumbnail strip that turns its layout into a scroll value measured
 * from the screen's horizontal center, and can scroll to such a value. getScroll derives the value
 * from the first visible child, counting itemWidth per position before it. onScrolled caches the
 * value in lastScroll and forwards it to an OnScrollChangeListener unless callbacks are switched
 * off or scrolling is disabled.
 */
package com.talriza.chat.camera.edit.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.AndroidUtils;

public class ThumbRecyclerView extends RecyclerView {

    private int lastScroll;
    /**
     * True lets position callbacks fire; scrollTo with false switches them off only for that call.
     */
    private boolean suppressCallback = true;
    private boolean scrollEnabled = true;
    private OnScrollChangeListener scrollChangeListener;
    private int screenWidth;
    private int itemWidth;
    private int flingFactor = 1;
    private LinearLayoutManager layoutManager;

    public ThumbRecyclerView(Context context) {
        this(context, null);
    }

    public ThumbRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The context must be an Activity, or this cast throws.
        screenWidth = AndroidUtils.getRealScreenWidth((Activity) getContext());
        addOnScrollListener(createScrollListener(0));
        itemWidth = getResources().getDimensionPixelSize(2131165337);
    }

    public int getScroll() {
        if (layoutManager != null) {
            if (AndroidUtils.isRtlLayout()) {
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                View view = layoutManager.findViewByPosition(firstItemPosition);
                if (firstItemPosition == 0) {
                    // RTL, first item: its right edge minus half the screen, e.g. a 1080-pixel
                    // screen with the right edge at 540 gives 0.
                    if (view != null) return view.getRight() - screenWidth / 2;
                } else {
                    if (view != null)
                        return itemWidth * firstItemPosition + view.getRight() - screenWidth + screenWidth / 2;
                }
            } else {
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                // LTR examples on a 1080-pixel screen: the first item with its left edge at 40
                // gives 540 - 40 = 500. Position 5 with itemWidth 100 and left edge -30 gives 500
                // + 30 + 540 = 1070.
                if (firstItemPosition == 0) {
                    View view = layoutManager.findViewByPosition(0);
                    if (view != null) return screenWidth / 2 - view.getLeft();
                } else {
                    View view = layoutManager.findViewByPosition(firstItemPosition);
                    if (view != null)
                        return itemWidth * firstItemPosition - view.getLeft() + screenWidth / 2;
                }
            }
        }
        // Used when there is no layout manager or the first visible view cannot be found.
        return lastScroll;
    }

    @Override
    public void scrollBy(int x, int y) {
        // Any exception from the scroll is printed and dropped, so callers never see it.
        try {
            super.scrollBy(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolls horizontally by the distance from the cached lastScroll; y is ignored.
        scrollBy(x - lastScroll, 0);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Only a LinearLayoutManager, a subclass of it, or null can be set; null leaves getScroll
        // returning lastScroll.
        layoutManager = (LinearLayoutManager) layout;
    }

    public void scrollTo(int x, int y, boolean suppressChangeCallback) {
        suppressCallback = suppressChangeCallback;
        if (AndroidUtils.isRtlLayout()) {
            scrollBy(getScroll() - x, 0);
        } else {
            scrollBy(x - getScroll(), 0);
        }
        // The flag is restored right after scrollBy, so only callbacks dispatched during that call
        // are affected.
        suppressCallback = true;
    }

    private RecyclerView.OnScrollListener
    createScrollListener(final int initialScroll) {
        return new RecyclerView.OnScrollListener() {
            int scroll = initialScroll;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollChangeListener != null && scrollEnabled)
                    scrollChangeListener.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Purely vertical moves are ignored, so lastScroll only updates on horizontal
                // motion.
                if (dx == 0) return;
                scroll = getScroll();
                lastScroll = scroll;
                if (scrollChangeListener != null && suppressCallback && scrollEnabled)
                    scrollChangeListener.onScrollPositionChanged(recyclerView, scroll);
            }
        };
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Horizontal fling speed is divided by flingFactor, e.g. 4000 with factor 2 becomes 2000;
        // the factor must not be 0.
        return super.fling(velocityX / flingFactor, velocityY);
    }


    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
    }

    public void setCanScroll(boolean scroll) {
        scrollEnabled = scroll;
    }

    public void setFlingFactor(int flingFactor) {
        this.flingFactor = flingFactor;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrollPositionChanged(RecyclerView mThumbRecyclerView, int position);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }
}
