// Stand-in for the Aliyun short-video SDK's quview widgets (proprietary, not served): the frame around the video being trimmed: reports drags
// (onVideoScroll with the scroll distance) and single taps, and its new bounds after layout.
package com.aliyun.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VideoTrimFrameLayout extends FrameLayout {
    public interface OnVideoScrollCallBack {
        void onVideoScroll(float distanceX, float distanceY);

        void onVideoSingleTapUp();
    }

    private OnVideoScrollCallBack scrollCallBack;
    private SizeChangedNotifier.Listener sizeListener;
    private final GestureDetector detector;

    public VideoTrimFrameLayout(Context context) {
        this(context, null);
    }

    public VideoTrimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollCallBack != null) {
                    scrollCallBack.onVideoScroll(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (scrollCallBack != null) {
                    scrollCallBack.onVideoSingleTapUp();
                }
                return true;
            }
        });
    }

    public void setOnScrollCallBack(OnVideoScrollCallBack callBack) {
        this.scrollCallBack = callBack;
    }

    public void setOnSizeChangedListener(SizeChangedNotifier.Listener listener) {
        this.sizeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && sizeListener != null) {
            sizeListener.onSizeChanged(this, left, top, right, bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
