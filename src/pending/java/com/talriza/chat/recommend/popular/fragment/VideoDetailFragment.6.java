package com.talriza.chat.recommend.popular.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.x_2;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.HashTagVideoAdapter;
import com.blankj.utilcode.util.w_2;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.net.rx.RxBaseResponse;
import com.talriza.chat.recommend.widget.HashtagRecyclerview;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.GuideMaskingView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.TimeDisplayUtils;
import com.talriza.chat.widget.VideoTitleView;
import de.greenrobot.event.EventBus;
import app.data.model.ActiveFlag;
import app.data.model.MvVideoItem;
import common.objectinfo.ObjectInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import app.expose.quality.QualityChangeResult;
import record.RecordRouter;
import app.video.detail.j_2;
import app.span.PillSpan;
import testing.MonkeyDetector;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ResultCallback;

/**
 * Detail page for one video. It binds author, scene-specific views and hashtags, and handles
 * double-tap likes, follow state and same-sticker requests. Bus events are applied only when their
 * position matches this page.
 */
public class VideoDetailFragment extends BaseFragment implements ResultCallback, View.OnClickListener, View.OnLongClickListener {
    private DelayHandler playHandler;
    private ConstraintLayout rootLayout;
    private ViewStub adStub;
    private View contentView;
    private TextureView textureView;
    private GuideMaskingView guideMaskView;
    private ImageView playIconView;
    private ImageView closeImageView;
    private AfHeadView headView;
    private ImageView followIcon;
    private RelativeLayout actionLayout;
    private TextView authorView;
    private TextView descView;
    private TextView commentCountText;
    private TextView countText;
    private TextView countView;
    private View rootView;
    private ViewGroup guideView;
    private AfVideoInfo videoInfo;
    private View bottomActionView;
    private QualityChangeResult qualityInfo;
    private HashTagVideoAdapter bannerView;
    private int lastSeekIndex;
    private VideoTitleView titleView;
    private boolean hasDuet;
    private boolean hasWebError;
    private boolean isShareSticker;//same sticker flag
    private TextView commentCountView;//评论数
    private View bottomPaddingView;
    private HashtagRecyclerview hashtagList;
    private View.OnLayoutChangeListener layoutChangeListener;
    private MyImageView backgroundImage;
    public List<HashTagInfo> hashTags;
    private View moreView;
    private View coverView;
    private View divider;
    private j_2 detailViewModel;
    private ViewStub emptyStub;
    private View backgroundView;
    private boolean autoHideEnabled;
    private int position;
    private boolean isDialogShowing;
    private boolean isFollowPending;
    private final x_2<String> messageLiveData;
    private final x_2<Boolean> flagData2;
    private int pendingAction;
    private final Runnable hideGuideTask;
    private float[] shakeOffsets;
    private long[] clickTimes;
    private final x_2<MvDetailInfo> mvDetailLiveData;

    private void handleStickerResponse(RxBaseResponse response) {
        // Cancels the guide-hiding task posted one second after the request. A response arriving
        // sooner keeps that task from running.
        rootView.removeCallbacks(hideGuideTask);
        if (response == null) {
            isShareSticker = false;
            return;
        }
        try {
            detailViewModel.w0();
            RecordRouter router = new RecordRouter();
            // For these codes the server message is shown and the report carries sticker id 0
            // instead of the video's sticker id.
            if (response.getCode() == 210403 || response.getCode() == 210402 || response.getCode() == 210405) {
                showToast2(response.getMsg());
                router.report(getHostActivity(), "play_sticker", autoHideEnabled ? "mainTabPopular" : null, null, 0, 0, isShareSticker ? ComeFrom.SHARE_SAME_STICKER : ComeFrom.RECORD_SAME_STICKER);
            } else {
                router.report(getHostActivity(), "play_sticker", autoHideEnabled ? "mainTabPopular" : null, null, videoInfo.getCharletId(), 0, isShareSticker ? ComeFrom.SHARE_SAME_STICKER : ComeFrom.RECORD_SAME_STICKER);
            }
            pendingAction = 0;
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        } finally {
            // The share flag is reset on every outcome, including exceptions, so the next request
            // starts from false. pendingAction is cleared only when reporting succeeds.
            isShareSticker = false;
        }
    }

    private void reportStickerSettings(String itemType, View view) {
        StatisticsManager.reportItemType(100156, itemType);
        CommonUtils.openSettings(getHostActivity());
    }

