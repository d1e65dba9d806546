/*
 * Builds a pull-to-refresh header whose visible height is the layout height of an inflated child,
 * grown by onMove and animated by releaseAction, reset and refreshComplete. The height measured at
 * construction is both the pull distance that arms a refresh and the height held while refreshing.
 * State is 0 while pulled below that height, 1 once past it, 2 while refreshing and 3 on
 * completion. Only state 2 shows and animates the progress switcher; until setProgressStyle runs,
 * progressStyle is 0 and start and stop match no branch.
 */
package com.talriza.chat.ui.customview.afrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.tn.lib.view.ProgressBarWithText;
import com.tn.lib.view.VsImageView;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.customview.afrecyclerview.progressindicator.indicator.AfLoadingIndicatorView;

import app.util2.AndroidUtils;

public class AfRefreshHeader extends LinearLayout {
    private LinearLayout header;

    //ui
    private Animation flipUpAnim;
    private Animation flipDownAnim;
    private AfViewSwitcher switcher;

    //state: 0 normal, 1 release to refresh, 2 refreshing, 3 done
    private int state = 0;

    /**
     * Pull threshold and refreshing height in pixels, read once in initHeader.
     */
    public int           mMeasuredHeight;
    public Context       mContext;
    private int          progressStyle;

    public AfRefreshHeader(Context context) {
        super(context);
        this.mContext = context;
        initHeader();
    }

