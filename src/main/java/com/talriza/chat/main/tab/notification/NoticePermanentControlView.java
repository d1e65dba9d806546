/*
 * Shows a banner with up to three avatars, an introducer line and a join action, sliding it in and
 * fading it out with paired 300 ms animations. Its content arrives asynchronously: initView
 * subscribes to EventBus and asks NoticePermanentControl for config, and each NoticeMessage
 * received is cached in avatarIds and introducerText. showControlSwtich shows the banner at once
 * when avatars are cached; otherwise it sets pendingShow so that the next applied message triggers
 * the show. One handler queues both the delayed show and the auto-hide. release must be called to
 * unsubscribe and clear that handler.
 */
package com.talriza.chat.main.tab.notification;

import logging.Logger2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import app.util2.ToastUtils2;

public class NoticePermanentControlView extends LinearLayout {
    private Context context;
    /**
     * Overwritten in initView with 50 dp converted to pixels; the show and hide animations both
     * move translationY between 0 and this value.
     */
    private int slideOffset = 50;
    private List<Integer> avatarIds;
    private String introducerText;
    /**
     * Set when a show is requested before any avatar ids are cached; applyConfig consumes it once
     * and clears it, so later messages do not show the banner again.
     */
    private boolean pendingShow;
    private ImageView avatarView1;
    private ImageView avatarView2;
    private ImageView avatarView3;
    private TextView introducerView;
    private TextView joinView;
    /**
     * Bound to the looper of the constructing thread; it runs both the 100 ms delayed show and
     * hideRunnable, so release can clear both at once.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private final View.OnClickListener joinClickListener = this::onJoinClick;
    /**
     * Reverses the show animation: alpha goes from 1 to 0 while translationY goes from slideOffset
     * back to 0, and the view becomes GONE only when the set ends, so the fade stays visible.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    setVisibility(GONE);
                }
            });
            ObjectAnimator alphaAni = ObjectAnimator.ofFloat(NoticePermanentControlView.this, "alpha", 1, 0);
            alphaAni.setDuration(300);
            ObjectAnimator upAnim = ObjectAnimator.ofFloat(NoticePermanentControlView.this, "translationY", slideOffset, 0);
            upAnim.setDuration(300);
            animatorSet.play(upAnim).with(alphaAni);
            animatorSet.start();
        }
    };

    public NoticePermanentControlView(Context context) {
        super(context);
        initView(context);
    }

    public NoticePermanentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoticePermanentControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Mirrors hideRunnable: alpha goes from 0 to 1 and translationY from 0 to slideOffset together
     * over 300 ms. The auto-hide countdown starts only when the set ends, so the banner stays for
     * 5 s after it is fully in.
     */
    private void showWithAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(NoticePermanentControlView.this, "alpha", 0,1);
        alphaAni.setDuration(300);
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(NoticePermanentControlView.this, "translationY", 0, slideOffset);
        upAnim.setDuration(300);
        animatorSet.play(upAnim).with(alphaAni);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after a cancel, so a cancelled show still arms the
                // auto-hide.
                scheduleAutoHide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Hides at once with no fade-out, unlike the timed and join paths, which go through
     * hideRunnable.
     */
    private void onCloseClick(View view) {
        setVisibility(View.GONE);
    }

    private void onJoinClick(View view) {
        enablePermanent();
    }

    private void scheduleAutoHide() {
        restartHideTimer(5000);
    }

