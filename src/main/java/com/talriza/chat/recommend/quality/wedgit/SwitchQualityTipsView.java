/*
 * Slides in a one-line tip that suggests a lower video quality, with a tappable suggestion and a
 * close button. show binds the text, then an animator grows the view's own height from 0 to 40dp
 * over 400 ms, and a 6 s timer is posted to dismiss it. Hiding runs the reverse animation and then
 * sets the view gone. An integer state guards these steps: 0 idle, 1 showing, 2 shown, 4 hiding.
 * setQualityViewModel must be called before show, because both show and the link use the view
 * model.
 */
package com.talriza.chat.recommend.quality.wedgit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util2.AndroidUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.net.R;
import com.talriza.chat.recommend.popular.play.PlayViewModel;

import java.util.concurrent.atomic.AtomicInteger;

import quality2.VideoQualityManager;

/**
 * switch low quality tips view
 */
public class SwitchQualityTipsView extends FrameLayout {

    private String qualityTitle;

    /**
     * Changed with compareAndSet, so show only starts from 0 and dismiss only acts from 2. The
     * animator listeners move the state to 2 when the show ends, and back to 0 when the hide ends
     * or either animation is cancelled.
     */
    private AtomicInteger state = new AtomicInteger(0);

    /**
     * Posted on and removed from messageView, so both calls must use that same view to match.
     */
    private Runnable dismissRunnable = this::dismiss;
    TextView messageView;
    ValueAnimator showAnimator;
    ValueAnimator hideAnimator;
    private View tipsContainer;

    private PlayViewModel viewModel;

    /**
     * 消息显示的高度
     */
    private int tipsHeight = 0;

    /**
     * 动画持续时间
     */
    private int animDuration = 400;

    private int autoDismissDelay = 6000;

    public SwitchQualityTipsView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SwitchQualityTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwitchQualityTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(2131559181, this, true);
        setVisibility(GONE);
        tipsContainer = this;
        messageView = (TextView) findViewById(R.id.tv_message);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    }

    private void reportShow() {
        Event1Min item = StatisticsManager.getInstance().createEventForType(100176);
        item.extra_1 = VideoQualityManager.getInstance().getCurrentQuality().getTitleForLog();
        item.item_type = qualityTitle;
        StatisticsManager.getInstance().sendOrQueue(item, false);
    }

    private void reportClick(Quality currentQuality, Quality selectQuality) {
        Event1Min item = StatisticsManager.getInstance().createEventForType(100183);
        item.extra_1 = VideoQualityManager.getInstance().getCurrentQuality().getTitleForLog();
        // extra_2 receives the first argument and item_type the second; the link passes the low
        // quality first and the default quality second.
        item.extra_2 = currentQuality == null ? "null" : currentQuality.getTitleForLog();
        item.item_type = selectQuality == null ? "null" : selectQuality.getTitleForLog();
        StatisticsManager.getInstance().sendOrQueue(item, false);
    }

    private void bindMessage(Quality finalLowQuality, Quality finalDefaultQuality) {
        // Kept for reportShow as its item type. show returns before reaching this when the default
        // is null, so on that path the title is always the default's log title.
        this.qualityTitle = finalDefaultQuality == null ? "" : finalDefaultQuality.getTitleForLog();
        Context context = getContext();
        String suggest = context.getString(2131887360);
        String message = context.getString(2131887359, suggest, finalLowQuality.getTitle());
        SpannableString spannable = new SpannableString(message);
        // The link runs from the first occurrence of suggest to the end of the message, so any
        // text after it is clickable too: with suggest at index 22 of a 30-character message, the
        // span is 22 to 30. The formatted message must contain suggest, because indexOf gives -1
        // otherwise and setSpan rejects a negative start.
        int start = message.indexOf(suggest);
        int end = message.length();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // report low-quality tips click event
                reportClick(finalLowQuality, finalDefaultQuality);

                // switch to low-quality
                viewModel.setDefaultQuality(finalLowQuality);
                // Hides directly, bypassing dismiss and its state check.
                hideTips();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_45bcff));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        messageView.setText(spannable);
        // Without LinkMovementMethod the ClickableSpan would not receive taps; the transparent
        // highlight removes the background drawn on a pressed link.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    public void dismiss() {
        // Acts only once the show animation has finished, so a close tap or the timer firing
        // during showing or hiding is ignored.
        if (state.compareAndSet(2, 4)) {
            hideTips();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != messageView) {
            messageView.removeCallbacks(dismissRunnable);
        }
        // Cancelling the animators also runs their cancel listeners, which reset state to 0, so a
        // reattached view can show again.
        if (null != showAnimator) {
            showAnimator.cancel();
        }
        if (null != hideAnimator) {
            hideAnimator.cancel();
        }
    }

    private void hideTips() {
        // Cancels the pending auto dismiss so it cannot start a second hide after this one.
        messageView.removeCallbacks(dismissRunnable);
        startHideAnimation(animDuration);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void show(Quality lowQuality, Quality defaultQuality) {
        // The view model is released even when the default quality is null and nothing is shown.
        viewModel.release();
        if (defaultQuality == null) {
            return;
        }

        // 获取组件的高度
        tipsHeight = AndroidUtils.dp2px(getContext(), 40);
        // Binding runs before the state check, so a call made while a tip is on screen replaces
        // its text and link without restarting the animation or the timer.
        bindMessage(lowQuality, defaultQuality);
        if (state.compareAndSet(0, 1)) {
            startShowAnimation();
            messageView.postDelayed(dismissRunnable, autoDismissDelay);
        }
    }

    Animator.AnimatorListener showAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // 显示动画刚开始，把内容一次性显示，然后做动画
            tipsContainer.setVisibility(VISIBLE);

            // Reporting here counts the tip only once its animation has actually started.
            reportShow();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A cancel has already reset state to 0, and the end that follows it leaves it so.
            state.compareAndSet(1, 2);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            state.set(0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    Animator.AnimatorListener hideAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            tipsContainer.setVisibility(GONE);
            qualityTitle = "";
            state.set(0);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            state.set(0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * 开始显示动画
     */
    private void startShowAnimation() {
        // A new animator is created for each show. tipsHeight must already be set, or the
        // animation runs from 0 to 0.
        showAnimator = ValueAnimator.ofInt(0, tipsHeight);
        showAnimator.setDuration(animDuration);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.addUpdateListener(this::updateTipsHeight);
        showAnimator.addListener(showAnimatorListener);
        showAnimator.start();
    }

    /**
     * 开始隐藏动画
     */
    private void startHideAnimation(long duration) {
        hideAnimator = ValueAnimator.ofInt(tipsHeight, 0);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addUpdateListener(this::updateTipsHeight);
        hideAnimator.addListener(hideAnimatorListener);
        hideAnimator.setDuration(duration);
        hideAnimator.start();
    }

    /**
     * 更新组件高度
     */
    private void updateTipsHeight(ValueAnimator animator) {
        // Writes each animated value into the view's own layout height. At 3x density, 40dp is 120
        // px, so halfway through the linear 400 ms, at 200 ms, the height is 60 px. The view must
        // already have layout params from its parent, because getLayoutParams returns null
        // otherwise.
        int currentValue = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = tipsContainer.getLayoutParams();
        layoutParams.height = currentValue;
        tipsContainer.setLayoutParams(layoutParams);
    }

    public void setQualityViewModel(PlayViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
