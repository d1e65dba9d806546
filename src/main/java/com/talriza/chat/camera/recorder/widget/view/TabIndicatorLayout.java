/*
 * Positions its first child as a tab indicator, laying it out directly instead of through layout
 * params. scroll centers the indicator under a tab given that tab's offset and width, mirrors the
 * position in right-to-left layouts, and getMLeft reports the edge callers use as the scroll
 * offset.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.AndroidUtils;

/**
 * tab指示标
 */
public class TabIndicatorLayout extends FrameLayout {

    /**
     * Always the first child, fetched again on every child add.
     */
    private View indicator;
    private int indicatorLeft, indicatorRight;

    public TabIndicatorLayout(@NonNull Context context) {
        super(context);
        setup();
    }


    public TabIndicatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TabIndicatorLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        indicator = getChildAt(0);
    }

    /**
     * Passes with unchanged bounds skip child layout, so the position set by scroll is kept.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed)
            super.onLayout(changed, l, t, r, b);
    }

    /**
     * rtl影响获取scroll的偏移量
     */
    public int getMLeft() {
        // In right-to-left layouts the indicator's right edge stands in for its left.
        return AndroidUtils.isRtlLayout() ? indicatorRight : indicatorLeft;
    }

    /**
     * 中心对齐，指示器宽度差
     *
     * @param left  横向偏移
     * @param width tab宽度
     */
    public void scroll(int left, int width) {
        //根据宽度差布局
        indicatorLeft = left + (width - indicator.getMeasuredWidth()) / 2;
        // Centers the indicator in the tab: left 100, tab width 80 and indicator width 20 give 100
        // + 30 = 130, so the indicator spans 130 to 150.
        indicatorRight = indicatorLeft + indicator.getMeasuredWidth();

        if (AndroidUtils.isRtlLayout()) {
            // Mirrors across this layout's width: with width 400, the span 130 to 150 becomes 400
            // - 130 - 20 = 250 to 270.
            indicatorLeft = getMeasuredWidth() - indicatorLeft - indicator.getMeasuredWidth();
            indicatorRight = indicatorLeft + indicator.getMeasuredWidth();
        }
        // Only the horizontal position changes; the top and bottom stay as they were.
        indicator.layout(indicatorLeft, indicator.getTop(), indicatorRight, indicator.getBottom());
    }
}
