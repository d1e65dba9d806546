/*
 * Shows one-time onboarding overlays on top of the editor's ConstraintLayout and records, for each
 * guide type, that it has been seen. show inflates a layout into a full-screen EditorGuideView
 * that is created when needed, stores the caller's callback under the type and calls onReset. A
 * tap on the overlay, or a dismiss or release call, removes the overlay, writes the seen flag to
 * AppPreferences and completes the callback. The guideType field holds the type passed to the
 * latest successful show, and dismiss marks and notifies only that type.
 */
package com.talriza.chat.camera.edit.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import events.Lifecycle2;

import com.talriza.chat.utils.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class EditorGuideManager implements IEditorGuide {
    private EditorGuideView guideView;
    /**
     * Callbacks keyed by guide type. A second show for the same type replaces the stored callback.
     * Entries under other types stay until a dismiss for that type removes them or release clears
     * the map.
     */
    private Map<GuideType, Lifecycle2> callbacks;
    private GuideType guideType = GuideType.SLIDE;
    private final ConstraintLayout container;
    private final Context context;
    /**
     * Main-thread handler that dismisses the guide when a message with what 1 arrives. dismiss and
     * release both drop pending messages of that kind.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dismiss();
            }
        }
    };

    public EditorGuideManager(ConstraintLayout constraintLayout, Context context) {
        this.container = constraintLayout;
        this.context = context;
        callbacks = new HashMap<>();
    }

    private void setupLayoutTransition() {
        LayoutTransition layoutTransition = new LayoutTransition();
        // The show and hide animators are built with no target, and LayoutTransition sets each
        // added or removed child as the target. The inflated guide therefore fades in over 500 ms
        // and fades out over 500 ms.
        layoutTransition.setAnimator(LayoutTransition.APPEARING, createShowAnimator());
        layoutTransition.setDuration(LayoutTransition.APPEARING, 500);
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);

        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, createHideAnimator());
        layoutTransition.setDuration(LayoutTransition.DISAPPEARING, 500);

        guideView.setLayoutTransition(layoutTransition);
    }

    private Animator createShowAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator alpha = ObjectAnimator.ofFloat(null, "Alpha", 0F, 1F);
        animatorSet.playTogether(alpha);
        return animatorSet;
    }

    private Animator createHideAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator alpha = ObjectAnimator.ofFloat(null, "Alpha", 1F, 0F);
        animatorSet.playTogether(alpha);
        return animatorSet;
    }

    /**
     * Creates and attaches the overlay only when none exists. dismiss sets guideView back to null,
     * so the next show builds a fresh view with a new transition and constraints that pin it to
     * all four parent edges.
     */
    private void ensureGuideView() {
        if (guideView == null) {
            guideView = new EditorGuideView(context);
            setupLayoutTransition();
            ConstraintLayout.LayoutParams params =
                    new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.startToStart = ConstraintSet.PARENT_ID;
            params.endToEnd = ConstraintSet.PARENT_ID;
            params.topToTop = ConstraintSet.PARENT_ID;
            params.bottomToBottom = ConstraintSet.PARENT_ID;
            container.addView(guideView, params);
            guideView.setOnClickListener(this::onViewClicked);
        }
    }

    private void notifyAndRemoveCallback() {
        Lifecycle2 callback = callbacks.remove(guideType);
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public boolean isShowing() {
        // True only while the overlay is attached and holds an inflated guide. After dismiss the
        // reference is null, so this returns false.
        return guideView != null && guideView.getParent() != null
                && guideView.getChildCount() > 0;
    }

    @Override
    public void dismiss() {
        handler.removeMessages(1);
        // The order matters: the view is detached and nulled and the seen flag is written before
        // the callback runs. onComplete therefore already sees isShowing as false and wasShown as
        // true for this type. With no overlay present, dismiss only clears messages.
        if (guideView != null) {
            guideView.removeAllViews();
            container.removeView(guideView);
            guideView = null;
            markShown();
            notifyAndRemoveCallback();
        }
    }

    @Override
    public boolean show(int layoutId, GuideType guideType, Lifecycle2 callback) {
        // Returns false without touching the view when the type's flag is already set; otherwise
        // the guide is shown and true is returned. Inflating with a null parent leaves the layout
        // params to the addView call below.
        if (!wasShown(guideType)) {
            this.guideType = guideType;
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            ensureGuideView();
            callbacks.put(this.guideType, callback);
            if (callback != null) {
                callback.onReset();
            }
            // Clears any guide from an earlier show, so the overlay holds only one layout at a
            // time.
            guideView.removeAllViews();
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams finalParams = params;
            guideView.addView(view, finalParams);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        dismiss();
        handler.removeCallbacksAndMessages(null);
        callbacks.clear();
    }

    private void onViewClicked(View v){
        dismiss();
    }

    private void markShown() {
        AppPreferences.getInstance()
                .putBoolean(getPreferenceKey(guideType), true);
    }

    @Override
    public boolean wasShown(GuideType guideType) {
        return AppPreferences.getInstance()
                .getBoolean(getPreferenceKey(guideType), false);
    }

    /**
     * Maps each type to its own preference key. SLIDE, and any type without a case, falls to the
     * default. For example, HAND_DRAG gives "editor_guide_hand_drag" and SLIDE gives
     * "editor_guide_slide".
     */
    public String getPreferenceKey(GuideType guideType) {
        switch (guideType) {
            case HAND_DRAG:
                return "editor_guide_hand_drag";
            case LONG_PRESS:
                return "editor_guide_long_press";
            case MUSIC_POSITION_DRAG:
                return "editor_guide_music_position";
            case MUSIC_DRAG:
                return "editor_guide_music_drag";
            default: {
                return "editor_guide_slide";
            }
        }
    }

}