    /**
     * Removing first keeps at most one hideRunnable queued, so a join click (100 ms) replaces a
     * pending 5000 ms auto-hide instead of adding a second one.
     */
    private void restartHideTimer(int delayTime) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delayTime);
    }

    /**
     * Waits 100 ms, then makes the view visible, binds the cached avatars and text, and starts the
     * show animation, all on the handler's thread.
     */
    private void showDelayed() {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                loadAvatars();
                bindIntroducer();
                showWithAnimation();
                Logger2.Companion.log("NoticePermanentControlTAG","showControlSwtich");
            }
        }, 100);
    }

    /**
     * Fills up to three avatars from indexes 0 to 2. Null or empty leaves all views unchanged.
     * With one or two ids, the views past the last id are cleared.
     */
    private void loadAvatars() {
        if (avatarIds == null || avatarIds.isEmpty()) {
            return;
        }
        // Any exception thrown while loading is swallowed, leaving the views in whatever state
        // they had reached.
        try {
            ImageView[] views = {avatarView1, avatarView2, avatarView3};
            for (int i = 0; i < views.length; i++) {
                // Example: with ids [7, 9] the first two views load those ids and the third is
                // cleared; with five ids only the first three are used.
                if (i < avatarIds.size()) {
                    GlideUtil.load(views[i], avatarIds.get(i));
                } else {
                    views[i].setImageDrawable(null);
                }
            }
        } catch (Exception e) {
        }
    }

    private void bindIntroducer() {
        if (introducerView != null) {
            introducerView.setText(introducerText);
        }
    }

    /**
     * Every received message replaces the cached config, whatever its type. If a show was waiting
     * on this data, it starts now, even when the new list is empty.
     */
    private void applyConfig(NoticePermanentControl.NoticeMessage message) {
        avatarIds = message.avatarIds;
        introducerText = message.introducer;
        Logger2.Companion.log("NoticePermanentControlTAG", "NoticePermanentControlView avatars:" + (avatarIds == null ? 0 : avatarIds.size()) + ",introducer:" + introducerText);
        if (pendingShow) {
            pendingShow = false;
            showDelayed();
        }
    }

    /**
     * Registers with EventBus before asking NoticePermanentControl for config, so that a
     * NoticeMessage posted in reply can reach onEventMainThread.
     */
    private void initView(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
        slideOffset = CommonUtils.dpToPx(context, 50);
        // The row is inflated without a parent, so it has no layout params of its own; they are
        // set below to full width by 72 dp before it is added.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_notice_permanent_control, null);
        avatarView1 = view.findViewById(R.id.iv_avatar1);
        avatarView2 = view.findViewById(R.id.iv_avatar2);
        avatarView3 = view.findViewById(R.id.iv_avatar3);
        introducerView = view.findViewById(R.id.tv_introducer);
        joinView = view.findViewById(R.id.tv_join);
        TextView iconClose = view.findViewById(R.id.iv_close);
        // Runs Iconics processing on the close label's text so that it renders as an icon.
        new com.mikepenz.iconics.Iconics.Builder().on(iconClose).build();
        iconClose.setOnClickListener(this::onCloseClick);
        joinView.setOnClickListener(joinClickListener);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, CommonUtils.dpToPx(context, 72)));
        addView(view);
        NoticePermanentControl.getInstance().configIntroducer();
    }

    /**
     * Marks the permanent notice enabled with value 1 (the message view uses 2), hides the banner
     * after 100 ms through the animated path, and confirms with a toast.
     */
    private void enablePermanent() {
        NoticePermanentControl.getInstance().setPermanentEnabled(1);
        restartHideTimer(100);
        ToastUtils2.getInstance().show(context,context.getString(R.string.noti_permanent_opently));
    }

    /**
     * Must be called when the view is discarded: it unregisters from EventBus and drops every
     * queued runnable, including a pending show or auto-hide.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * When no avatars are cached yet, the show is deferred to applyConfig and config is requested;
     * otherwise the banner shows after the usual 100 ms delay. Errors are logged, not rethrown.
     */
    public void showControlSwtich() {
        try {
            if (avatarIds == null || avatarIds.isEmpty()) {
                pendingShow = true;
                NoticePermanentControl.getInstance().configIntroducer();
            } else {
                showDelayed();
            }
        } catch (Exception e) {
            Logger2.Companion.log("NoticePermanentControlTAG",e.getMessage().toString());
        }
    }

    /**
     * 在主线程中处理此方法
     */
    public void onEventMainThread(NoticePermanentControl.NoticeMessage message) {
        if (message == null) {
            return;
        }
        // Applied for any message type, unlike NoticePermanentMessageView, which reads only type
        // 2.
        applyConfig(message);
    }
}
