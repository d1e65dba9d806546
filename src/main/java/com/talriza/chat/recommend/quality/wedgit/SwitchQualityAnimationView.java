/*
 * Plays a guide overlay for switching video quality and takes it away again.
 * showGuideSwitchQuality makes the view visible, records a statistics event and the guide type,
 * schedules a hide after 6 s and marks the guide as shown. hideGuideSwitchQuality removes the
 * overlay and cancels both pending hides; it runs from either timer and on detach. Holding a
 * finger down for 1.5 s also hides it, while lifting sooner cancels that hide.
 */
package com.talriza.chat.recommend.quality.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.AccountManager;

public class SwitchQualityAnimationView extends FrameLayout implements View.OnTouchListener {

    /**
     * 自动隐藏引导动画在6s
     */
    private final long autoHideDelay = 6000L;
    /**
     * 按压住屏幕后隐藏，松开后继续显示
     */
    private final long touchHideDelay = 1500L;

    /**
     * These are two separate Runnable instances so that removeCallbacks can cancel the 6 s timer
     * and the press timer independently, because removal matches the exact instance.
     */
    private Runnable hideRunnable = this::hideGuideSwitchQuality;

    private Runnable touchHideRunnable = this::hideGuideSwitchQuality;

    private LottieAnimationView animationView;

    public SwitchQualityAnimationView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SwitchQualityAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwitchQualityAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(2131559180, this, true);
        setOnTouchListener(this);
    }

    private void reportQualitySwitch(int type) {
        Event1Min item = StatisticsManager.getInstance().createEventForType(100175);
        item.item_type = "" + type;
        StatisticsManager.getInstance().sendOrQueue(item, false);
        // Persists the last shown guide type under this key, alongside the statistics event.
        AccountManager.getInstance().putInt("key_guide_quality_type", type);
    }

    /**
     * 隐藏动画
     */
    public void hideGuideSwitchQuality() {
        // animationView is only looked up in onFinishInflate, which runs when this view itself is
        // inflated from XML; when the view is built in code the field stays null.
        if (null != animationView) {
            animationView.clearAnimation();
            animationView.setVisibility(GONE);
        }
        removeCallbacks(hideRunnable);
        removeCallbacks(touchHideRunnable);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideGuideSwitchQuality();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        animationView = (LottieAnimationView) findViewById(R.id.lav_switch_quality);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 按压住屏幕后隐藏，松开后继续显示
            postDelayed(touchHideRunnable, touchHideDelay);
            // Consuming ACTION_DOWN is what makes the later ACTION_UP reach this listener.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger before 1.5 s cancels the pending hide; after that the view is
            // already gone.
            removeCallbacks(touchHideRunnable);
        }
        return false;
    }

    public void showGuideSwitchQuality(int type) {
        setVisibility(VISIBLE);
        reportQualitySwitch(type);
        postDelayed(hideRunnable, autoHideDelay);
        AccountManager.getInstance().markQualityGuideShown();
    }
}
