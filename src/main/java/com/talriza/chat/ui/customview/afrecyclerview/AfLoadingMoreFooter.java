/*
 * Builds a load-more footer holding an indicator switcher and an inflated no-more-content view,
 * and moves between loading, complete, no-more and idle through setState. A flag raised by each
 * loading request gates the no-more state, and once no-more is shown, only a return to idle leaves
 * it. Indicator styles work as in the loading footer, except that for indicator-view styles,
 * starting and stopping show or hide the whole footer instead. resume restarts the animation when
 * the footer is still loading.
 */
package com.talriza.chat.ui.customview.afrecyclerview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.tn.lib.view.ProgressBarWithText;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.customview.afrecyclerview.progressindicator.indicator.AfLoadingIndicatorView;

import ui.dimen.DisplayUtils;
import app.util2.AndroidUtils;

public class AfLoadingMoreFooter extends LinearLayout {
    //ui
    private AfViewSwitcher switcher;
    private View nomoreView;
    private int progressStyle = Integer.MIN_VALUE;//AnimType
    //state
    private int state = STATE_IDLE;

    /**
     * Set true by every STATE_LOADING request and by setNoMoreConent; while false, STATE_NOMORE
     * requests are ignored.
     */
    private boolean noMoreContent;

    public final static int STATE_LOADING = 0;
    public final static int STATE_COMPLETE = 1;
    public final static int STATE_NOMORE = 2;
    public final static int STATE_IDLE = 3;

    public AfLoadingMoreFooter(Context context) {
        this(context, null);
    }

    public AfLoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void startLoadingAnim(){
        if (progressStyle == -1 && switcher.getView() instanceof ProgressBarWithText) {
            ((ProgressBarWithText)switcher.getView()).setVisibility(VISIBLE);
        }else if (progressStyle == -2 && switcher.getView() instanceof ImageView
                && ((ImageView)switcher.getView()).getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)((ImageView)switcher.getView()).getDrawable()).start();
        }else if(progressStyle == -3 && switcher.getView() instanceof LottieAnimationView){
            LottieAnimationView lottieAnimationView = (LottieAnimationView) switcher.getView();
            lottieAnimationView.setAnimation("loading.json");
            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            lottieAnimationView.playAnimation();
        }
       else{
            // For styles other than -1, -2 and -3, including before any style is set, starting
            // just makes the whole footer visible.
            this.setVisibility(VISIBLE);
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
        }else{
            // The matching case hides the whole footer; setState's NOMORE branch sets it visible
            // again right after.
            this.setVisibility(GONE);
        }
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        ViewGroup.MarginLayoutParams marginLP = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        DisplayUtils displayUtils = DisplayUtils.INSTANCE;
        // A 24dp bottom margin and a 16dp top margin, converted to pixels, separate the footer
        // from the list items.
        marginLP.bottomMargin = displayUtils.dpToPx(getContext(), 24.0F);
        marginLP.topMargin = displayUtils.dpToPx(getContext(), 16.0F);
        setLayoutParams(marginLP);


        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        switcher = new AfViewSwitcher(getContext());
        switcher.setLayoutParams(params);
        addView(switcher);
        // Inflated with this as parent but not attached, so the layout's own params apply, then
        // added after the switcher.
        nomoreView = LayoutInflater.from(getContext()).inflate(R.layout.libui_footer_nomore, this, false);
        addView(nomoreView);
    }

    /**
     * Restarts only the animation, and only when the stored state is STATE_LOADING; other states
     * are left untouched.
     */
    public void resume()
    {
        if(state == STATE_LOADING)
        {
            startLoadingAnim();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setProgressStyle(int style) {
        // A repeat of the current style keeps the existing view.
        if(progressStyle == style) {
            return;
        }
        if(style == -1){
            ProgressBarWithText progress = new ProgressBarWithText(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progress.setLayoutParams(layoutParams);
            switcher.setView(progress);
        } else if  (style == -2) {
            ImageView circleProgress = new ImageView(getContext());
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
            AfLoadingIndicatorView progressView = new AfLoadingIndicatorView(getContext());
            progressView.setIndicatorColor(0xffB5B5B5);
            progressView.setIndicatorId(style);
            switcher.setView(progressView);
        }
        progressStyle = style;
    }

    public void setState(int status) {
        if(state == status) {
            return;
        }
        // The flag is raised before the guards below, so even a LOADING request blocked by the
        // no-more guard enables a later NOMORE.
        if(status ==STATE_LOADING ){
            noMoreContent = true;
        }
        // Example: a fresh footer with the flag false ignores setState(STATE_NOMORE) and stays
        // idle; after setState(STATE_LOADING), the same call shows the no-more view.
        if(status == STATE_NOMORE && !noMoreContent){
            return;
        }
        // From NOMORE only IDLE is accepted, so a LOADING or COMPLETE request while no-more is
        // shown changes nothing.
        if(state == STATE_NOMORE && status != STATE_IDLE){
            return;
        }
        switch (status) {
            case STATE_LOADING:
                startLoadingAnim();
                switcher.setVisibility(VISIBLE);
                // The no-more view is hidden so only the indicator shows while loading.
                nomoreView.setVisibility(GONE);
                setVisibility(VISIBLE);
                break;
            case STATE_COMPLETE:
                stopLoadingAnim();
                setVisibility(GONE);
                break;
            case STATE_NOMORE:
                // stopLoadingAnim may have hidden the footer for indicator-view styles, so
                // setVisibility(VISIBLE) must come after it.
                stopLoadingAnim();
                nomoreView.setVisibility(VISIBLE);
                switcher.setVisibility(GONE);
                setVisibility(VISIBLE);
                break;
            case STATE_IDLE://仅nomore时，可以退回到idle状态
                stopLoadingAnim();
                setVisibility(GONE);
                break;
        }
        state = status;
    }

    public void setTextStyle(int color, boolean shouldScrollView)
    {
        // Acts only when the no-more layout's root is a RelativeLayout whose first child is a
        // TextView; otherwise the call is ignored.
        if(nomoreView == null || !(nomoreView instanceof RelativeLayout)){
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout)nomoreView;
        View childView = relativeLayout.getChildAt(0);
        if(childView instanceof TextView)
        {
            ((TextView) childView).setTextColor(color);
            // The 140dp bottom padding is added only when asked and is never removed here.
            if(shouldScrollView) {
                childView.setPadding(0, 0, 0, AndroidUtils.dpToPxInt(getContext(), 140));
                childView.requestLayout();
            }
        }
    }

    /**
     * Changes only the no-more view's visibility, not the stored state, so a later setState can
     * show it again.
     */
    public void hideLoadMoreText(boolean hide) {
        nomoreView.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Passing false makes STATE_NOMORE requests ignored until the next STATE_LOADING request
     * raises the flag again.
     */
    public void setNoMoreConent(boolean flag)
    {
        this.noMoreContent = flag;
    }
}
