/*
 * A horizontal scroller that reports position changes, detects when scrolling starts and stops,
 * and treats a tap with no horizontal movement as a request to clear the text selection. Every
 * scroll change calls onScrollStart and restarts a 50 ms delayed message; when no change arrives
 * in that time, the message fires onScrollStop. The scrollBy and scrollTo overloads that take a
 * notify flag can silence the listeners for one programmatic scroll.
 */
package com.talriza.chat.camera.edit.widget.text;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;

import edit.text.TextEditorFacade;

public class TextEditorHorizontalScrollView extends HorizontalScrollView {

    private boolean canScroll = true;
    private boolean notifyStatus = true;
    private ScrollChangeListener scrollChangeListener;
    private ScrollStatusListener scrollStatusListener;


    public interface ScrollChangeListener {
        /**
         * called when the scroll position has changed
         */
        void onScrollPosition(int l, int t, int oldl, int oldt);
    }

    public interface ScrollStatusListener {
        /**
         * called when the scroll position stop
         */
        void onScrollStop();

        /**
         * called while the scroll position is changing
         */
        void onScrollStart();
    }


    public TextEditorHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending stop message so onScrollStop is not delivered after the view leaves the
        // window.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollChangeListener != null && canScroll && notifyStatus) {
            this.scrollChangeListener.onScrollPosition(l, t, oldl, oldt);
        }
        // Runs even when notifications are off, so a silent programmatic scroll also cancels a
        // stop that was still pending.
        handler.removeMessages(0);
        if (scrollStatusListener != null && notifyStatus) {
            // For example, changes at 0, 30 and 60 ms keep pushing the message back, so
            // onScrollStop fires once, at 110 ms.
            handler.sendEmptyMessageDelayed(0, 50);
            scrollStatusListener.onScrollStart();
        }
    }

    float lastTouchX;
    boolean moved = true;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                // moved starts true and turns false once any move changes x, so on release it is
                // true only for a tap that never shifted horizontally.
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getX() != lastTouchX) {
                    moved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    TextEditorFacade.getInstance().select(null);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (scrollStatusListener != null) {
                scrollStatusListener.onScrollStop();
            }
        }
    };

    public void scrollBy(int x, int y, boolean notify) {
        // This works because the base scroll calls onScrollChanged synchronously, so the flag is
        // still set when the listeners are checked; it is reset to true afterwards.
        this.notifyStatus = notify;
        scrollBy(x, y);
        this.notifyStatus = true;
    }

    public void scrollTo(int x, int y, boolean notify) {
        this.notifyStatus = notify;
        scrollTo(x, y);
        this.notifyStatus = true;
    }

    public TextEditorHorizontalScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public void setOnScrollStatusChangeListener(ScrollStatusListener listener) {
        this.scrollStatusListener = listener;
    }
}
