/*
 * A horizontal strip of three text tabs that keeps the chosen tab centered. A scrollX of minus
 * half the view width puts the start of the first slot at the view center, where a slot is a tab
 * width plus two margins. Dragging moves the content with scrollBy, a tap jumps to the tab under
 * the finger, and a release after a drag animates through the Scroller to the tab whose slot
 * covers the center. A change of tab recolors the titles and calls onPageSelected on the
 * registered listener.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.util2.AndroidUtils;
import com.talriza.chat.net.R;

public class TabView extends LinearLayout {
    /**
     * Paired by index with tabWidths, whose dp estimates initViews turns into pixels and the first
     * layout replaces with measured widths; the two arrays must keep the same length.
     */
    private int[] titleResIds = new int[] {
        R.string.cm_txt_time,
        R.string.cm_txt_speed,
        R.string.cm_txt_rhythm};
    // 标题宽度，动态获取
    private int[] tabWidths = new int[] {33, 50, 86};
    private float lastTouchX, downX;
    private Scroller scroller;
    private int tabMargin;

    private ViewPager.OnPageChangeListener pageChangeListener;
    private int selectedIndex;

    private int viewWidth;

    public TabView(Context context) {
        super(context);
        initViews(context);
    }
    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch, so the title views never get one and all handling happens in
        // onTouchEvent.
        return true;
    }

    /**
     * Returns the scrollX that puts a tab's left margin edge at the view center, clamping the
     * index, and resolves viewWidth for getTabCenterX. Example: viewWidth 1080, margin 24 and
     * widths 99 and 150 give tab 2 a start of -540 + 147 + 198 = -195.
     */
    private int getTabStartX(int currentTab) {
        if (currentTab < 0) {
            currentTab = 0;
        } else if (currentTab >= tabWidths.length) {
            currentTab = tabWidths.length -1;
        }
        // 还没有onlayout
        // 将0点放在第一个view中心点对应位置
        // 中心点对应位置应该是负的控件宽度的一半
        if (viewWidth <= 0) {
            viewWidth = getWidth();
        }
        if (viewWidth <= 0) {
            viewWidth = AndroidUtils.getScreenWidth(getContext());
        }
        int centerX = -viewWidth/2;
        for(int i=0; i < currentTab; i++) {
            centerX += tabWidths[i] + tabMargin * 2;
        }
        return centerX;
    }

    /**
     * Neither clamps the index nor resolves viewWidth, so callers pass a valid index after
     * viewWidth is set. With the numbers above, tab 1 centers at -540 + 147 + 75 + 24 = -294.
     */
    private int getTabCenterX(int currentTab) {
        // 将0点放在第一个view中心点对应位置
        // 中心点对应位置应该是负的控件宽度的一半
        int centerX = -viewWidth / 2;
        for (int i = 0; i < currentTab; i++) {
            centerX += tabWidths[i] + tabMargin * 2;
        }
        // 加一半的当前控件宽度
        centerX += tabWidths[currentTab]/2 + tabMargin;

        return centerX;
    }

    private void initViews(Context context) {
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        tabMargin = AndroidUtils.dpToPxInt(context, 8);
        int selectedColor = getResources().getColor(R.color.white_60_p);

        for (int i=0; i < titleResIds.length; i++) {
            tabWidths[i] = AndroidUtils.dpToPxInt(getContext(), tabWidths[i]);
            TextView titleText = new TextView(context);
            titleText.setText(titleResIds[i]);
            titleText.setTextColor(i == selectedIndex ? Color.WHITE : selectedColor);
            titleText.setTextSize(16);
            titleText.setShadowLayer(1.0f, 2.0f, 2.0f, Color.parseColor("#80000000"));;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = tabMargin;
            params.rightMargin = tabMargin;
            titleText.setLayoutParams(params);
            titleText.setGravity(Gravity.CENTER);
            addView(titleText);
        }

        scroller = new Scroller(context);
        selectTab(0);
        // Runs once after the first layout: measured widths replace the estimates, except where a
        // child measured 0.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (int i=0; i < tabWidths.length; i++) {
                    int width = getChildAt(i).getMeasuredWidth();
                    if (width > 0) {
                        tabWidths[i] = width;
                    }
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Adds scrollX to get a content position, then takes the first slot whose right bound lies
     * past it; a tap beyond the last slot picks the last tab, one before the content start does
     * nothing.
     */
    private void selectTabAt(float x) {
        x += getScrollX();
        if (x < 0) {
            return;
        }
        int index = tabWidths.length - 1;
        int bound = 0;

        for (int i=0; i < tabWidths.length; i++) {
            bound += tabWidths[i] + tabMargin * 2;
            if ( x < bound) {
                index = i;
                break;
            }
        }

        selectTab(index);
    }

    private void selectTab(int newItem) {
        scrollToTab(newItem,true);
    }

    private void updateTextColors(int index) {
        for (int i=0; i < tabWidths.length; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                if (i == index) {
                    ((TextView) child).setTextColor(Color.WHITE);
                } else {
                    ((TextView) child).setTextColor(getResources().getColor(R.color.white_80_p));

                }
            }
        }
    }

    /**
     * With animate true the view jumps to the tab and reports it; with false it jumps, then
     * snapToScreen derives the same tab from the new position and reports it.
     */
    private void scrollToTab(int currentTab, boolean animate) {
        if (currentTab < 0) {
            currentTab = 0;
        } else if (currentTab >= tabWidths.length) {
            currentTab = tabWidths.length -1;
        }
        // 还没有onlayout
        // 将0点放在第一个view中心点对应位置
        // 中心点对应位置应该是负的控件宽度的一半
        if (viewWidth <= 0) {
            viewWidth = getWidth();
        }
        if (viewWidth <= 0) {
            viewWidth = AndroidUtils.getScreenWidth(getContext());
        }

        int centerX = getTabCenterX(currentTab);

        scrollTo(centerX , 0);

        if (animate) {
            dispatchPageSelected(currentTab);
        } else {
            snapToScreen();
        }

    }

    private void dispatchPageSelected(int newTab) {
        // Selecting the tab already chosen sends no callback and leaves the colors alone, which is
        // why selectTab(0) during setup is silent.
        if (selectedIndex != newTab) {
            selectedIndex = newTab;
            // 通知滑动到指定tab
            if (null != pageChangeListener) {
                pageChangeListener.onPageSelected(newTab);
            }
            updateTextColors(newTab);
        }
    }

    @Override
    public void computeScroll() {
        // Steps the Scroller started by snapToScreen, redrawing until it finishes.
        if(scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录最后一次触点位置
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                // 记录按下时的触点位置
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动过程
                // 获取移动距离
                int distanceX = (int)(lastTouchX - x);
                // 重新记录触点位置
                lastTouchX = x;

                scrollBy(distanceX, 0);
                break;
            case MotionEvent.ACTION_UP:
                // 如果是点击,那么就跳转到点击的那个View
                if (x < downX + 5 && x > downX - 5) {
                    // Less than 5 px of movement either way between press and release counts as a
                    // tap.
                    selectTabAt(x);
                }
                // 结束拖动,平滑滚动到某一个view的位置
                else {
                    snapToScreen();
                }
                downX = 0;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 切换到指定的tab
     *
     * @param item tab的下标
     */
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int selectedItem, boolean animate) {
        scrollToTab(selectedItem, animate);
    }


    /**
     * 平滑滚动到某一个view的位置
     *
     */
    public void snapToScreen() {
        //获取当前滑动的坐标
        int scrollX = getScrollX();
        //目标索引值
        int targetIndex = tabWidths.length - 1;

        // Targets the tab before the first one whose start is at or right of scrollX, or the last
        // tab if none is. Example: scrollX -250 against starts -393 and -195 targets tab 1.
        for (int i = 1; i < tabWidths.length; i++) {
            int tabStartX = getTabStartX(i);
            if (scrollX <= tabStartX) {
                targetIndex = i - 1;
                break;
            }
        }

        //向右滑动的距离
        int dx = getTabCenterX(targetIndex) - getScrollX();
        // 匀速滑动，时长为滑动距离的两倍
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
        //刷新重绘
        invalidate();
        // The new tab is reported as the animation starts, not when it ends.
        dispatchPageSelected(targetIndex);
    }

    /**
     * 设置页面切换监听
     *
     * @param listener 选中tab变化时回调
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // One listener is held; a later call replaces it.
        pageChangeListener = listener;
    }
}