    private void onBooleanEvent(ObjectInfo objectInfo) {
        // Events for other page positions are ignored.
        if (objectInfo == null || position != objectInfo.position) {
            return;
        }
        Object obj = objectInfo.data;
        if (obj instanceof Boolean) {
            toggleSameSticker((Boolean) obj);
        }
    }

    private void hideGuideView() {
        // ActiveFlag(false) is posted only when the guide actually goes from shown to hidden,
        // never on repeated calls.
        if (guideView != null && guideView.getVisibility() != View.GONE) {
            EventBus.c().f(new ActiveFlag(false));
            guideView.setVisibility(View.GONE);
        }
    }

    private boolean onSlideTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            hideLoadingView();
        }
        // Every touch is consumed so nothing beneath receives it. Loading is hidden when the
        // gesture ends or is cancelled.
        return true;//consume touch event
    }

    private void updateCommentCount(ObjectInfo objectInfo) {
        if (objectInfo == null || position != objectInfo.position) {
            return;
        }
        String count = null;
        if (objectInfo.data instanceof String) {
            count = (String) objectInfo.data;
        }
        if (commentCountView != null && count != null) {
            // While playback is muted the count is cleared instead of shown.
            commentCountView.setText(isPlaybackMuted() ? "" : count);
        }
    }

    private void toggleSameSticker(boolean isNew) {

        if (videoInfo == null || getHostActivity() == null || !isViewReady()) {
            return;
        }
        int patser = videoInfo.getCharletId();
        String msg = isNew ? "2" : "1";
        StatisticsManager.reportTypeEvent(100082, msg, patser + "", videoInfo.vid, videoInfo.recommendId, videoInfo.recommendAlgorithm);
        reportClickEvent(String.valueOf(patser), "3", isNew ? "0" : "1", isNew ? "2" : "1");

        // An unsupported sticker shows the upgrade dialog and sends no request.
        if (!CommonUtils.isSupportedPaster(videoInfo.chartlet_detail) && !getHostActivity().isFinishing()) {
            PasterDialogHelper pasterDialogHelper = new PasterDialogHelper();
            pasterDialogHelper.showDialogByResId(getHostActivity(), R.string.str_upgrade_tips, videoInfo.chartlet_detail == null ? null : videoInfo.chartlet_detail.chartletId);
        } else {
            // Must be set before the request, because handleStickerResponse reads it to choose the
            // share or record source.
            isShareSticker = isNew;
            rootView.postDelayed(hideGuideTask, 1000);
            detailViewModel.A0(patser);
        }
    }

    private void hideSlideLayout(FrameLayout view) {
        view.setVisibility(View.GONE);
        bottomActionView.setEnabled(true);
    }

    private void setSlideLayoutVisible(FrameLayout layout, boolean visible) {
        if (!visible) {
            hideSlideLayout(layout);
            return;
        }
        boolean rtl = AndroidUtils.isRtlLayout();
        float offset = VshowApplication.getInstance().dpToPx(-205.0f);
        // The -205 dp offset is negated in RTL so the layout slides toward the opposite edge.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationX", 0.0f, rtl ? 0 - offset : offset);
        // Both end and cancel continue with animateSlideOut, so the follow-up runs even if the
        // slide is interrupted.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateSlideOut(layout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animateSlideOut(layout);
            }
        });
        animator.start();
    }

    private void updateHashtagPadding() {
        // While the list is visible, the 7 dp top spacing moves from the title to the list, and
        // the list scrolls back to its first tag.
        if (hashtagList.getVisibility() == View.VISIBLE) {
            hashtagList.setPadding(0, w_2.a(7), 0, w_2.a(10));
            titleView.setPadding(0, 0, 0, 0);
            hashtagList.moveToPosition((LinearLayoutManager) hashtagList.getLayoutManager(), 0);
            // Runs 300 ms later, after the scroll and padding change have been laid out.
            hashtagList.postDelayed(() -> updateFadingEdge(), 300);
        } else {
            hashtagList.setPadding(0, 0, 0, 0);
            titleView.setPadding(0, w_2.a(7), 0, 0);
        }
    }

    private void updateFollowState(AfVideoInfo info) {
        if (info != null && videoInfo.mUserinfo != null) {
            // The follow icon stays enabled only while the author is not yet followed.
            followIcon.setEnabled(!videoInfo.mUserinfo.isFollow());
            updateRelationTag();
        }
    }

    private void setTagSpanText(TextView textView, String content, String tag) {
        boolean rtl = AndroidUtils.isRtlLayout();
        // In RTL the tag comes first. For content "hi" and tag "Ad", LTR gives "hi Ad" with the
        // pill on 3..5, while RTL gives "Ad hi" with the pill on 0..3, which includes the
        // separating space. tag must be non-null in both layouts.
        String text = rtl ? tag + " " + content : content + " " + tag;
        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
        int start, end;
        if (rtl) {
            start = 0;
            end = tag.length() + 1;
        } else {
            start = content.length() + 1;
            end = start + tag.length();
        }
        int right = rtl ? 4 : 0;
        // The spans are applied only if the computed end fits inside the built text.
        if (spanStr.length() >= end) {
            int bgColor = Color.parseColor("#33ffffff");
            int textColor = Color.parseColor("#99ffffff");
            PillSpan span = new PillSpan(bgColor, textColor, 5, right, 0);
            spanStr.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan paddingSpan = new AbsoluteSizeSpan(9, true);
            spanStr.setSpan(paddingSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setText(spanStr);
    }

    private void animateBottomPadding(FrameLayout layout) {
        // hasWebError makes this slide run at most once. It is set on both end and cancel.
        if (hasWebError) {
            return;
        }

        boolean rtl = AndroidUtils.isRtlLayout();
        float offset = VshowApplication.getInstance().dpToPx(-260.0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPaddingView, "translationX", 0.0f, rtl ? 0 - offset : offset);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hasWebError = true;
                slideInLayout(layout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hasWebError = true;
                slideInLayout(layout);
            }
        });
        animator.start();
    }

    private void refreshFollowStatus() {
        // On the viewer's own video the follow icon is hidden.
        if (AppPreferences.getInstance().isLoggedIn() && AppPreferences.isCurrentUser(videoInfo.mUserinfo)) {
            updateFollowIcon(false);
        } else {
            if (AppPreferences.getInstance().isLoggedIn() && !AppPreferences.isCurrentUser(videoInfo.mUserinfo)) {
                AfUserInfo mUserinfo = videoInfo.mUserinfo;
                // The follow state is fetched from the server when unknown (-1) or when
                // autoHideEnabled, at most once while isFollowPending is set. The icon is not
                // updated until that result arrives.
                if ((mUserinfo.follow_flag == -1 || autoHideEnabled)
                        && !TextUtils.isEmpty(mUserinfo.userid)
                        && !isFollowPending) {
                    getPresenter().x0(videoInfo.mUserinfo.userid);
                    isFollowPending = true;
                    return;
                }
            }

            updateFollowState(videoInfo);
        }
    }

    private void setupLayoutChangeListener() {
        if (getHostActivity() == null) {
            return;
        }
        layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        if (rootLayout != null) {
            rootLayout.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private void hideGuide() {
        if (guideMaskView != null) {
            guideMaskView.hideGuide();
        }
    }


    private void bindAuthorAvatar() {
        headView.setBorder(com.talriza.chat.net.R.color.color_80eeeeee, 1.0f);
        GlideUtil.loadAvatar(headView.getHeadView(), getAdAvatarUrl(videoInfo));
        updateRelationTag();
    }

    private void bindVideoInfo() {
        if (!isViewReady()) {
            return;
        }
        // Falls back from userName to the user info's name, and then to an empty string.
        countText.setText(TextUtils.isEmpty(videoInfo.userName) ? (videoInfo.mUserinfo != null ? videoInfo.mUserinfo.name : "") : videoInfo.userName);
        ConstraintLayout.LayoutParams descLayoutParams = (ConstraintLayout.LayoutParams) countText.getLayoutParams();
        descLayoutParams.k = 0;
        // Every scene-specific view is hidden first, so a rebind never keeps views left over from
        // the previous scene type.
        closeImageView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        commentCountText.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        updateWatchButton();
        moreView.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.GONE);
        if (backgroundView != null) {
            backgroundView.setVisibility(View.GONE);
        }
        if (bottomActionView != null) {
            bottomActionView.setVisibility(View.GONE);
        }

        // Posted only when hosted by the main tab activity and this page is visible and
        // initialised.
        if (getHostActivity() != null && getHostActivity() instanceof MainTabActivity && isVisibleAndInit()) {
            EventBus.c().f(new MvVideoItem(0, "", null, null));
        }
        refreshTagsForType(0);
        switch (videoInfo.sceneType) {
            case 1: {
                if (!TextUtils.isEmpty(resolveAuthorName(videoInfo))) {
                    countText.setText(resolveAuthorName(videoInfo));
                    titleView.setOnClickListener(this);
                }

                initBottomAction();
                break;
            }
            case 2: {
                refreshOnlineStatus();
                descView.setText(TimeDisplayUtils.formatElapsedTime(videoInfo.uploadtime));
                // Age shows only when positive. Any non-empty sex other than "F" gets the male
                // icon.
                commentCountText.setText(videoInfo.userAge > 0 ? String.valueOf(videoInfo.userAge) : "");
                commentCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(TextUtils.isEmpty(videoInfo.userSex) ? 0 : (videoInfo.userSex.equals("F") ? R.drawable.icon_woman_small : R.drawable.icon_man_small), 0, 0, 0);
                countView.setText(videoInfo.userCountry);
                countView.setVisibility(TextUtils.isEmpty(videoInfo.userCountry) ? View.GONE : View.VISIBLE);
                closeImageView.setVisibility(videoInfo.userPhotoAlbumNonempty ? View.VISIBLE : View.GONE);
                descView.setVisibility(View.VISIBLE);
                // The age/sex line is hidden only when both values are missing.
                commentCountText.setVisibility((videoInfo.userAge > 0 || !TextUtils.isEmpty(videoInfo.userSex)) ? View.VISIBLE : View.GONE);

                descLayoutParams.k = -1;
            }
            break;
            case 3:
            case 6: {
                ViewStub stub = coverView.findViewById(R.id.layout_guide_container_stub);
                // After the first inflate the stub is gone from the hierarchy, so findViewById
                // returns null and later binds reuse the views found here.
                emptyStub = stub;
                if (emptyStub != null) {
                    View view = emptyStub.inflate();
                    backgroundView = view.findViewById(R.id.layout_mv_guide_container);
                    backgroundView.setOnClickListener(this);
                    authorView = view.findViewById(R.id.txt_mv_guide_des);
                    playIconView = view.findViewById(R.id.img_mv_play_icon);
                }
                if (backgroundView != null) {
                    // With no MV detail the guide stays hidden and the case ends early.
                    if (videoInfo.mv_detail == null) {
                        backgroundView.setVisibility(View.GONE);
                        break;
                    }
                    backgroundView.setVisibility(View.VISIBLE);
                    if (videoInfo.mv_detail.isMvCutType()) {
                        playIconView.setImageResource(R.drawable.icon_mv_cut);
                        authorView.setText(getHostResources().getString(R.string.str_create_mv_cut));
                    } else {
                        playIconView.setImageResource(R.drawable.play_ico_mv);
                        authorView.setText(getHostResources().getString(R.string.str_create_mv_cover));
                    }
                }
                break;
            }
            case 4:
                refreshTagsForType(1);
                break;
            case 5:
                refreshTagsForType(2);
                break;
            default:
                break;
        }
    }

    private void refreshHashTags() {
        if (hashTags == null) {
            hashTags = new ArrayList<>();
        }

        // The same list instance is reused. It is cleared and refilled, never replaced, and then
        // handed to the adapter.
        hashTags.clear();
        if (videoInfo != null && videoInfo.hashTags != null) {
            hashTags.addAll(videoInfo.hashTags);
        }
        bannerView.replaceHashTags(hashTags);
    }

    private void handleDoubleTapLike(View view, MotionEvent motionEvent) {
        if (!NetworkUtils2.isNetworkAvailable(getHostContext())) {
            return;
        }

        if (MonkeyDetector.isUserMonkey()) {
            return;
        }

        if (videoInfo != null && videoInfo.isSecretVideo()) {
            return;
        }

        // Sliding window of tap times: drop the oldest, append now. It fires only when the oldest
        // kept tap is under 500 ms old, so with two slots, two taps within 500 ms trigger one
        // like. Taps rejected by the checks above are never recorded.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] > SystemClock.uptimeMillis() - 500) {
            MyImageView myImageView = new MyImageView(getHostContext());
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(360, 360);
            layoutParams.d = 0;
            layoutParams.h = 0;
            int l = (int) motionEvent.getX();
            // Centres the 360 px heart on the touch point. For example, a touch at x = 500 gives a
            // left margin of 320.
            layoutParams.leftMargin = l - 360 / 2;
            // The lastSeekIndex offset is added only for touches on the texture view, whose
            // coordinates are shifted by that amount from the root layout.
            if (lastSeekIndex > 0 && view == textureView) {
                int top = (int) motionEvent.getY() - 360 / 2;
                layoutParams.topMargin = top + lastSeekIndex;
            } else {
                int top = (int) motionEvent.getY() - 360 / 2;
                layoutParams.topMargin = top;
            }
            myImageView.setImageDrawable(getHostResources().getDrawable(R.drawable.heart));
            myImageView.setLayoutParams(layoutParams);
            rootLayout.addView(myImageView);

            AnimatorSet animatorSet = new AnimatorSet();
            // Timeline: 0–100 ms it pops from 2x to 0.9x and fades in, 150–200 ms it settles to
            // 1x, and from 400 ms it rises 600 px over 800 ms, fades out over 300 ms and grows to
            // 3x over 700 ms.
            animatorSet.play(CommonUtils.floatAnimator(myImageView, "scaleX", 2.0f, 0.9f, 100, 0))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleY", 2.0f, 0.9f, 100, 0))
                    .with(CommonUtils.shakeAnimator(myImageView, 0, 0, shakeOffsets[new Random().nextInt(4)]))
                    .with(CommonUtils.alphaAnimator(myImageView, 0, 1.0f, 100, 0))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleX", 0.9f, 1.0f, 50, 150))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleY", 0.9f, 1.0f, 50, 150))
                    .with(CommonUtils.translateYAnimator(myImageView, 0, -600.0f, 800, 400))
                    .with(CommonUtils.alphaAnimator(myImageView, 1f, 0, 300, 400))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleX", 1.0f, 3.0f, 700, 400))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleY", 1.0f, 3.0f, 700, 400));
            animatorSet.start();
            likeVideo();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The heart is removed 100 ms after the set ends. Errors while removing are
                    // ignored, so a view that is already detached does not crash.
                    playHandler.postDelayed(() -> removeStickerView(myImageView), 100);
                }

                private void removeStickerView(MyImageView myImageView) {
                    try {
                        rootLayout.removeViewInLayout(myImageView);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void hideGuideOnPage(int pagePosition) {
        if (position == pagePosition) {
            hideGuide();
        }
    }

    private void reportGuideQuality() {
        // Falls back to 2 when no quality type has been stored.
        int quality = AppPreferences.getInstance().getInt("key_guide_quality_type", 2);
        Event1Min guide = StatisticsManager.getInstance().createEventForType(100181);
        guide.item_type = quality + "";
        StatisticsManager.getInstance().sendOrQueue(guide, false);
    }

    private void setAdAwareText(TextView textView, String content) {
        if (videoInfo == null || textView == null) {
            return;
        }
        String adTag = videoInfo.adStreamInfo == null ? null : videoInfo.adStreamInfo.getAdTag();
        // Without an ad tag the content is set as plain text with no pill.
        if (TextUtils.isEmpty(adTag)) {
            textView.setText(content);
        } else {
            setTagSpanText(textView, content, adTag);
        }
    }

    private void refreshTagsForType(int i) {
        // The list is rebuilt from videoInfo on every call, so calling this again with 1 or 2
        // after 0 never duplicates the sticker or duet tag.
        refreshHashTags();
        int len = this.hashTags.size();
        if (i == 1) {
            AfPasterInfo pasterInfo1 = this.videoInfo.chartlet_detail;
            if (pasterInfo1 != null) {
                String pasterId = pasterInfo1.chartletId;
                String pasterName = pasterInfo1.name;
                String pasterUrl = pasterInfo1.chartletEntryUrl;
                int index = -1;
                int i4 = 0;
                while (true) {
                    if (i4 < len) {
                        // The first tag with the sticker's id wins, or the first already marked as
                        // a sticker tag (showType 1) even if its id differs.
                        if (TextUtils.equals(pasterId, this.hashTags.get(i4).getId()) || this.hashTags.get(i4).showType == 1) {
                            index = i4;
                            break;
                        }
                        i4++;
                    } else {
                        break;
                    }
                }
                if (index >= 0) {
                    this.hashTags.get(index).showType = 1;
                    // Moves the matched tag to the front. For example, [A, B(sticker)] becomes [B,
                    // A]. With no match, a new sticker tag is inserted at the head instead.
                    this.hashTags.add(0, this.hashTags.remove(index));
                } else {
                    this.hashTags.add(0, new HashTagInfo(pasterId, pasterName, 0, 1));
                }
            }
        } else if (i == 2) {
            // Iterates backwards so removals do not shift indexes still to be visited. Every
            // earlier duet tag is dropped, leaving exactly one duet entry at the head.
            for (int i5 = this.hashTags.size() - 1; i5 >= 0; i5--) {
                if (this.hashTags.get(i5).showType == 2) {
                    this.hashTags.remove(i5);
                }
            }
            this.hashTags.add(0, new HashTagInfo("", getDuetTitle(), 0, 2));
        }
        this.bannerView.replaceHashTags(this.hashTags);
        this.hashtagList.setVisibility(this.hashTags.isEmpty() ? View.GONE : View.VISIBLE);
        updateHashtagPadding();
    }
}
