/*
 * Builds a list footer that shows one loading indicator inside an AfViewSwitcher and drives it
 * through setState. The indicator is chosen by setProgressStyle, and startLoadingAnim and
 * stopLoadingAnim act only when progressStyle matches the kind of view the switcher holds. Styles
 * -1, -2 and -3 map to a progress bar, a frame-animation image and a Lottie view; any other value
 * is passed to AfLoadingIndicatorView as its indicator id.
 */
package com.talriza.chat.ui.customview.afrecyclerview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.tn.lib.view.ProgressBarWithText;
import com.tn.lib.view.VsImageView;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.customview.afrecyclerview.progressindicator.indicator.AfLoadingIndicatorView;

import app.util2.AndroidUtils;

public class AfLoadingFooter extends LinearLayout {
    //ui
    private AfViewSwitcher switcher;

    /**
     * Integer.MIN_VALUE means no style yet, so the first setProgressStyle call with any other
     * value builds a view; until then start and stop match no branch and do nothing.
     */
    private int progressStyle = Integer.MIN_VALUE;//AnimType
    //state
    private int state = STATE_IDLE;
    public final static int STATE_LOADING = 0;
    public final static int STATE_COMPLETE = 1;
    public final static int STATE_NOMORE = 2;
    public final static int STATE_IDLE = 3;

    public AfLoadingFooter(Context context) {
        this(context, null);
    }

    public AfLoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only styles -1, -2 and -3 get a call here; other styles are left as they are.
     */
    private void startLoadingAnim(){
        if (progressStyle == -1 && switcher.getView() instanceof ProgressBarWithText) {
            ((ProgressBarWithText)switcher.getView()).setVisibility(VISIBLE);
        }else if (progressStyle == -2 && switcher.getView() instanceof ImageView
                && ((ImageView)switcher.getView()).getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)((ImageView)switcher.getView()).getDrawable()).start();
        }else if(progressStyle == -3 && switcher.getView() instanceof LottieAnimationView){
            LottieAnimationView lottieAnimationView = (LottieAnimationView) switcher.getView();
            // The Lottie asset is loaded again on each start and looped until stopLoadingAnim
            // cancels it.
            lottieAnimationView.setAnimation("loading.json");
            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            lottieAnimationView.playAnimation();
        }
    }
    private void stopLoadingAnim(){
        if (progressStyle == -1 && switcher.getView() instanceof ProgressBarWithText) {
            ((ProgressBarWithText)switcher.getView()).setVisibility(GONE);
        }else if (progressStyle == -2 && switcher.getView() instanceof ImageView
                && ((ImageView)switcher.getView()).getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)((ImageView)switcher.getView()).getDrawable()).stop();
        }else if(progressStyle == -3 && switcher.getView() instanceof LottieAnimationView){
            LottieAnimationView lottieAnimationView = (LottieAnimationView) switcher.getView();
            lottieAnimationView.cancelAnimation();
        }
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        // RecyclerView.LayoutParams let the footer sit in a RecyclerView as a full-width item.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // The switcher is the footer's only child; centring it in a full-width row keeps the
        // indicator in the middle.
        switcher = new AfViewSwitcher(getContext());
        switcher.setLayoutParams(params);
        addView(switcher);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setProgressStyle(int style) {
        // Passing the current style again keeps the existing view instead of building a new one.
        if(progressStyle == style) {
            return;
        }
        if(style == -1){
            ProgressBarWithText progress = new ProgressBarWithText(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progress.setLayoutParams(layoutParams);
            switcher.setView(progress);
        } else if  (style == -2) {
            VsImageView circleProgress = new VsImageView(getContext());
            circleProgress.setImageResource(R.drawable.libui_base_ani_loading);
            int circleProgressWidth = AndroidUtils.dpToPxInt(getContext(), 30);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(circleProgressWidth, circleProgressWidth);
            circleProgress.setLayoutParams(layoutParams);
            switcher.setView(circleProgress);
        }  else if(style == -3){
            LottieAnimationView lottieAnimationView = new LottieAnimationView(getContext());
            int w = AndroidUtils.dpToPxInt(getContext(), 20);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, w);
            lottieAnimationView.setLayoutParams(layoutParams);
            switcher.setView(lottieAnimationView);
        } else {
            // Any other style becomes the indicator id of a light-grey indicator view.
            AfLoadingIndicatorView progressView = new AfLoadingIndicatorView(getContext());
            progressView.setIndicatorColor(0xffB5B5B5);
            progressView.setIndicatorId(style);
            switcher.setView(progressView);
        }
        progressStyle = style;
    }

    /**
     * Same-status calls return early, so animations are not restarted. STATE_IDLE and unknown
     * values change no view but are still stored.
     */
    public void setState(int status) {
        if(state == status) {
            return;
        }
        switch (status) {
            case STATE_LOADING:
                startLoadingAnim();
                // The switcher is shown again here because STATE_NOMORE may have hidden it.
                switcher.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                break;
            case STATE_COMPLETE:
                stopLoadingAnim();
                // COMPLETE hides the whole footer but leaves the switcher's own visibility as it
                // was.
                setVisibility(GONE);
                break;
            case STATE_NOMORE:
                stopLoadingAnim();
                // NOMORE keeps the footer in place while hiding its indicator.
                switcher.setVisibility(GONE);
                setVisibility(VISIBLE);
                break;
        }
        state = status;
    }
}
