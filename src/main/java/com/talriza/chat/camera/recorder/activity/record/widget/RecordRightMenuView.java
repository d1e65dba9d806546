/*
 * Builds the recording screen's right-hand tool column with filter, beauty, speed and more items,
 * each a clickable container holding an icon and a text label. Construction inflates the layout,
 * looks up the child views, and reads the license state once; that state decides between
 * beauty-specific and generic icons and labels. It may also attach a download progress view
 * supplied by DynamicSoManager. Labels start hidden and pushed sideways; showTextView or the
 * beauty guide slides them in, and a delayed task slides them out again. Pending label tasks and
 * running label animations are dropped in onDetachedFromWindow.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import app.animation.AnimationCallback;
import app.animation.AnimatorController;

import com.airbnb.lottie.LottieAnimationView;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.talriza.chat.net.R;

import app.util2.AndroidUtils;

import effect.license.LicenseLiveStore;

public class RecordRightMenuView extends LinearLayout {
    public View filterView;
    public ImageView filterIconView;
    public TextView filterTv;

    public View beautyView;
    public ImageView beautyIconView;
    public TextView beautyTv;

    public View speedRootView;
    public ImageView speedIconView;
    public TextView speedView;
    public View speedRedView;

    public View moreView;
    public ImageView moreIconView;
    public TextView moreTv;

    public FrameLayout mDynamicProgress;

    private Space spaceView;
    public LottieAnimationView mBeautyGuideView;
    public View fl_beauty_icon;
    public View fl_filter_icon;
    public View fl_speed_icon;
    public View fl_more_icon;
    /**
     * True only while the two-stage scale-in of the progress container runs; it stops a
     * non-animated addDynamicProgress or updateDynamicProgress from resetting or showing the
     * container mid-animation.
     */
    public boolean isScaleAnimation;

    /**
     * Called only when the beauty guide animation ends normally, not when it is cancelled or
     * hidden through hideBeautyGuideAnim.
     */
    private GuideEndListener animEndCallback;
    /**
     * Set once by initDuetView and never cleared; it makes updateBeautyIcon draw the beauty state
     * on the speed slot's icon instead of the beauty icon.
     */
    private boolean duetMode = false;
    private boolean beautyEnabled = true; // 美颜是否可用，false时使用通用文案和ICON

    public interface GuideEndListener {
        public void onGuideEnd();
    }

    public void setmAnimalDoneCallback(GuideEndListener callback) {
        this.animEndCallback = callback;
    }

    private Runnable hideTextTask;
    private Runnable showTextTask;
    /**
     * Sideways distance a hidden label sits from its resting place, in pixels; it is negative in
     * right-to-left layouts so labels slide in from the opposite side.
     */
    int textOffsetX;
    /**
     * Unregisters itself on the first global layout and does nothing else.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            RecordRightMenuView.this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    };

    /**
     * Time a label stays in place, counted from the start of its slide-in, before the slide-out
     * task runs.
     */
    private long hideDelayMs = 2500;

    public RecordRightMenuView(Context context) {
        super(context);
        init(context);
    }

    public RecordRightMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordRightMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Read only here, so a license change after construction does not switch icons, labels or
        // the guide animation.
        beautyEnabled = LicenseLiveStore.Companion.getInstance().isLicensed();
        LayoutInflater.from(context).inflate(R.layout.widget_record_right_menu, this);
        filterTv = findViewById(R.id.record_video_filter_tv);
        filterView = findViewById(R.id.record_video_filter);

        beautyTv = findViewById(R.id.record_video_beauty_tv);
        beautyView = findViewById(R.id.record_video_beauty);

        speedRootView = findViewById(R.id.record_video_speed);
        speedView = findViewById(R.id.record_video_speed_tv);
        speedRedView = findViewById(R.id.record_video_speed_red);
        speedIconView = findViewById(R.id.record_video_speed_icon);

        filterIconView = findViewById(R.id.record_video_filter_icon);
        moreView = findViewById(R.id.record_video_more);
        mDynamicProgress = findViewById(R.id.record_dyso_progress);
        // Must run after mDynamicProgress is looked up above, because it adds the progress view
        // into that container.
        attachDynamicProgressView();
        moreTv = findViewById(R.id.record_video_more_tv);
        moreIconView = findViewById(R.id.record_video_more_icon);
        beautyIconView = findViewById(R.id.record_video_beauty_icon);
        spaceView = findViewById(R.id.space);
        mBeautyGuideView = findViewById(R.id.beauty_guide_view);

        fl_beauty_icon = findViewById(R.id.fl_beauty_icon);
        fl_speed_icon = findViewById(R.id.fl_speed_icon);
        fl_filter_icon = findViewById(R.id.fl_filter_icon);
        fl_more_icon = findViewById(R.id.fl_more_icon);
        // For example, at a density of 2 this gives 190 px, or -190 px under right-to-left layout.
        textOffsetX = AndroidUtils.dpToPxInt(getContext(), 95);
        if (AndroidUtils.isRtlLayout()) {
            textOffsetX = -textOffsetX;
        }

        // pre-position text views off-screen without animation
        filterTv.setTranslationX(textOffsetX);
        beautyTv.setTranslationX(textOffsetX);
        speedView.setTranslationX(textOffsetX);
        moreTv.setTranslationX(textOffsetX);
        // Labels start GONE as well as offset, so showTexts must run before any slide-in can be
        // seen.
        hideTexts();

        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // 美颜不可用时展示通用ICON
        if (!beautyEnabled) {
            beautyTv.setText(R.string.bests_make_up);
            speedView.setText(R.string.bests_transition);
            filterTv.setText(R.string.bests_filter);
            beautyIconView.setImageResource(R.drawable.camera_record_bests_makeup);
            speedIconView.setImageResource(R.drawable.camera_record_bests_speed);
            filterIconView.setImageResource(R.drawable.camera_record_bests_filter);
        }
    }

    private void attachDynamicProgressView() {
        // A progress view is attached only when dynamic loading is enabled and the library is not
        // loaded yet; otherwise the container stays empty and every progress method returns early.
        if (DynamicSoManager.Companion.getInstance().isDynamicSoEnable() && !DynamicSoManager.Companion.getInstance().isLoadSo()) {
            // This view's hash code is passed as the key for the progress view, so each menu
            // instance asks for its own view.
            View progressView = DynamicSoManager.Companion.getInstance().getProgressView(getContext(), hashCode());
            if (progressView == null) {
                return;
            }
            // Clears any earlier child so getChildAt(0) in the progress methods always refers to
            // the view added here.
            if (mDynamicProgress.getChildCount() > 0) {
                mDynamicProgress.removeAllViews();
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dpToPxInt(getContext(), 48), AndroidUtils.dpToPxInt(getContext(), 74));
            layoutParams.gravity = Gravity.CENTER;
            progressView.setLayoutParams(layoutParams);
            // The container stays INVISIBLE until addDynamicProgress, or updateDynamicProgress
            // during a download, shows it.
            mDynamicProgress.setVisibility(View.INVISIBLE);
            mDynamicProgress.addView(progressView);
        }
    }

    public void switchMode(int mode) {
    }

    private boolean isSmallScreen() {
        int screenWidth = AndroidUtils.getScreenWidth(getContext());
        // Compares against 720 in whatever unit AndroidUtils.getScreenWidth returns.
        return screenWidth < 720;
    }

    public void setRecordModel(boolean isDuet) {
        // Duet mode and narrow screens drop the spacer and clear the item backgrounds; a later
        // call with false does not make the spacer visible again.
        if (isDuet || isSmallScreen()) {
            spaceView.setVisibility(GONE);
            fl_beauty_icon.setBackgroundResource(R.color.transparent);
            fl_speed_icon.setBackgroundResource(R.color.transparent);
            fl_filter_icon.setBackgroundResource(R.color.transparent);
            fl_more_icon.setBackgroundResource(R.color.transparent);
        } else {
            // Otherwise the items get separate backgrounds for the lower end, the middle and the
            // upper end of the stacked column.
            fl_beauty_icon.setBackgroundResource(R.drawable.bg_square_record_right_menu_down);
            fl_speed_icon.setBackgroundResource(R.drawable.bg_square_record_right_menu_center);
            fl_filter_icon.setBackgroundResource(R.drawable.bg_square_record_right_menu_center);
            fl_more_icon.setBackgroundResource(R.drawable.bg_square_record_right_menu_up);
        }
    }

    public void setMakeupSelect(boolean mIsselect) {
        // Changes the speed slot's icon, the same slot that shows the beauty state in duet mode.
        if (speedIconView != null) {
            speedIconView.setImageResource(mIsselect ? R.drawable.make_up_selected : R.drawable.make_up_not_select);
        }
    }

    public void initDuetView(OnClickListener listener) {
        // Must be set before updateBeautyRes for the beauty state to land on the speed slot.
        this.duetMode = true;
        if (speedRootView != null) {
            speedRootView.setVisibility(VISIBLE);
        }
        if (beautyView != null) {
            beautyView.setVisibility(VISIBLE);
        }
        // Clears backgrounds on this view and every descendant whose tag equals the
        // tag_need_reset_forground string.
        resetBackgroundByTag(this, getResources().getString(R.string.tag_need_reset_forground));
        // These replace any listeners set by setOnItemClickListener on the three items, and the
        // callback receives the icon view rather than the container; the filter item keeps
        // whatever listener it had.
        speedRootView.setOnClickListener(v -> onSpeedClick(listener, v));
        moreView.setOnClickListener(v -> onMoreClick(listener, v));
        beautyView.setOnClickListener(v -> onBeautyClick(listener, v));
    }

    private void onSpeedClick(OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(speedIconView);
        }
    }

    private void onMoreClick(OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(moreIconView);
        }
    }

    private void onBeautyClick(OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(beautyIconView);
        }
    }

    private void resetBackgroundIfTagged(View view, String tag) {
        Object t = view.getTag();
        // Only a String tag can match; a null or other tag leaves the background untouched.
        if (t instanceof String && TextUtils.equals((String) t, tag)) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void resetBackgroundByTag(View parent, String tag) {
        // Walks the whole subtree depth-first, checking each node itself before its children.
        resetBackgroundIfTagged(parent, tag);
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup) parent;
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            resetBackgroundByTag(child, tag);
        }
    }

    /**
     * Every item gets the same listener and receives the clicked container, so the listener tells
     * items apart by the view passed in; calling initDuetView afterwards replaces three of these.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        filterView.setOnClickListener(listener);
        beautyView.setOnClickListener(listener);
        speedRootView.setOnClickListener(listener);
        moreView.setOnClickListener(listener);
        mBeautyGuideView.setOnClickListener(listener);
        // Has no effect when no progress view was attached during construction.
        setDynamicSoProgressClickListener(listener);
    }

    public void showBeautyGuideAnim() {
        // Unlicensed builds show generic icons, so the beauty guide is skipped.
        if (!beautyEnabled) return;
        beautyIconView.setVisibility(View.GONE);
        mBeautyGuideView.setVisibility(View.VISIBLE);
        // Dropping earlier listeners keeps repeated calls from running the end callback more than
        // once.
        mBeautyGuideView.removeAllAnimatorListeners();
        mBeautyGuideView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The beauty label's slide-in is posted so it runs on a later pass of the message
                // loop, after the animation start callback returns.
                mBeautyGuideView.post(new Runnable() {
                    @Override
                    public void run() {
                        beautyTv.animate()
                                .translationX(0)
                                .alpha(1f)
                                .setDuration(500)
                                .start();
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mBeautyGuideView.setVisibility(GONE);
                beautyIconView.setVisibility(VISIBLE);
                // At the end the other labels are shown and slid in; the beauty label was already
                // animated at the start.
                showTextView();
                if (animEndCallback != null) animEndCallback.onGuideEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled guide hides the beauty label and restores the icon without showing
                // labels or notifying animEndCallback.
                if (beautyTv.getVisibility() == VISIBLE) {
                    beautyTv.setVisibility(GONE);
                }
                mBeautyGuideView.setVisibility(GONE);
                beautyIconView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mBeautyGuideView.bringToFront();
        // Image assets and the animation JSON both come from the app's assets, so these names must
        // match files there.
        mBeautyGuideView.setImageAssetsFolder("camera_beauty_guides/");
        mBeautyGuideView.setAnimation("meiyanicon.json");
        mBeautyGuideView.playAnimation();
    }

    public void showTextView() {
        showTexts();
        // Labels become visible at once and start sliding in after 200 ms; for example, the
        // slide-in runs from 200 to 700 ms and the slide-out task fires at 2700 ms.
        postDelayed(showTextTask = () -> animateTextsIn(500), 200);
    }

    /**
     * GONE rather than INVISIBLE, so hidden labels take no space in the layout.
     */
    private void hideTexts() {
        filterTv.setVisibility(GONE);
        beautyTv.setVisibility(GONE);
        speedView.setVisibility(GONE);
        moreTv.setVisibility(GONE);
    }

    private void showTexts() {
        filterTv.setVisibility(VISIBLE);
        beautyTv.setVisibility(VISIBLE);
        speedView.setVisibility(VISIBLE);
        moreTv.setVisibility(VISIBLE);
    }

    private void animateTextsOut(int duration) {
        // All four labels slide back to textOffsetX and fade to zero over the same duration.
        filterTv.animate().translationX(textOffsetX).alpha(0f).setDuration(duration).start();
        beautyTv.animate().translationX(textOffsetX).alpha(0f).setDuration(duration).start();
        speedView.animate().translationX(textOffsetX).alpha(0f).setDuration(duration).start();
        // Only moreTv carries a listener; all four animations share one duration and start
        // together, so its end or cancel hides every label.
        moreTv.animate().translationX(textOffsetX).alpha(0f).setDuration(duration).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                hideTexts();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                hideTexts();
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).start();
    }

    private void animateTextsIn(int duration) {
        // The beauty label is absent here because showBeautyGuideAnim slides it in on its own.
        filterTv.animate().translationX(0).alpha(1f).setDuration(duration).start();
        speedView.animate().translationX(0).alpha(1f).setDuration(duration).start();
        // A ViewPropertyAnimator keeps its listener across animations, so clearing it stops the
        // earlier slide-out listener from hiding all labels when this slide-in ends.
        moreTv.animate().translationX(0).alpha(1f).setDuration(duration).setListener(null).start();

        // The slide-out starts hideDelayMs after the slide-in starts, so with a 500 ms slide-in
        // the labels rest for 2000 ms.
        postDelayed(hideTextTask = () -> animateTextsOut(duration), hideDelayMs);
    }

    public void updateBeautyRes(boolean beautyEnable) {
        // Callers on the main thread update the icon directly; other threads post the update to
        // this view's handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateBeautyIcon(beautyEnable);
        } else {
            post(() -> refreshBeautyIcon(beautyEnable));
        }
    }

    private void refreshBeautyIcon(boolean beautyEnable) {
        updateBeautyIcon(beautyEnable);
    }

    private void updateBeautyIcon(boolean beautyEnable) {
        // Unlicensed builds keep the generic icons set in init.
        if (!beautyEnabled) return;
        // In duet mode the beauty state is drawn on the speed slot's icon.
        if (duetMode) {
            if (beautyEnable) {
                if (speedIconView != null) {
                    speedIconView.setImageResource(R.drawable.ad_beauty_open);
                }
            } else {
                if (speedIconView != null) {
                    speedIconView.setImageResource(R.drawable.ad_beauty_close);
                }
            }
        } else {
            if (beautyEnable) {
                if (beautyIconView != null) {
                    beautyIconView.setImageResource(R.drawable.ad_beauty_open);
                }
            } else {
                if (beautyIconView != null) {
                    beautyIconView.setImageResource(R.drawable.ad_beauty_close);
                }
            }
        }
    }

    public void addDynamicProgress(boolean isScaleAnimation) {
        View progressView = null;
        // Works only when init attached a progress view; otherwise there is nothing to show.
        if (mDynamicProgress != null && mDynamicProgress.getChildCount() != 0) {
            progressView = mDynamicProgress.getChildAt(0);
        }

        if (progressView == null) {
            return;
        }
        if (mDynamicProgress != null) {
            playScaleAnimation(isScaleAnimation, mDynamicProgress);
        }

    }

    private void playScaleAnimation(boolean isScaleAnimation, View targetView) {
        // The animated path grows the container from 0 to 1.1 in 500 ms, then settles from 1.1 to
        // 1 in 200 ms.
        if (isScaleAnimation && targetView != null) {
            this.isScaleAnimation = true;
            AnimatorController animator = new AnimatorController();
            // The container is made visible at scale 0 when this stage starts, so it does not
            // appear at full size first.
            animator.start(0f, 1.1f, 500, new AnimationCallback() {
                @Override
                public void start() {
                    targetView.setScaleX(0);
                    targetView.setScaleY(0);
                    if (targetView.getVisibility() != VISIBLE) {
                        targetView.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // Each progress value is written straight to both scale axes.
                    targetView.setScaleX(progress);
                    targetView.setScaleY(progress);
                }

                @Override
                public void onEnd() {
                    // Each stage ends by writing its exact target scale, whatever the last
                    // progress value was.
                    targetView.setScaleX(1.1f);
                    targetView.setScaleY(1.1f);

                    final AnimatorController animator = new AnimatorController();
                    animator.start(1.1f, 1f, 200, new AnimationCallback() {
                        @Override
                        public void start() {
                            targetView.setScaleX(1.1f);
                            targetView.setScaleY(1.1f);
                        }

                        @Override
                        public void onProgress(float progress) {
                            targetView.setScaleX(progress);
                            targetView.setScaleY(progress);
                        }

                        @Override
                        public void onEnd() {
                            targetView.setScaleX(1f);
                            targetView.setScaleY(1f);
                            // Clearing the flag only after the second stage lets later
                            // non-animated calls and updateDynamicProgress act again.
                            RecordRightMenuView.this.isScaleAnimation = false;
                        }
                    });
                }
            });
        } else if (targetView != null && !this.isScaleAnimation) {
            // Without animation the container is shown at full size, but only when no scale
            // animation is running, so a running one is not cut short.
            if (targetView.getVisibility() != VISIBLE) {
                targetView.setVisibility(VISIBLE);
            }
            targetView.setScaleX(1f);
            targetView.setScaleY(1f);
        }
    }

    public void updateDynamicProgress() {
        View progressView = null;
        if (mDynamicProgress != null && mDynamicProgress.getChildCount() != 0) {
            progressView = mDynamicProgress.getChildAt(0);
        }
        if (progressView == null) {
            return;
        }
        // The container is shown here only when no scale animation is running, it is not already
        // visible, and a download is in progress.
        if (!isScaleAnimation && mDynamicProgress.getVisibility() != VISIBLE) {
            if (DynamicSoManager.Companion.getInstance().isDownloading()) {
                mDynamicProgress.setVisibility(VISIBLE);
            }
        }
        // The progress view is handed to the manager for a redraw on every call, whether or not
        // the container is visible.
        DynamicSoManager.Companion.getInstance().updateProgressCircleView(progressView);
    }

    public void hideDynamicProgress() {
        if (mDynamicProgress != null) {
            // INVISIBLE keeps the container's space in the layout, so the column does not shift
            // when it hides.
            mDynamicProgress.setVisibility(INVISIBLE);
        }
    }

    private void setDynamicSoProgressClickListener(OnClickListener listener) {

        if (mDynamicProgress == null) {
            return;
        }
        if (mDynamicProgress.getChildCount() == 0) {
            return;
        }

        // The container, its child and the child's direct children all get the same listener and
        // the "dyso" tag, so the listener can recognise a progress click by tag whichever of them
        // takes the touch.
        mDynamicProgress.setOnClickListener(listener);
        mDynamicProgress.setTag("dyso");
        View progress = mDynamicProgress.getChildAt(0);

        progress.setTag("dyso");
        progress.setOnClickListener(listener);
        // Only one level below the progress view is tagged; deeper descendants keep their own tags
        // and listeners.
        if (!(progress instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) progress;
        if (viewGroup.getChildCount() > 0) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setTag("dyso");
                viewGroup.getChildAt(i).setOnClickListener(listener);
            }
        }
    }

    public int getCenterY() {
        // For example, at density 3 the item height is 144 px; with a screen height of 2340 px the
        // gap is (2340 - 720) * 150 / 411 = 591, giving 1023.
        int itemHeight = AndroidUtils.dpToPxInt(getContext(), 48);
        int deviceHeight = AndroidUtils.getScreenHeight(getContext());
        // Integer math multiplies before dividing, so the result is truncated only once.
        int space = (deviceHeight - itemHeight  * 5) * 150/411;
        return space + itemHeight * 3;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the posted tasks keeps them from starting label animations after detach.
        if (hideTextTask != null) removeCallbacks(hideTextTask);
        if (showTextTask != null) removeCallbacks(showTextTask);
        // Cancelling moreTv's animation runs its cancel listener if a slide-out set one, which
        // hides all labels.
        filterTv.animate().cancel();
        beautyTv.animate().cancel();
        speedView.animate().cancel();
        moreTv.animate().cancel();
    }

    public void hideBeautyGuideAnim() {
        // Cancelling hides the guide and restores the icon but does not notify animEndCallback.
        if (mBeautyGuideView != null && mBeautyGuideView.isAnimating()) {
            mBeautyGuideView.cancelAnimation();
        }
        if (mBeautyGuideView != null) {
            mBeautyGuideView.setVisibility(GONE);
        }
        if (beautyIconView != null) {
            beautyIconView.setVisibility(VISIBLE);
        }
    }
}