    public AfRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initHeader();

    }

    private void initHeader() {
        // Inflated without a parent and added below with height 0, so the header starts fully
        // hidden and its height changes only through setVisibleHeight.
        header = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.recylerview_af_refresh_header, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        lp.setMargins(0,0,0,0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);


        // The switcher lives inside the inflated layout, so it can only be found after header has
        // been added.
        switcher = (AfViewSwitcher)findViewById(R.id.listview_header_progressbar);

        flipUpAnim = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnim.setDuration(180);
        flipUpAnim.setFillAfter(true);

        flipDownAnim = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnim.setDuration(180);
        flipDownAnim.setFillAfter(true);
        

        // The height measured here becomes mMeasuredHeight; it is taken once and not updated when
        // the progress style changes.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMeasuredHeight = getMeasuredHeight();
    }

    /**
     * Animates from the current visible height to the target over 300ms, writing each frame
     * through setVisibleHeight, so the same clamping applies.
     */
    private void animateVisibleHeight(final int height)
    {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void startLoadingAnim(){
        if (progressStyle == -1 && switcher.getView() instanceof ProgressBarWithText) {
            ((ProgressBarWithText)switcher.getView()).setVisibility(VISIBLE);
        }else if (progressStyle == -2 && switcher.getView() instanceof ImageView)
        {
            ImageView imageView = (ImageView)switcher.getView();
            if(imageView!= null)
            {
                AnimationDrawable animationDrawable = (AnimationDrawable)(((ImageView)switcher.getView()).getDrawable());
                animationDrawable.start();
            }
        }else if(progressStyle == -3 && switcher.getView() instanceof LottieAnimationView){
            LottieAnimationView lottieAnimationView = (LottieAnimationView) switcher.getView();
            lottieAnimationView.setAnimation("loading.json");
            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            lottieAnimationView.playAnimation();
        }
    }
    private void stopLoadingAnim(){
        if (progressStyle == -1 && switcher.getView() instanceof ProgressBarWithText) {
            ((ProgressBarWithText)switcher.getView()).setVisibility(GONE);
        }else if (progressStyle == -2
                && switcher.getView() instanceof ImageView) {
            ImageView imageView = (ImageView)switcher.getView();
            if(imageView!= null){
                AnimationDrawable animationDrawable = (AnimationDrawable)(((ImageView)switcher.getView()).getDrawable());
                animationDrawable.stop();
            }
        }else if(progressStyle == -3 && switcher.getView() instanceof LottieAnimationView){
            LottieAnimationView lottieAnimationView = (LottieAnimationView) switcher.getView();
            lottieAnimationView.cancelAnimation();
        }
    }


    /**
     * Returns the height last written to the header's layout params rather than a measured size.
     */
    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        return lp.height;
    }

    public void onMove(float delta) {
        // Acts only while part of the header shows or delta is positive, so negative deltas with
        // the header hidden are ignored.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // Example with mMeasuredHeight 120: from 100, a delta of 30 gives 130 and state 1; a
            // later delta of -50 gives 80 and state 0. In states 2 and 3 the height still follows,
            // but the state stays.
            if (state <= 1) { // 未处于刷新状态
                if (getVisibleHeight() > mMeasuredHeight) {
                    setState(1);

                } else {
                    setState(0);
                }
            }
        }
    }

    public void refreshComplete() {

        // State 3 stops the animation first; reset then shrinks the header and returns to state 0,
        // which only hides the switcher.
        setState(3);
        reset();
    }

    public boolean releaseAction() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        // Example with mMeasuredHeight 120: releasing at 130 in state 1 starts refreshing, returns
        // true and settles at 120; releasing at 80 returns false and collapses to 0.
        if (getVisibleHeight() > mMeasuredHeight && state < 2) {
            setState(2);
            isOnRefresh = true;
        }
        // A header that was already refreshing returns false but still settles at full height.
        int destHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (state == 2) {
            destHeight = mMeasuredHeight;
        }
        animateVisibleHeight(destHeight);

        return isOnRefresh;
    }

    public void reset() {
        // The animation starts from the current height while the state drops to 0 at once.
        animateVisibleHeight(0);
        setState(0);
    }

    public void setArrowImageView(int resId) {
    }

    public void setProgressStyle(int style) {
        // Unlike the footers, there is no early return, so every call builds and installs a new
        // view; the style is stored first so start and stop match it.
        progressStyle = style;

        if(style == -1){
            ProgressBarWithText progress = new ProgressBarWithText(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progress.setLayoutParams(layoutParams);
            switcher.setView(progress);
        } else if  (style == -2) {
            VsImageView circleProgress = new VsImageView(mContext);
            circleProgress.setImageResource(R.drawable.libui_base_ani_loading);
            int circleProgressWidth = AndroidUtils.dpToPxInt(getContext(), 30);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(circleProgressWidth, circleProgressWidth);
            circleProgress.setLayoutParams(layoutParams);
            switcher.setView(circleProgress);
        }
        else if(style == -3){
            // Declared as ImageView but built as LottieAnimationView, so the -3 branches of start
            // and stop still match it.
            ImageView lottieAnimationView = new LottieAnimationView(getContext());
            int w = AndroidUtils.dpToPxInt(getContext(), 20);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, w);
            lottieAnimationView.setLayoutParams(layoutParams);
            switcher.setView(lottieAnimationView);
        } else {
            AfLoadingIndicatorView progressView = new AfLoadingIndicatorView(getContext());
            progressView.setIndicatorColor(0xffB5B5B5);
            progressView.setIndicatorId(style);
            switcher.setView(progressView);
        }
    }

    public void setState(int state) {
        // Same-state calls are ignored, so entering 2 twice does not restart the animation.
        if (state == this.state) return;

        if (state == 2) {   // 显示进度
            switcher.setVisibility(VISIBLE);
            startLoadingAnim();

        } else if (state == 3) {
            switcher.setVisibility(INVISIBLE);
            stopLoadingAnim();
        } else {

            // States 0 and 1 only hide the switcher; any running animation is not stopped here.
            switcher.setVisibility(INVISIBLE);
        }

        this.state = state;
    }

    public void setVisibleHeight(int height) {
        // Negative heights, such as those from a large negative delta in onMove, are clamped to 0.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    public void showHead(){
        // Going through state 1 makes the state-2 branch run even when the header was already
        // refreshing, which restarts the animation; the height jumps to full without animating.
        setState(1);
        setVisibleHeight(mMeasuredHeight);
        setState(2);

    }
    public int getState(){
        return state;
    }
}
