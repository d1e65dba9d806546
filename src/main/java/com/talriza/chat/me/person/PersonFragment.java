/*
 * Shows a user's profile page: a collapsing header with avatar, name, id, age and sex, zodiac, bio
 * and counters; follow and message buttons; a horizontal strip of recommended users; a photo grid;
 * and a two-tab pager of the user's videos and likes. The real layout is a ViewStub inflated about
 * 5.1 s after onCreateView, and user updates that arrive earlier wait in pendingUserInfo until an
 * idle handler replays them. setUserInfo binds the views and asks PersonPresenter for data, and
 * results come back through the ProfileCallback methods (onListNumLoaded, onUserListLoaded,
 * onThumbnailLoaded, onMessage, onResult). Follow changes travel as MeChangeInfo over EventBus:
 * onMessage posts one, and onEventMainThread(MeChangeInfo) updates counts and buttons.
 * pendingFollowUser holds the target of the follow request in flight and is cleared on success or
 * error.
 */
package com.talriza.chat.me.person;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import app.base.page.BasePresenterFragment;
import com.talriza.chat.base.ui.BaseSwipeBackFragment.DelayLazyInitRunnable;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.eventbusmodel.RefreshPersonEvent;
import com.talriza.chat.im.ui.chat.IMChatUI;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.association.relation.UserRelationActivity;
import com.talriza.chat.me.edit.ProfileEditorActivity;
import com.talriza.chat.me.person.protocol.impl.PersonPresenter;
import com.talriza.chat.me.person.widget.PhotoGridView;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.net.response.PhotoThumbnaiResponse;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.ArrowRectangleView;
import com.talriza.chat.ui.customview.CircleImageView;
import com.talriza.chat.ui.customview.FixAppBarLayoutBehavior;
import com.talriza.chat.ui.customview.VideoTabLayout;
import app.ui.recycler.ItemClickListener;
import com.talriza.chat.utils.AppPreferences;
import app.util2.NetworkUtils2;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import com.blankj.utilcode.util.BarUtils;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.data.CacheManager;
import app.norvolin.ShareConfig;
import com.talriza.chat.base.account.AccountState;
import com.talriza.chat.config.CommonConfigManager;
import login.LoginLauncher;
import app.animation.AnimatorController;
import app.animation.AnimationCallback;
import app.video.list.TitledFragmentPagerAdapter;
import app.follow.ui.RecommendListAdapter;
import com.talriza.chat.me.person.chat.PersonChatSender;
import app.personlike.PersonLikeFragment;
import app.dialog5.AvatarDialog;
import app.dialog5.CongratulationDialog;
import callback3.ProfileCallback;
import app.person.myvideo.PersonMyVideoFragment;
import com.talriza.chat.me.login.login.im.ImLoginHelper;
import app.indexing.UserIndexTask;
import com.talriza.chat.ui.notification.NotificationHelper;
import app.dialog3.RoundedOutlineProvider;
import com.lannetro.im.user.ImMessageStore;
import de.greenrobot.event.EventBus;
import callback.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view and as the ProfileCallback of its own PersonPresenter, so presenter results
 * arrive as the interface methods further down; onClick handles every view that registers this
 * fragment with setOnClickListener(this).
 */
public class PersonFragment extends BasePresenterFragment<ProfileCallback, PersonPresenter> implements View.OnClickListener, ProfileCallback {
    private View messageLayout;
    private ImageView followingIcon;
    private TextView usernameText;
    private TextView idText;
    /**
     * Whether the viewer follows the shown user, as last stored by setFollowFlags; the collapsed
     * title keeps its follow animation hidden while this is true.
     */
    private boolean isFollowerState;
    /**
     * Passed as the second flag to updateFollowButtons; together with a follow it picks
     * ic_following over person_following. onCreate seeds it from the guest user's isFollower.
     */
    private boolean isFollowedFlag;
    /**
     * Set when a follow request is sent from the header or from the chat dialog, so the collapsed
     * title does not offer Follow again; onMessage and onResult reset it to isFollowerState.
     */
    private boolean followRequested;
    private ImageView messageButton;
    private ImageView recommendToggle;
    private ImageView recommendArrow;
    /**
     * The shown user; getCurrentUser swaps a null for a guest placeholder, so most code reads it
     * through that method.
     */
    private AfUserInfo userInfo;
    /**
     * True while the recommended-users strip replaces the detail block; bindUserInfo then keeps
     * the bio, age and zodiac hidden.
     */
    private boolean isRecommendShown = false;
    private TextView messageButtonText;
    private ProgressBar recommendLoading;
    private TextView ageSexText, noAgeText, ageSexSecondText;
    private TextView zodiacText;
    private TextView signatureText;
    /**
     * Created in initViews; every header counter is written through it, so nothing may bind counts
     * before initViews runs.
     */
    private ProfileStatsBinder statsBinder;

    /**
     * Null until the first app bar offset callback; onAppBarOffsetChanged only restyles the
     * toolbar when this value changes.
     */
    CollapsingToolbarLayoutState collapseState;
    private ViewPager contentViewPager;
    private PersonMyVideoFragment videoFragment;
    private PersonLikeFragment likeFragment;
    private TextView titleName;
    private ImageView coverImage;
    /**
     * Counters of the shown user; the videos and likes values also feed the two tab labels and the
     * child pages.
     */
    private AfListNumInfo listNumInfo = new AfListNumInfo();
    private ArrowRectangleView chatTipsView;
    private TextView followText;
    private TextView followingText;
    private View followLayout;
    private View followingLayout;
    private LottieAnimationView titleFollowAnim;
    private ImageView refreshLoading;
    private CircleImageView headerIcon;
    private ImageView honorFlag;
    private View titleView;
    private ImageView backButton;
    /**
     * The user whose follow or unfollow request is in flight; header unfollow clicks and title
     * follow clicks are ignored while it is set.
     */
    private AfUserInfo pendingFollowUser = null;
    private View recommendHeader;
    private RecyclerView recommendRecyclerView;
    private RecommendListAdapter recommendAdapter = null;
    /**
     * Time of the last refreshContent run, used to drop refreshes less than 1000 ms apart.
     */
    private long lastRefreshTime = 0L;
    /**
     * Set by bindUserInfo when the user is neither female nor male; with an empty age it hides the
     * age line.
     */
    boolean hasNoAgeSex = false;
    /**
     * Stops requestUserData from firing again; only resetPersonView clears it.
     */
    private boolean isRequesting;
    /**
     * Set when the viewer agreed to follow before chatting; the follow event handler then opens
     * the chat once.
     */
    private boolean pendingChatFollow = false;
    /**
     * Mirrors the last follow look chosen by updateFollowButtons and goes to PersonChatSender when
     * the user has no imId.
     */
    private boolean isFollowingFlag;
    /**
     * Set by the width animation callbacks; showFollowingAnim and showFollowButton do nothing
     * while it is true.
     */
    private boolean isAnimating = false;
    private View personInfoDetail;
    private View userDetailDivider;
    /**
     * Lightweight root returned by onCreateView; it holds the ViewStub that markLazyInitDone
     * inflates.
     */
    private View stubView;
    /**
     * Root of the inflated page; findViewCompat searches it.
     */
    private View inflatedView;
    /**
     * Saved state from onCreateView, kept for the delayed initViews call.
     */
    private Bundle savedBundle;
    /**
     * Latest user received before or during lazy init; markLazyInitDone applies it once the views
     * exist.
     */
    private AfUserInfo pendingUserInfo;
    private AppBarLayout appBarLayout;
    private PhotoGridView photoGridView;
    /**
     * Rebuilt for each new user and started and stopped with onStart and onStop.
     */
    private UserIndexTask appIndexHelper;
    /**
     * Inflated from its ViewStub the first time a blocked account is shown.
     */
    private View accountBlockMask;
    /**
     * Shared by both follow button width animations and released in onDestroy.
     */
    private AnimatorController followAnimator;

    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        /**
         * INTERNEDIATE covers every offset between fully expanded and fully collapsed.
         */
        INTERNEDIATE
    }

    /**
     * Returns a new PersonPresenter through createPresenter.
     */
    protected BasePresenter buildPresenter() {
        return createPresenter();
    }

    /**
     * Returns false and opens nothing for a null user or one with an empty id, such as the guest
     * placeholder. Otherwise the user goes to PersonActivity under "person_info", the key onCreate
     * reads from the arguments, and the call returns true.
     */
    public boolean startPersonActivity(AfUserInfo user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return false;
        }
        Intent intent = new Intent(getContext(), PersonActivity.class);
        intent.putExtra("person_info", user);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return true;
    }


    protected PersonPresenter createPresenter() {
        return new PersonPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        // Kept because initViews runs later from markLazyInitDone and still needs it.
        this.savedBundle = savedBundle;
        // Only the stub layout is inflated now, so the fragment appears without building the full
        // page.
        stubView = inflater.inflate(R.layout.me_activity_person_stub, null);
        // Schedules DelayLazyInitRunnable for this fragment 5100 ms later on the main looper.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(new DelayLazyInitRunnable(this), 5100L);
        return stubView;
    }

    @Override
    public void markLazyInitDone() {
        // Guards against a detached fragment and against inflating the stub twice.
        if (!isAdded() || isLazyInitDone()) {
            return;
        }
        // Marks init done before the inflate, so an AfUserInfo event that arrives from now on is
        // scheduled directly instead of being left pending.
        super.markLazyInitDone();
        // After this, findViewCompat searches the real page instead of falling back to getView().
        inflatedView = ((ViewStub) stubView.findViewById(R.id.me_activity_person_stub)).inflate();

        // 初始化页面
        initViews(inflatedView, savedBundle);

        // 刷新pendingUser
        if (pendingUserInfo != null) {
            // Applies the user when the main queue goes idle, after the inflation and layout work
            // has run; refreshPendingUser returns false, so the handler runs only once.
            Looper.myQueue().addIdleHandler(() -> refreshPendingUser());
        }
    }

    /**
     * Returns false so the MessageQueue drops this idle handler after one call.
     */
    private boolean refreshPendingUser() {
        setUserInfo(pendingUserInfo);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any user from an earlier instance; only the arguments or a later event may set
        // it.
        pendingUserInfo = null;
        CommonConfigManager.INSTANCE.fetchCommonConfig();
        Bundle bundle = getArguments();
        // A user passed under "person_info" is only parked here, because the views do not exist
        // until the lazy init runs.
        if (bundle != null && bundle.getSerializable("person_info") != null) {
            pendingUserInfo = (AfUserInfo) bundle.getSerializable("person_info");
        }
        // getCurrentUser creates the guest placeholder here, so userInfo is not null on the next
        // line.
        appIndexHelper = new UserIndexTask(getCurrentUser());
        // Reads isFollower from the guest placeholder.
        isFollowedFlag = userInfo.isFollower;
        // Delivers RefreshPersonEvent, MeChangeInfo and AfUserInfo events to the onEventMainThread
        // methods below.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the guest placeholder with reset counters; the default cover is set only when the
     * account is not restricted.
     */
    private void resetUserState() {
        if (!AccountState.isRestricted()) {
            coverImage.setImageResource(R.mipmap.person_default_header);
        }
        userInfo = createGuestUser();
        resetListNums();
        bindUserInfo();
    }

    /**
     * Sets the follower, following, received-likes and duet counters to -1 and videos and likes to
     * 0, then writes them to the header and the tabs.
     */
    private void resetListNums() {
        if (listNumInfo == null) {
            listNumInfo = new AfListNumInfo();
        }
        listNumInfo.follower = -1;
        listNumInfo.following = -1;
        listNumInfo.setReceiveLikes(-1L);
        listNumInfo.videos = 0;
        listNumInfo.likes = 0;
        listNumInfo.setReceiveDuets(-1);
        applyListNums(listNumInfo);
    }

    /**
     * Writes the counts to the header and both tab labels, then gives both child pages the current
     * id; it needs initPager to have created the child fragments.
     */
    private void applyListNums(AfListNumInfo numInfo) {
        statsBinder.bindListNumInfo(numInfo);
        // 更新列表数量信息
        refreshLikesCount();
        refreshVideosCount();

        // 刷新各子页面数据
        if (getCurrentUser() == null) {
            return;
        }
        videoFragment.setUserId(getCurrentUser().getUserId());
        likeFragment.setUserId(getCurrentUser().getUserId());
    }

    /**
     * Placeholder user: name and bio come from string resources, the id and lannetro_id are "-",
     * and the avatar and userid are empty, so startPersonActivity refuses it.
     */
    private AfUserInfo createGuestUser() {
        AfUserInfo user = new AfUserInfo();
        user.setName(getString(R.string.please_login));
        user.setId("-");
        user.lannetro_id = "-";
        user.setAvatarUrl("");
        user.setUser_bio(getString(R.string.me_login_welcome_to_lannetro) + "~");
        user.setEdit_status(1);
        user.setUserid("");
        user.setUserType(0);
        return user;
    }

    /**
     * Returns the page to a neutral state: expanded app bar without animation, first tab, hidden
     * title follow, closed and emptied recommendations, guest user, cleared child pages, and
     * requestUserData allowed again.
     */
    public void resetPersonView() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        }
        if (contentViewPager != null && contentViewPager.getCurrentItem() != 0) {
            contentViewPager.setCurrentItem(0, false);
        }
        if (titleFollowAnim != null) {
            titleFollowAnim.setVisibility(View.GONE);
        }
        if (recommendHeader != null) {
            toggleRecommend(false);
            if (recommendAdapter != null) {
                // With an empty adapter, the next toggle click loads a fresh list for the new user
                // instead of showing the old one.
                recommendAdapter.setData(new ArrayList<>(), false);
            }
        }
        // Replaces userInfo with the guest placeholder; setUserInfo overwrites it right after.
        resetUserState();
        if (videoFragment != null) {
            // 更新fragment的user_id
            videoFragment.setUserId("");
            videoFragment.resetPageState();
        }
        if (likeFragment != null) {
            likeFragment.setUserId("");
            likeFragment.resetPageState();
        }
        // Lets the next requestUserData call reach the presenter.
        isRequesting = false;
        resetPageState();
    }

    /**
     * Returns early when both users have the same non-null getUserId(). For example, showing "42"
     * and receiving "42" changes nothing, while receiving "7" clears the page, stores the new
     * user, rebinds and loads.
     */
    public void setUserInfo(AfUserInfo user) {
        if (user != null && userInfo != null && userInfo.getUserId() != null &&
                user.getUserId() != null && userInfo.getUserId().equals(user.getUserId())) {
            return;
        }
        // Resets only when the userid fields differ; the first show after the guest placeholder
        // also resets, because the guest's userid is empty.
        if (getCurrentUser() != null
                && user != null
                && !TextUtils.equals(getCurrentUser().userid, user.userid)) {
            resetPersonView();
        }
        userInfo = user;
        // Each user gets its own index task, which onListNumLoaded later runs.
        appIndexHelper = new UserIndexTask(getCurrentUser());
        refreshFollowState();
        // A hidden page loads nothing here; trackPageView calls requestUserData once the page is
        // shown.
        if (isPageVisible()) {
            requestUserData();
        }
    }

    @Override
    protected void trackPageView() {
        // Reports the page view with the current tab as host, then restyles the status bar for the
        // visibility state.
        super.reportPageViewIfActive(buildPageParams());
        if (isPageVisible()) {
            // After the first call this does nothing until resetPersonView clears isRequesting.
            requestUserData();
            showChatTips();
            // A page shown while collapsed needs the white status bar that onAppBarOffsetChanged
            // set earlier, because the hidden branch below turned it transparent.
            if (collapseState == CollapsingToolbarLayoutState.COLLAPSED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && getActivity() != null) {
                getActivity().getWindow()
                        .setStatusBarColor(getResources().getColor(R.color.white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && getActivity() != null) {
                getActivity().getWindow()
                        .setStatusBarColor(getResources().getColor(R.color.transparent));

            }
        }
    }

    /**
     * The page id is the code and the current tab sets the host; a null pager counts as tab 0, so
     * the host is "videos".
     */
    private PvLogParams buildPageParams() {
        PvLogParams params = new PvLogParams();
        params.code = getPageId();
        int currentItem = contentViewPager == null ? 0 : contentViewPager.getCurrentItem();
        switch (currentItem) {
            case 0:
                params.host = "videos";
                break;
            case 1:
                params.host = "likes";
                break;
            case 2:
                params.host = "album";
                break;
            default:
                break;
        }
        return params;
    }

    private void reportPageChange() {
        // Runs on every pager page change, so each tab switch is reported as its own page view.
        reportPageView(buildPageParams());
    }

    /**
     * Sends one detail request per user and gives the video page the current id.
     */
    public void requestUserData() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        requestUserDetail(getCurrentUser());

        if (videoFragment != null) {
            videoFragment.setUserId(getCurrentUser().getUserId());
        }
    }

    /**
     * Creates the guest placeholder on demand, so callers never receive null.
     */
    private AfUserInfo getCurrentUser() {
        if (userInfo == null) {
            userInfo = createGuestUser();
        }
        return userInfo;
    }

    /**
     * Looks up and wires every header view, creates statsBinder, hooks the app bar callbacks and
     * ends in initAgeSexViews, which builds the pager. Everything that binds counts or tab texts
     * depends on this having run.
     */
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView followingNum = (TextView) view.findViewById(R.id.txt_following_num);
        TextView followerNum = (TextView) view.findViewById(R.id.txt_follower_num);
        TextView receiveLikesNum = (TextView) view.findViewById(R.id.txt_receive_likes_num);
        TextView duetsNum = (TextView) view.findViewById(R.id.txt_duet_num);
        chatTipsView = view.findViewById(R.id.tv_message_tips);
        chatTipsView.setText(R.string.send_message_tips);
        statsBinder = new ProfileStatsBinder(getContext(), receiveLikesNum, followingNum, followerNum,
                duetsNum);

        personInfoDetail = view.findViewById(R.id.person_info_detail);
        userDetailDivider = view.findViewById(R.id.user_detail_divider);

        recommendToggle = (ImageView) view.findViewById(R.id.btn_recommend_toggle);
        recommendToggle.setVisibility(View.VISIBLE);
        recommendToggle.setOnClickListener(this);
        // findViewCompat works here because markLazyInitDone set inflatedView before calling
        // initViews.
        recommendArrow = (ImageView) findViewCompat(R.id.btn_recommend_arr);
        recommendArrow.setVisibility(View.VISIBLE);

        messageButton = (ImageView) view.findViewById(R.id.btn_message);
        messageButtonText = (TextView) view.findViewById(R.id.btn_message1);
        messageButton.setVisibility(View.VISIBLE);
        messageLayout = view.findViewById(R.id.fl_message);
        photoGridView = view.findViewById(R.id.photo_grid);

        followingIcon = view.findViewById(R.id.iv_following);
        messageLayout.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.actionbar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        coverImage = (ImageView) view.findViewById(R.id.user_info_cover_image);
        receiveLikesNum.setOnClickListener(this);
        followingNum.setOnClickListener(this);
        followerNum.setOnClickListener(this);
        duetsNum.setOnClickListener(this);
        followText = (TextView) view.findViewById(R.id.btn_person_body_follow);
        followingText = (TextView) view.findViewById(R.id.btn_person_body_following);
        followLayout = view.findViewById(R.id.fl_follow);
        followingLayout = view.findViewById(R.id.fl_following);
        followLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        headerIcon = (CircleImageView) view.findViewById(R.id.person_header_icon);
        headerIcon.setOnClickListener(this);
        headerIcon.setBorderColor(ContextCompat.getColor(getContext(), R.color.color_0D000000));
        headerIcon.setBorderWidth(CommonUtils.dpToPx(getContext(), 1));
        View headBatch = findViewCompat(R.id.head_back);
        // Clips head_back to a 40 dp rounded outline; outlines need API 21, so older devices show
        // it unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int radius = CommonUtils.dpToPx(getContext(), 40);
            headBatch.setOutlineProvider(new RoundedOutlineProvider(radius));
            headBatch.setClipToOutline(true);
        }
        honorFlag = (ImageView) view.findViewById(R.id.honor_flag);
        usernameText = (TextView) view.findViewById(R.id.text_username);
        idText = (TextView) view.findViewById(R.id.text_id);
        titleView = view.findViewById(R.id.tv_title);
        titleName = (TextView) view.findViewById(R.id.tv_name);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.user_info_toolbar_layout);
        collapsingToolbarLayout.setContentScrimColor(Color.parseColor("#1a1d2f"));
        // An expanded title color of 0 is fully transparent, so the layout's title shows only as
        // it collapses.
        collapsingToolbarLayout.setExpandedTitleColor(0);
        refreshLoading = (ImageView) view.findViewById(R.id.person_refresh_loading);
        recommendHeader = findViewCompat(R.id.person_recommend_header);
        recommendRecyclerView = (RecyclerView) findViewCompat(R.id.person_recommend_friends);
        recommendLoading = (ProgressBar) view.findViewById(R.id.person_loading_bar);
        recommendLoading.setVisibility(View.GONE);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        // The custom behavior reports a slide alpha and an expanded flag, which handleOffsetAlpha
        // turns into pull-to-refresh.
        FixAppBarLayoutBehavior behavior = (FixAppBarLayoutBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.setToolbarSlideListener((alpha, expanded) -> handleOffsetAlpha(alpha, expanded));
        }
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> onAppBarOffsetChanged(appBarLayout1, verticalOffset));
        final View persontoolbar = view.findViewById(R.id.person_toolbar);
        // Runs once after the first layout pass and pushes the toolbar down by the status bar
        // height, so it sits below the status bar.
        persontoolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the margin change, which triggers another layout, does not call
                // this again.
                persontoolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int topMargin = BarUtils.getStatusBarHeight();
                CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) persontoolbar.getLayoutParams();
                lp.setMargins(0, topMargin, 0, 0);
                persontoolbar.setLayoutParams(lp);
            }
        });
        initAgeSexViews();
    }

    /**
     * Pull-to-refresh: without the expanded flag, an alpha above 0.5 shows the spinner; with it,
     * an alpha below 0.1 hides the spinner and, only if it was visible, reloads. For example, a
     * drag at 0.7 shows it, and settling back to 0.05 hides it and calls refreshContent.
     */
    private void handleOffsetAlpha(float alpha, boolean expanded) {
        if (expanded) {
            if (alpha < 0.1) {
                if (hideRefreshLoading()) {
                    refreshContent();
                }
            }
        } else {
            if (alpha > 0.5) {
                showRefreshLoading();
            }
        }
        // The back button shows only while the expanded flag is set and turns INVISIBLE otherwise,
        // keeping its space.
        if (expanded) {
            if (backButton.getVisibility() != View.VISIBLE) {
                backButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (backButton.getVisibility() == View.VISIBLE) {
                backButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sorts the offset into three states. With a scroll range of 300, offset 0 is expanded, -300
     * or beyond is collapsed, and -150 is in between. Each branch acts only when the state
     * changes.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (collapseState != CollapsingToolbarLayoutState.EXPANDED) {
                collapseState = CollapsingToolbarLayoutState.EXPANDED;
                // Expanded uses a transparent toolbar and status bar, the light back icon and no
                // title name, and it stops any refresh spinner.
                int color = getResources().getColor(R.color.transparent);
                titleView.setBackgroundColor(color);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().getWindow().setStatusBarColor(color);
                }
                backButton.setImageResource(R.drawable.btn_back_new);
                titleName.setVisibility(View.INVISIBLE);
                hideRefreshLoading();
            }

        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (collapseState != CollapsingToolbarLayoutState.COLLAPSED) {
                // Collapsed switches the toolbar and status bar to white with the dark back icon
                // and the name.
                int color = ContextCompat.getColor(getContext(), R.color.white);

                titleView.setBackgroundColor(color);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().getWindow().setStatusBarColor(color);
                }

                backButton.setImageResource(R.mipmap.ic_back);
                titleName.setVisibility(View.VISIBLE);

                // The title offers Follow only on another user's page that the viewer neither
                // follows nor has just sent a request for.
                if (AppPreferences.isSelf(getCurrentUser())
                        || isFollowerState
                        || followRequested) {
                    setFollowTitleVisibility(View.INVISIBLE);
                } else {
                    setFollowTitleVisibility(View.VISIBLE);
                }

                collapseState = CollapsingToolbarLayoutState.COLLAPSED;
            }
        } else {
            if (collapseState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                // Only leaving the collapsed state restores the transparent styling; moving from
                // expanded into between needs no change.
                if (collapseState == CollapsingToolbarLayoutState.COLLAPSED) {
                    int color = ContextCompat.getColor(getContext(), R.color.transparent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().getWindow().setStatusBarColor(color);
                    }
                    titleView.setBackgroundColor(color);

                    backButton.setImageResource(R.drawable.btn_back_new);
                    titleName.setVisibility(View.INVISIBLE);
                    setFollowTitleVisibility(View.INVISIBLE);
                }
                collapseState = CollapsingToolbarLayoutState.INTERNEDIATE;
            }
        }
    }

    /**
     * The Lottie title button is inflated from its stub only when it must become visible, so
     * hiding it before then does nothing.
     */
    private void setFollowTitleVisibility(int visibility) {
        if (visibility == View.VISIBLE && titleFollowAnim == null) {
            ViewStub followStub = (ViewStub) findViewCompat(R.id.btn_person_title_follow_stub);
            // Logs and returns when the stub cannot be found; no view changes.
            if (followStub == null) {
                LogUtils.error("PersonFragment", "can not find ViewStub btn_person_title_follow_stub");
                return;
            }
            followStub.inflate();
            LottieAnimationView titleFollow = (LottieAnimationView) findViewCompat(R.id.btn_person_title_follow);
            titleFollowAnim = titleFollow;
            titleFollow.setOnClickListener(this);
            // After each playback, the end listener rewinds the animation to frame 0 and hides the
            // button.
            titleFollow.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    titleFollow.setProgress(0f);
                    titleFollow.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        if (titleFollowAnim != null) {
            titleFollowAnim.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the EventBus subscription made in onCreate(Bundle).
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Clears the honor flag's image and its Glide request.
        if (honorFlag != null) {
            honorFlag.setImageDrawable(null);
            GlideUtil.clear(honorFlag);
        }
        if (titleFollowAnim != null) {
            // Drops the Lottie drawable and the reference; a later VISIBLE request would look for
            // the stub again.
            titleFollowAnim.setImageDrawable(null);
            titleFollowAnim = null;
        }
        if (followAnimator != null) {
            followAnimator.release();
        }
    }

    /**
     * Builds the two-tab pager of videos and likes. Child fragments that already exist in the
     * child FragmentManager, as after a recreation, are reused instead of being added a second
     * time.
     */
    private void initPager() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.my_video));
        ArrayList<Fragment> fragments = new ArrayList<>();
        List<Fragment> currentFragments = getChildFragmentManager().getFragments();
        for (Fragment f : currentFragments) {
            if (f instanceof PersonMyVideoFragment) {
                videoFragment = (PersonMyVideoFragment) f;
            }
            if (f instanceof PersonLikeFragment) {
                likeFragment = (PersonLikeFragment) f;
            }
        }
        if (videoFragment == null) {
            videoFragment = new PersonMyVideoFragment();
        }
        fragments.add(videoFragment);
        titles.add(getString(R.string.like));
        if (likeFragment == null) {
            likeFragment = new PersonLikeFragment();
        }
        fragments.add(likeFragment);

        // Titles and fragments are added in the same order, so index 0 is videos and index 1 is
        // likes everywhere else in the class.
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getChildFragmentManager(), fragments, false);
        adapter.setTitles(titles);

        contentViewPager = (ViewPager) findViewCompat(R.id.personal_viewpager);
        // With two pages, a limit of 1 keeps both pages alive while either is shown.
        contentViewPager.setOffscreenPageLimit(1);
        contentViewPager.setAdapter(adapter);
        contentViewPager.setPadding(0, 0, 0, 0);
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                reportPageChange();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        categoryTabLayout = (VideoTabLayout) findViewCompat(R.id.person_video_category);
        categoryTabLayout.addTab(R.drawable.person_work_selector);
        categoryTabLayout.addTab(R.drawable.person_like_selector);
        categoryTabLayout.setupWithViewPager(contentViewPager, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                contentViewPager.setCurrentItem(tab.getPosition());
                categoryTabLayout.setTabState(tab, true);
                // The likes page loads only when its tab is first opened and reports needsLoad.
                if ((tab.getPosition() == 1) && (getCurrentUser() != null) && (likeFragment.needsLoad())) {
                    likeFragment.setUserId(getCurrentUser().getUserId());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                categoryTabLayout.setTabState(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.debug("PersonFragment", "reselected.");
            }
        });
        // Starts on the videos tab and marks its tab as selected.
        contentViewPager.setCurrentItem(0);
        categoryTabLayout.setDefaultSelect(0, true);
    }

    /**
     * Assigned in initPager; setCountText writes into it, so counts cannot be shown before the
     * pager exists.
     */
    private VideoTabLayout categoryTabLayout;

    /**
     * Binds the age, zodiac and bio views, then builds the pager as the last step of initViews.
     */
    private void initAgeSexViews() {
        ageSexText = (TextView) findViewCompat(R.id.tv_age_sex);
        ageSexSecondText = (TextView) findViewCompat(R.id.tv_age_sex1);

        zodiacText = (TextView) findViewCompat(R.id.tv_zodiac);
        signatureText = (TextView) findViewCompat(R.id.user_signature);
        noAgeText = (TextView) findViewCompat(R.id.tv_show_none_age);
        initPager();
    }

    /**
     * Binds the text fields, gender and VIP marks, avatar and counts from getCurrentUser. While
     * recommendations are open, the bio and age lines stay hidden.
     */
    private void bindUserInfo() {
        String age = getCurrentUser().getAge();
        String constellation = getCurrentUser().getConstellation();
        if (!TextUtils.isEmpty(getCurrentUser().getUser_bio()) && !isRecommendShown) {
            signatureText.setVisibility(View.VISIBLE);
            signatureText.setText(getCurrentUser().getUser_bio());
        } else {
            signatureText.setVisibility(View.GONE);
        }

        // ic stays 0, meaning no drawable, when the user is neither female nor male.
        int ic  = 0;
        hasNoAgeSex = false;
        if (getCurrentUser().isFemale()) {
            ic = R.drawable.ic_female_color;
        } else if (getCurrentUser().isMale()) {
            ic = R.drawable.ic_male_color;
        } else {
            hasNoAgeSex = true;
        }
        if (getCurrentUser().isVIP()) {
            honorFlag.setImageResource(R.drawable.ic_v);
            honorFlag.setVisibility(View.VISIBLE);
        } else {
            honorFlag.setVisibility(View.GONE);
        }
        ageSexText.setCompoundDrawablesWithIntrinsicBounds(ic, 0, 0, 0);
        // Falls back to the plain id when lannetro_id is empty.
        if (TextUtils.isEmpty(getCurrentUser().lannetro_id)) {
            idText.setText(getString(R.string.me_id, getCurrentUser().getId()));
        } else {
            idText.setText(getString(R.string.me_id, getCurrentUser().lannetro_id));
        }

        // For example, an empty age on a female user still shows the line with only the female
        // icon, while an empty age with no known gender hides it below.
        if (TextUtils.isEmpty(age)) {
            ageSexText.setVisibility(View.VISIBLE);
        } else {
            if (!isRecommendShown) {
                ageSexText.setVisibility(View.VISIBLE);
            }
            ageSexText.setText(age);
        }
        // With neither age nor gender, the age line is hidden and the second line shrinks to 1 dp;
        // otherwise the second line gets 16 dp unless recommendations are open.
        if (TextUtils.isEmpty(age) && hasNoAgeSex) {
            ageSexText.setVisibility(View.GONE);
            setAgeTextHeight(false);
            noAgeText.setVisibility(View.GONE);
        } else {
            setAgeTextHeight(true);
            if (!isRecommendShown) {
                ageSexText.setVisibility(View.VISIBLE);
            } else {
                setAgeTextHeight(false);
            }
            ageSexText.setText(age);
            noAgeText.setVisibility(View.GONE);
            ageSexText.setCompoundDrawablesWithIntrinsicBounds(ic, 0, 0, 0);
        }
        if (TextUtils.isEmpty(constellation) == false) {
            if (!isRecommendShown) {
                zodiacText.setVisibility(View.VISIBLE);
            }
            zodiacText.setVisibility(View.GONE);
            zodiacText.setText(constellation);
            zodiacText.setCompoundDrawablesWithIntrinsicBounds(
                    getCurrentUser().getConstellationIcon(), 0, 0, 0);
        } else {
            zodiacText.setVisibility(View.GONE);
        }
        usernameText.setText(getCurrentUser().getName());
        titleName.setText(getCurrentUser().getName());
        // Falls back to the small avatar URL when the full avatar URL is empty.
        if (!TextUtils.isEmpty(getCurrentUser().getAvatarUrl())) {
            GlideUtil.loadAvatar(headerIcon, getCurrentUser().getAvatarUrl());
        } else {
            GlideUtil.loadAvatar(headerIcon, getCurrentUser().getSmallAvatarUrl());
        }
        // Restricted accounts keep the counters from the last bind.
        if (!AccountState.isRestricted()) {
            statsBinder.bindListNumInfo(listNumInfo);
        }
    }

    /**
     * With an empty background URL, person_default_header is passed as the placeholder; with a
     * URL, placeholder resource 0 is passed, meaning none.
     */
    private void loadBackground() {
        if (TextUtils.isEmpty(getCurrentUser().getMePageBackground())) {
            GlideUtil.load(coverImage, getCurrentUser().getMePageBackground(), R.mipmap.person_default_header);
        } else {
            GlideUtil.load(coverImage, getCurrentUser().getMePageBackground(), 0);
        }
    }

    private void setAgeTextHeight(boolean flag) {
        ConstraintLayout.LayoutParams el = (ConstraintLayout.LayoutParams) ageSexSecondText.getLayoutParams();
        el.height = CommonUtils.dpToPx(getContext(), flag ? 16 : 1);
        ageSexSecondText.setLayoutParams(el);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Clicks that the page lifecycle reports as too fast are dropped before any dispatch.
        if (pageLifecycle.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.person_header_icon) {
            // The avatar dialog needs both a URL and a loaded drawable, whose bitmap goes to the
            // dialog along with the URL.
            if (getCurrentUser() != null
                    && !TextUtils.isEmpty(getCurrentUser().getAvatarUrl())
                    && headerIcon.getDrawable() != null) {
                String imageUrl = getCurrentUser().getAvatarUrl();
                AvatarDialog.show(getHostFragmentManager(), imageUrl, CommonUtils
                        .drawableToBitmap(headerIcon.getDrawable()));
            }
        } else if (id == R.id.actionbar_back) {
            navigateBack();
        } else if (id == R.id.txt_following_num) {
            if (getCurrentUser() != null) {
                Context ct = getActivity();
                // Uses the activity as context when attached and falls back to getContext()
                // otherwise.
                UserRelationActivity.startFollowing(ct == null ? getContext() : ct, getCurrentUser().getUserId());
            }
        } else if (id == R.id.txt_follower_num) {
            if (getCurrentUser() != null) {
                Context ct = getActivity();
                UserRelationActivity.startFollowers(ct == null ? getContext() : ct, getCurrentUser().getUserId());
            }
        } else if (id == R.id.txt_duet_num) {
            if (getCurrentUser() != null) {
                Context ct = getActivity();
                UserRelationActivity.startFriends(ct == null ? getContext() : ct, getCurrentUser().getUserId());
            }
        } else if (id == R.id.fl_follow) {
            // A logged-out viewer is sent to login, or gets an offline toast, and nothing else
            // happens.
            if (!checkLoginAction("page_person_follow")) {
                return;
            }
            // The button state is read from the UI: a hidden following icon means the Follow look
            // is showing, so this path sends a follow request.
            if (!isFollowingState()) {
                StatsReporter.reportEvent(100068, "5");
                if (NetworkUtils2.isNetworkAvailable(getContext())) {
                    pendingFollowUser = getCurrentUser();
                    followRequested = true;
                    // Shows the following look with the width animation, then asks the presenter
                    // to follow; false is the flag used on follow paths, true on unfollow.
                    if (!getCurrentUser().isFollow()) {
                        showFollowingAnim(true);
                        ((PersonPresenter) presenter).setFollowState(getCurrentUser(), false);
                    } else {
                        showFollowButton(false);
                    }
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
            } else {
                // Ignores the click while another follow request is in flight.
                if (getCurrentUser() == null || pendingFollowUser != null) {
                    return;
                }
                // Unfollowing asks for confirmation first; if the user is not followed yet, only
                // the following look is shown.
                if (getCurrentUser().isFollow()) {
                    final Activity ac = getActivity();
                    if (ac != null && !ac.isFinishing()) {
                        final ConfirmDialog dialog = new ConfirmDialog(ac);
                        dialog.showWithResId(ac, 0, R.string.unfollow_notice, R.string.no, R.string.ok,
                                ShareConfig.UNFOLLOW_CONFIRM, new ConfirmDialog.ConfirmCallback() {
                                    @Override
                                    public void onLeft() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRight() {
                                        if (NetworkUtils2.isNetworkAvailable(getContext())) {
                                            pendingFollowUser = getCurrentUser();
                                            // Switches back to the Follow look with animation
                                            // before the unfollow request, whose result arrives in
                                            // onMessage or onResult.
                                            showFollowButton(true);
                                            ((PersonPresenter) presenter).setFollowState(getCurrentUser(), true);
                                        } else {
                                            showToastRes(R.string.base_network_unavailable);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    showFollowingAnim(false);
                }
            }
        } else if (id == R.id.fl_following) {
            // On the viewer's own page this layout is the Edit button and opens the profile
            // editor; on other pages the click does nothing.
            if (AppPreferences.isSelf(userInfo)) {
                ProfileEditorActivity.launch(getContext());
            }
        } else if (id == R.id.btn_person_title_follow) {
            StatsReporter.reportEvent(100068, "5");
            // The stat is sent before the login check, so logged-out clicks are counted too.
            if (checkLoginAction("page_person_follow")
                    && getCurrentUser() != null
                    && pendingFollowUser == null
                    && !getCurrentUser().isFollow()) {
                pendingFollowUser = getCurrentUser();
                playFollowAnim(titleFollowAnim);
                // Updates the buttons before the request completes; onResult restores them from
                // the stored flags if it fails.
                updateFollowButtons(true, isFollowedFlag);
                ((PersonPresenter) presenter).setFollowState(getCurrentUser(), false);
            }
        } else if (id == R.id.btn_recommend_toggle) {
            // Open strip: close it. Closed with nothing loaded: load with a spinner, and
            // onUserListLoaded opens it. Closed with cached data: reopen it.
            if (isRecommendShown) {
                StatsReporter.reportEvent(100109, "1");
                toggleRecommend(false);
            } else if (recommendAdapter == null
                    || recommendAdapter.isEmpty()) {
                StatsReporter.reportEvent(100109, "0");
                if (NetworkUtils2.isNetworkAvailable(getContext())) {
                    showRecommendLoading();
                    ((PersonPresenter) presenter).loadFriendList(getCurrentUser().getUserId());
                } else {
                    showToastRes(R.string.base_network_unavailable);
                }
            } else {
                toggleRecommend(true);
            }
        } else if (id == R.id.txt_receive_likes_num) {
            StatsReporter.reportClick(100108);
            if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                showToastRes(R.string.base_network_unavailable);
                return;
            }
            // On success the total is stored and shown in the congratulation dialog; on error the
            // dialog shows the last stored total.
            ApiCallback<Long> callback = new ApiCallback<Long>() {
                @Override
                public void onSuccess(Long object) {
                    updateReceiveLikes(object, true);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    super.onError(code, errorMsg);
                    if (listNumInfo != null) {
                        updateReceiveLikes(listNumInfo.getReceiveLikes(), false);
                    }
                }
            };
            ((PersonPresenter) presenter).loadTotalLikes(getCurrentUser().getUserId(), callback);
        } else if (id == R.id.fl_message) {
            hideChatTips();
            if (checkLoginAction("page_person_chat")) {
                // Without an IM id there is nothing to open.
                if (TextUtils.isEmpty(userInfo.imId)) {
                    return;
                }
                // With no follow in either direction and no stored messages between the two IM
                // ids, the viewer must agree to follow first; otherwise the chat opens at once.
                if (!userInfo.isFollow()
                        && !userInfo.isFollower
                        && ImMessageStore.INSTANCE.getMessageCount(userInfo.imId, CacheManager.getInstance().getUserInfo().imId) < 1) {
                    final ConfirmDialog dialog = new ConfirmDialog(getContext());
                    dialog.showWithResId(getContext(), 0, R.string.person_into_chat_follow, R.string.no,
                            R.string.ok, ShareConfig.CONFIRM_STYLE, new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onLeft() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRight() {
                                    if (NetworkUtils2.isNetworkAvailable(getContext())) {
                                        // Follows first; the chat opens from the MeChangeInfo
                                        // handler once the follow event arrives, and only if the
                                        // page is still visible then.
                                        pendingFollowUser = userInfo;
                                        if (!userInfo.isFollow()) {
                                            showFollowingAnim(false);
                                            followRequested = true;
                                            StatsReporter.reportEvent(100068, "19");
                                            ((PersonPresenter) presenter).setFollowState(userInfo, false);
                                        } else {
                                            showFollowButton(false);
                                        }
                                        // 关注后打开聊天
                                        if (isPageVisible()) {
                                            pendingChatFollow = true;
                                        }
                                    } else {
                                        showToastRes(R.string.base_network_unavailable);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    openChat();
                }
            }
        }
    }

    /**
     * With an IM id, opens the chat screen and tells the shared notification helper that this chat
     * is open; without one, PersonChatSender starts the chat, given isFollowingFlag.
     */
    private void openChat() {
        if (userInfo.imId != null) {
            IMChatUI.Companion.start(this, userInfo.imId, userInfo.name, userInfo.getAvatarUrl(), userInfo.userid);
            ImLoginHelper.notificationHelper = NotificationHelper.getInstance(getActivity().getApplicationContext());
            ImLoginHelper.notificationHelper.onChatOpened(userInfo.imId);
        } else {
            PersonChatSender.INSTANCE.startChat(isFollowingFlag, userInfo.getUserId(), this);
        }
    }

    /**
     * Acts only inside MainTabActivity; in any other host the back button does nothing.
     */
    private void navigateBack() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).onBackPressedSupport();
        }
    }

    /**
     * Returns true only for a logged-in viewer. Otherwise it shows an offline toast or starts
     * login tagged with pageId, and returns false either way.
     */
    private boolean checkLoginAction(String pageId) {
        if (isLoggedIn()) {
            return true;
        }
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            showToastRes(R.string.base_network_unavailable);
            return false;
        }
        try {
            Context ac = getActivity();
            LoginLauncher.startLikeLogin(ac == null ? getContext() : ac, pageId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A valid count is stored and written to the header; the dialog appears in both cases while
     * the fragment is attached. For example, a loaded 1200 is stored and the dialog shows 1200.
     */
    private void updateReceiveLikes(long receiveLikes, boolean countIsValid) {
        if (countIsValid) {
            listNumInfo.setReceiveLikes(receiveLikes);
            statsBinder.bindLikeCount(receiveLikes);
        }
        if (getCurrentUser() != null && isAdded()) {
            CongratulationDialog.show(getHostFragmentManager(), getCurrentUser().getName(), receiveLikes);
        }
    }

    private FragmentManager getHostFragmentManager() {
        // Uses the child manager, so the avatar and congratulation dialogs belong to this
        // fragment.
        return getChildFragmentManager();
    }

    /**
     * The chat tip appears once per install because of a preference flag, and hides after 60 s or
     * on a message click. On the viewer's own page it returns before setting the flag, so the tip
     * can still appear later on another page.
     */
    private void showChatTips() {
        if (!AppPreferences.getInstance().getBoolean("person_chat_tips_shown", false)) {
            // 如果登录了，且当前查看的是自己的信息，不显示提示
            if (isLoggedIn() && AppPreferences.isSelf(userInfo)) {
                return;
            }
            chatTipsView.setVisibility(View.VISIBLE);
            AppPreferences.getInstance().putBoolean("person_chat_tips_shown", true);
            // 消息提示1分钟后隐藏
            chatTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideChatTips();
                }
            }, 60000L);
        } else {
            hideChatTips();
        }
    }

    private void hideChatTips() {
        if (chatTipsView != null && chatTipsView.getVisibility() == View.VISIBLE) {
            chatTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the detail block and the recommendation strip, collapses the second age line while the
     * strip is open, and turns the arrow. Does nothing if either strip view is missing.
     */
    private void toggleRecommend(boolean visible) {
        if (recommendRecyclerView == null || recommendHeader == null) {
            return;
        }
        isRecommendShown = visible;
        setAgeTextHeight(!visible);
        recommendRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        recommendHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
        personInfoDetail.setVisibility(visible ? View.GONE : View.VISIBLE);
        userDetailDivider.setVisibility(visible ? View.GONE : View.VISIBLE);
        ageSexText.setVisibility(visible ? View.GONE : View.VISIBLE);
        signatureText.setVisibility(visible ? View.GONE : View.VISIBLE);
        // Opening or closing must not show an empty bio or an empty age line.
        if (TextUtils.isEmpty(userInfo.getUser_bio())) {
            signatureText.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(getCurrentUser().getAge()) && hasNoAgeSex) {
            ageSexText.setVisibility(View.GONE);
        }
        // Turns the arrow only when it is not already at its target: opening from 0 goes 0 to 180,
        // and closing goes back to 0.
        if (visible && recommendArrow.getRotation() != 180f
                || !visible && recommendArrow.getRotation() != 0f) {
            animateArrow(visible ? 0 : 180, visible ? 180 : 0);
        }
    }

    private void animateArrow(int startDegree, int endDegree) {
        // Animates the view's rotation property over 400 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(recommendArrow, "rotation", startDegree, endDegree);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Inflates the mask once, then shows it over the page. The mask swallows clicks, and its
     * toolbar's navigation button goes back.
     */
    private void showAccountBlockMask() {
        if (accountBlockMask == null) {
            ((ViewStub) findViewCompat(R.id.account_block_mask_stub)).inflate();
            accountBlockMask = findViewCompat(R.id.account_block_mask);
        }
        accountBlockMask.setVisibility(View.VISIBLE);
        accountBlockMask.setOnClickListener((view) -> ignoreClick(view));
        Toolbar toolbar = (Toolbar) findViewCompat(R.id.account_block_toolbar);
        toolbar.setNavigationOnClickListener((view) -> onBlockBackClick(view));
    }

    private void onBlockBackClick(View v) {
        navigateBack();
    }

    @Override
    public void retryRequest(LoopRetryBean loopRetryBean) {
        super.retryRequest(loopRetryBean);
        if (loopRetryBean != null
                && loopRetryBean.getRetry()
                && loopRetryBean.getType() == 12) {
            refreshContent();
        }
    }

    @Override
    public void onResult(int code, String msg, int scenes) {
        dismissDialogs();
        hideRecommendLoading();
        if (code == 110000) {
            showToastRes(R.string.base_token_expired);
            VshowApplication.getInstance().onTokenExpired();
        } else if (scenes == 12 && CommonUtils.isErrorCode(code) && !isRetryLimited(scenes)) {
            enqueueRetry(new LoopRetryBean(scenes));
            return;
        }
        if(code == -99) {
            if (!loaded) {
                showNetworkErrorView();
            } else {
                showToastRes(R.string.base_network_unavailable);
            }
        } else {
            showToast(msg);
        }
        // Child pages receive the error only before the first successful onListNumInfo(), which
        // sets loaded.
        if (!loaded) {
            if (videoFragment != null) {
                videoFragment.showError(code, msg, scenes);
            }
            if (likeFragment != null) {
                likeFragment.onVideoStatus(code, msg, scenes);
            }
        }
        // For scene 4, the buttons go back to the last stored follow flags, any pending chat is
        // dropped and followRequested is reset.
        if (scenes == 4) {
            updateFollowButtons(isFollowerState, isFollowedFlag);
            pendingChatFollow = false;
            followRequested = isFollowerState;
        }
        // Clearing this lets the follow buttons take clicks again.
        pendingFollowUser = null;
    }

    /**
     * Chooses the own-page layout (Edit button, no follow, message or recommendations) or the
     * other-user layout with follow state from the model, then binds the id, VIP mark, badge,
     * details and photos.
     */
    private void refreshFollowState() {
        AfUserInfo user = getCurrentUser();
        if (user == null) {
            return;
        }
        if (AppPreferences.isSelf(user)) {
            setFollowTitleVisibility(View.GONE);
            followLayout.setVisibility(View.GONE);
            followingLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            followingIcon.setVisibility(View.GONE);
            followingText.setVisibility(View.VISIBLE);
            followingText.setText(R.string.edit);
            recommendToggle.setVisibility(View.GONE);
            recommendArrow.setVisibility(View.GONE);
            hideFollowButtons();
        } else {
            followLayout.setVisibility(View.VISIBLE);
            followingLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.VISIBLE);
            followingIcon.setVisibility(View.VISIBLE);
            followingText.setVisibility(View.GONE);
            recommendArrow.setVisibility(View.VISIBLE);
            recommendToggle.setVisibility(View.VISIBLE);

            // The follow state comes from the user model; the followed flag keeps its stored
            // value.
            setFollowFlags(user.isFollow(), isFollowedFlag);
            updateFollowButtons(user.isFollow(), isFollowedFlag);
        }
        // bindUserInfo just below rewrites this text and prefers lannetro_id when it is set.
        idText.setText(getString(R.string.me_id, user.getId()));
        if (getCurrentUser().isVIP()) {
            honorFlag.setImageResource(R.drawable.ic_v);
            honorFlag.setVisibility(View.VISIBLE);
        } else {
            honorFlag.setVisibility(View.GONE);
        }
        bindBadge();
        bindUserInfo();
        requestPhotos();
        // A blocked user gets the mask, and the friend cleanup below is skipped.
        if (user.isBlocked()) {
            showAccountBlockMask();
            return;
        }
        // For a logged-in viewer on another user's page, a user whose pendingFollowStatus() is
        // true is passed to removeFriend.
        if (isLoggedIn() && !AppPreferences.isSelf(user) && user.pendingFollowStatus()) {
            ((PersonPresenter) presenter).removeFriend(user.getUserId());
        }
    }

    /**
     * Own page: loads the stats; other users: loads the IM info. Both results come back through
     * the ProfileCallback methods.
     */
    private void requestUserDetail(AfUserInfo userInfo) {
        if (presenter == null || userInfo == null) {
            return;
        }
        // 当前为自己的页面
        if (isLoggedIn() && AppPreferences.isSelf(userInfo)) {
            ((PersonPresenter) presenter).loadUserStats(userInfo.getUserId());
        } else {
            ((PersonPresenter) presenter).loadImInfo(userInfo.getUserId());
        }
    }

    /**
     * An empty badge URL clears the name's compound drawables; otherwise Glide loads the badge
     * into the name text.
     */
    private void bindBadge() {
        if (TextUtils.isEmpty(getCurrentUser().getBadgeIconUrl())) {
            usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            GlideUtil.loadBadge(usernameText, getCurrentUser().getBadgeIconUrl());
        }
    }

    /**
     * Results arrive in onThumbnailLoaded.
     */
    private void requestPhotos() {
        if (presenter == null || userInfo == null) {
            return;
        }
        ((PersonPresenter) presenter).loadPhotoThumbnails(userInfo.getUserId());
    }

    /**
     * Re-runs the whole follow state and detail binding for the current user.
     */
    public void onEventMainThread(RefreshPersonEvent event) {
        if (event != null && event.needRefresh()) {
            refreshFollowState();
        }
    }

    /**
     * Tab index 1 is likes and index 0 is videos, matching the order initPager adds them.
     */
    private void refreshLikesCount() {
        setCountText(1, listNumInfo.likes);
    }

    private void refreshVideosCount() {
        setCountText(0, listNumInfo.videos);
    }

    /**
     * Formats with CommonUtils.formatCount and writes the text to the tab at index; 4 is passed as
     * given.
     */
    private void setCountText(int index, long count) {
        String number = CommonUtils.formatCount(count);
        categoryTabLayout.setTabText(index, 4, number);
    }

    /**
     * Passes the video count to setStartCount and the like count to setBufferTime of the child
     * pages.
     */
    private void updateCountFragments() {
        if (listNumInfo != null) {
            int videoCount = listNumInfo.videos;
            int likeCount = listNumInfo.likes;
            if (videoFragment != null) {
                videoFragment.setStartCount(videoCount);
            }
            if (likeFragment != null) {
                likeFragment.setBufferTime(likeCount);
            }
        }
    }

    @Override
    public void onListNumLoaded(AfListNumInfo numInfo) {
        listNumInfo = numInfo;
        updateCountFragments();

        statsBinder.bindListNumInfo(numInfo);
        // 更新列表数量信息
        refreshLikesCount();
        refreshVideosCount();

        // 刷新各子页面数据
        if (getCurrentUser() == null) {
            return;
        }
        videoFragment.setUserId(getCurrentUser().getUserId());
        getCurrentUser().updateInfo(numInfo);
        bindUserInfo();
        // From here on, onRetry stops re-requesting and -99 errors show a toast instead of the
        // error view.
        loaded = true;
        hideNetworkErrorView();
        if (numInfo.isBlocked()) {
            showAccountBlockMask();
        }
        appIndexHelper.runAsync();
        if (!AccountState.isRestricted()) {
            loadBackground();
        }
    }

    /**
     * Follow changes update this page only when they concern the shown user, while the
     * recommendation adapter is updated for any user id. Like changes add the delta to the likes
     * tab and reload the likes list.
     */
    public void onEventMainThread(MeChangeInfo changeInfo) {
        if (changeInfo == null || getCurrentUser() == null) {
            return;
        }
        if (changeInfo.hasReqType()) {
            if (!TextUtils.isEmpty(changeInfo.getUserId())
                    && changeInfo.getUserId().equals(getCurrentUser().getUserId())) {
                int cnt;
                // onMessage attaches the requested user to the event, so the count starts from
                // that model when present.
                if (changeInfo.getUserInfo() != null) {
                    cnt = changeInfo.getUserInfo().getFollowerNumber();
                } else {
                    cnt = getCurrentUser().getFollowerNumber();
                }
                getCurrentUser().setFollowStatus(!changeInfo.isUnfollowRequest());
                if (!changeInfo.isUnfollowRequest()) { // 关注
                    // For example, 10 followers become 11 on a follow, while an unfollow at 0
                    // stays 0.
                    cnt++;
                    // A follow while the strip is closed loads recommendations, and
                    // onUserListLoaded then opens the strip.
                    if (!isRecommendShown) {
                        // 刷新推荐列表
                        ((PersonPresenter) presenter).loadFriendList(getCurrentUser().getUserId());
                    }
                    // 点击message按钮，打开聊天
                    if (pendingChatFollow && isPageVisible()) {
                        pendingChatFollow = false;
                        openChat();
                    }
                } else { // 取消关注
                    cnt = cnt >= 1 ? cnt - 1 : cnt;
                }
                getCurrentUser().setFollowerNum(cnt);
                listNumInfo.follower = cnt;
                statsBinder.bindFollowerCount(cnt);
                setFollowFlags(!changeInfo.isUnfollowRequest(), isFollowedFlag);
                updateFollowButtons(!changeInfo.isUnfollowRequest(), isFollowedFlag);
            }
            // Keeps the follow buttons in the recommendation list in step with follows made
            // anywhere.
            if (recommendAdapter != null) {
                recommendAdapter.updateFollow(changeInfo.getUserId(), !changeInfo.isUnfollowRequest());
            }
        } else if (changeInfo.isLikeChange()) {
            listNumInfo.likes += changeInfo.getLikeCount();
            refreshLikesCount();
            if (likeFragment != null) {
                likeFragment.refreshList();
            }
        }
    }

    /**
     * Always parks the user; before lazy init, markLazyInitDone applies it, and afterwards it is
     * applied when the main queue is idle.
     */
    public void onEventMainThread(AfUserInfo userInfo) {
        this.pendingUserInfo = userInfo;
        if (isLazyInitDone()) {
            Looper.myQueue().addIdleHandler(() -> refreshAfterIdle(userInfo));
        }
    }

    /**
     * Returns false so the idle handler runs once.
     */
    private boolean refreshAfterIdle(AfUserInfo userInfo) {
        setUserInfo(userInfo);
        return false;
    }

    private void setFollowFlags(boolean followerState, boolean followedState) {
        isFollowerState = followerState;
        isFollowedFlag = followedState;
    }

    /**
     * Own page: no follow buttons. A follow by a logged-in viewer: the following look, without
     * animation, with the icon chosen by followedState. Anything else: the Follow look. Logged-out
     * viewers therefore always see Follow.
     */
    private void updateFollowButtons(boolean followerState, boolean followedState) {
        if (AppPreferences.isSelf(getCurrentUser())) {
            hideFollowButtons();
        } else {
            if (followerState && isLoggedIn()) {
                showFollowingAnim(false);
                if (followedState) {
                    followingIcon.setImageResource(R.drawable.ic_following);
                } else {
                    followingIcon.setImageResource(R.drawable.person_following);
                }
                isFollowingFlag = true;
            } else {
                showFollowButton(false);
                isFollowingFlag = false;
            }
        }
    }

    /**
     * Does nothing when the Lottie button was never inflated.
     */
    private void playFollowAnim(LottieAnimationView firework) {
        if (firework == null) {
            return;
        }
        firework.playAnimation();
    }

    /**
     * Returns true only if the spinner was visible, which tells handleOffsetAlpha to reload. It
     * stops the frame animation, which the cast requires to be an AnimationDrawable, and
     * re-enables the current page's no-more state.
     */
    protected boolean hideRefreshLoading() {
        if (refreshLoading != null && refreshLoading.getVisibility() == View.VISIBLE) {
            refreshLoading.setVisibility(View.GONE);
            AnimationDrawable animLoading = (AnimationDrawable) refreshLoading.getDrawable();
            animLoading.stop();
            setCurrentFragmentRefreshing(true);
            return true;
        }
        return false;
    }

    protected void showRefreshLoading() {
        // Starts only from GONE, so repeated slide callbacks do not restart the animation.
        if (refreshLoading != null && refreshLoading.getVisibility() == View.GONE) {
            refreshLoading.setVisibility(View.VISIBLE);
            // Raised above its siblings so the header does not cover it.
            refreshLoading.bringToFront();
            AnimationDrawable animLoading = (AnimationDrawable) refreshLoading.getDrawable();
            animLoading.start();
            setCurrentFragmentRefreshing(false);
        }
    }

    /**
     * Tab 0 passes the flag to the video page's setNoMoreVisible; any other tab passes it to the
     * likes page's setNoMoreState.
     */
    private void setCurrentFragmentRefreshing(boolean enable) {
        if (contentViewPager == null) {
            return;
        }
        int currentItem = contentViewPager.getCurrentItem();
        if (currentItem == 0) {
            if (videoFragment != null) {
                videoFragment.setNoMoreVisible(enable);
            }
        } else {
            if (likeFragment != null) {
                likeFragment.setNoMoreState(enable);
            }
        }
    }

    /**
     * Drops calls within 1000 ms of the last one: a refresh at 5000 ms blocks one at 5600 ms, but
     * one at 6100 ms runs. It reloads the header data and only the list of the current tab.
     */
    private void refreshContent() {
        if ((System.currentTimeMillis() - lastRefreshTime) < 1000) {
            LogUtils.warn("PersonFragment", "limit refresh data"); // 一秒内限制重新加载
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        requestUserDetail(getCurrentUser());
        if (contentViewPager != null) {
            int currentItem = contentViewPager.getCurrentItem();
            if (currentItem == 0) {
                if (videoFragment != null) {
                    videoFragment.refreshVideos();
                }
            } else {
                if (likeFragment != null) {
                    likeFragment.refreshList();
                }
            }
        }
    }

    @Override
    public void onMessage(String user_id) {
        if (pendingFollowUser == null) {
            return;
        }
        MeChangeInfo info = MeChangeInfo.fromJson(user_id);
        // An event for another user comes from the recommendation strip, so only that model and
        // the list are updated.
        if (!info.getUserId().equals(getCurrentUser().userid)) {
            pendingFollowUser.setFollowStatus(!info.isUnfollowRequest());
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
        setFollowFlags(!info.isUnfollowRequest(), isFollowedFlag);
        // The MeChangeInfo handler reads the follower count from this attached user.
        info.setUserInfo(pendingFollowUser);
        followRequested = isFollowerState;
        LogUtils
                .info("PersonFragment", "unFollowPersonSuccess follow status:" + pendingFollowUser.follow_flag + " user_id:" + pendingFollowUser.userid);
        // Posted so that every subscriber to MeChangeInfo, this fragment included, updates counts
        // and buttons.
        EventBus.getDefault().post(info);
        pendingFollowUser = null;
    }

    @Override
    public void onFollowStateChanged(boolean state, boolean recheck) {
        if (state) {
            getCurrentUser().setFollowed();
        } else {
            getCurrentUser().cancelFollow();
        }
        setFollowFlags(state, recheck);
        updateFollowButtons(state, recheck);
    }

    @Override
    public void onUserListLoaded(List<AfUserInfo> list) {
        hideRecommendLoading();
        if (list == null) {
            return;
        }
        toggleRecommend(true);
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendListAdapter(list, false, true);
            recommendAdapter.setHighlightColors(new int[]{R.id.btn_follow, R.id.recommend_item});
            // The adapter is kept even if the strip view is missing, so later lists go to setData.
            if (recommendRecyclerView == null) {
                return;
            }
            recommendRecyclerView.setAdapter(recommendAdapter);
            recommendRecyclerView.addOnItemTouchListener(new ItemClickListener<AfUserInfo>(getContext(), recommendAdapter, (view, viewtype, model, position) -> onRecommendAction(view, viewtype, model, position)));
            LinearLayoutManager lm = new LinearLayoutManager(getContext());
            lm.setOrientation(RecyclerView.HORIZONTAL);
            recommendRecyclerView.setLayoutManager(lm);
        } else {
            recommendAdapter.setData(list, false);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when it consumed the click: follow buttons run the login and network checks and
     * follow users not yet followed, and items open the user's page behind a 500 ms fast-click
     * guard. Other views, and follow buttons of users already followed, return false.
     */
    private boolean onRecommendAction(View view, int viewtype, AfUserInfo model, int position) {
        if(viewtype == R.id.btn_follow) {
            if (!checkLoginAction("page_person_follow")) {
                return true;
            }
            StatsReporter.reportEvent(100068, "6");
            if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                showToastRes(R.string.base_network_unavailable);
                return true;
            }
            if (!model.isFollow()) {
                pendingFollowUser = model;
                ((PersonPresenter) presenter).setFollowState(model, false);
                return true;
            }
        } else if(viewtype == R.id.recommend_item) {
            if (pageLifecycle.isFastClick(view, 500)) {
                return true;
            }
            startPersonActivity(model);
            return true;
        }
        return false;
    }

    @Override
    public void onThumbnailLoaded(PhotoThumbnaiResponse response) {
        // The grid shows only with non-empty data and is hidden otherwise.
        if (response != null && photoGridView != null) {
            if (response.data != null && !response.data.isEmpty()) {
                photoGridView.setVisibility(View.VISIBLE);
                photoGridView.setData(response.data, userInfo.getUserId(), userInfo.getName());
                return;
            }
        }
        photoGridView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // appIndexHelper is created in onCreate, so it exists by onStart.
        appIndexHelper.startTracking();
    }

    @Override
    public void onStop() {
        super.onStop();
        appIndexHelper.stopTracking();
    }

    /** The received-likes total (ProfileCallback); the likes dialog shows it and it is stored. */
    @Override
    public void onCountLoaded(Long count) {
        updateReceiveLikes(count, true);
    }

    /** The total could not be loaded: the last known count is shown again, nothing is stored. */
    @Override
    public void onFailure(int errCode, String errMsg) {
        if (listNumInfo != null) {
            updateReceiveLikes(listNumInfo.getReceiveLikes(), false);
        }
    }

    @Override
    public void onRetry() {
        if (!loaded) {
            requestUserDetail(getCurrentUser());
        }
    }

    /**
     * Falls back to getView() when the stub has not been inflated yet. Callers get null if neither view
     * exists.
     */
    public <T extends View> T findViewCompat(int id) {
        // Caches getView() into inflatedView on first use, so later calls keep using that root.
        if (inflatedView == null) {
            inflatedView = getView();
        }
        if (inflatedView == null) {
            return null;
        }
        return inflatedView.findViewById(id);
    }

    /**
     * Hides the title follow, follow and message layouts; the following layout is left as it is.
     */
    private void hideFollowButtons() {
        setFollowTitleVisibility(View.GONE);
        if (followLayout != null) {
            followLayout.setVisibility(View.GONE);
        }
        if (messageLayout != null) {
            messageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the following look: the follow layout shows the icon and the message layout
     * shows text. Without animation, the follow layout gets the icon width and the message layout
     * width 0. Ignored while another width animation runs.
     */
    private void showFollowingAnim(boolean anim) {
        if (followLayout == null || followingIcon == null || followText == null
                || messageLayout == null || messageButton == null || messageButtonText == null) {
            return;
        }
        if (isAnimating) {
            return;
        }
        followLayout.setBackgroundResource(R.drawable.me_bg_button_image);
        followingIcon.setVisibility(View.VISIBLE);
        followText.setVisibility(View.GONE);
        messageLayout.setBackgroundResource(R.drawable.button_selector);
        messageButton.setVisibility(View.GONE);
        messageButtonText.setVisibility(View.VISIBLE);
        final ViewGroup.LayoutParams followParams = followLayout.getLayoutParams();
        final ViewGroup.LayoutParams messageParams = messageLayout.getLayoutParams();
        if (anim) {
            // Trace with a 300 px follow layout and a 100 px icon width: delta is 200, so per 1
            // gives the follow layout 300 and per 0 gives 100, while the message layout widens by
            // delta times 1 minus per.
            final int endWidth = getResources().getDimensionPixelOffset(R.dimen.person_icon_width);
            final int startWidth = followLayout.getMeasuredWidth();
            final int delta = startWidth - endWidth;
            final int startWidth1 = messageLayout.getMeasuredWidth();
            if (followAnimator == null) {
                followAnimator = new AnimatorController();
            }
            followAnimator.start(1, 0, 250, new AnimationCallback() {
                @Override
                public void onProgress(float per) {
                    if (followParams == null || messageParams == null || followLayout == null || messageLayout == null) {
                        return;
                    }
                    followParams.width = (int) (delta * (per)) + endWidth;
                    followLayout.setLayoutParams(followParams);
                    messageParams.width = (int) (delta * (1f-per)) + startWidth1;
                    messageLayout.setLayoutParams(messageParams);
                }

                @Override
                public void start() {
                    isAnimating = true;
                }

                @Override
                public void onEnd() {
                    if (followParams == null || messageParams == null || followLayout == null || messageLayout == null) {
                        return;
                    }
                    followParams.width = endWidth;
                    followLayout.setLayoutParams(followParams);
                    messageParams.width = 0;
                    messageLayout.setLayoutParams(messageParams);
                    isAnimating = false;
                }
            });
        } else {
            followParams.width = getResources().getDimensionPixelOffset(R.dimen.person_icon_width);
            messageParams.width = 0;
            followLayout.setLayoutParams(followParams);
            messageLayout.setLayoutParams(messageParams);
        }
    }

    /**
     * Mirror of showFollowingAnim: the follow layout shows text and the message layout shows the
     * icon. Without animation, the message layout gets the icon width and the follow layout width
     * 0.
     */
    private void showFollowButton(boolean anim) {
        if (followLayout == null || followingIcon == null || followText == null
                || messageLayout == null || messageButton == null || messageButtonText == null) {
            return;
        }
        if (isAnimating) {
            return;
        }
        followLayout.setBackgroundResource(R.drawable.button_selector);
        followingIcon.setVisibility(View.GONE);
        followText.setVisibility(View.VISIBLE);
        messageLayout.setBackgroundResource(R.drawable.me_bg_button_image);
        messageButton.setVisibility(View.VISIBLE);
        messageButtonText.setVisibility(View.GONE);
        final ViewGroup.LayoutParams followParams = followLayout.getLayoutParams();
        final ViewGroup.LayoutParams messageParams = messageLayout.getLayoutParams();
        if (anim) {
            // Trace with a 300 px message layout and a 100 px icon width: delta is 200, so per 1
            // gives the follow layout 100 and per 0 gives 300, while the message layout widens by
            // delta times per.
            final int endWidth = getResources().getDimensionPixelOffset(R.dimen.person_icon_width);
            final int startWidth = messageLayout.getMeasuredWidth();
            final int delta = startWidth - endWidth;
            final int startWidth1 = followLayout.getMeasuredWidth();
            if (followAnimator == null) {
                followAnimator = new AnimatorController();
            }
            followAnimator.start(1, 0, 250, new AnimationCallback() {
                @Override
                public void onProgress(float per) {

                    if (followParams == null || messageParams == null || followLayout == null || messageLayout == null) {
                        return;
                    }
                    followParams.width = (int) (delta * (1f - per)) + endWidth;
                    followLayout.setLayoutParams(followParams);
                    messageParams.width = (int) (delta * (per)) + startWidth1;
                    messageLayout.setLayoutParams(messageParams);
                }

                @Override
                public void start() {
                    isAnimating = true;
                }

                @Override
                public void onEnd() {
                    if (followParams == null || messageParams == null || followLayout == null || messageLayout == null) {
                        return;
                    }
                    followParams.width = 0;
                    followLayout.setLayoutParams(followParams);
                    messageParams.width = endWidth;
                    messageLayout.setLayoutParams(messageParams);
                    isAnimating = false;
                }
            });
        } else {
            messageParams.width = getResources().getDimensionPixelOffset(R.dimen.person_icon_width);
            followParams.width = 0;
            followLayout.setLayoutParams(followParams);
            messageLayout.setLayoutParams(messageParams);
        }
    }

    /**
     * Reads the UI rather than the model: a visible following icon means the following look is
     * showing.
     */
    private boolean isFollowingState() {
        return followingIcon != null && followingIcon.getVisibility() == View.VISIBLE;
    }

    /**
     * The spinner takes the arrow's place until hideRecommendLoading.
     */
    private void showRecommendLoading() {
        if (recommendLoading != null) {
            recommendLoading.setVisibility(View.VISIBLE);
            if (recommendArrow != null) {
                recommendArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from onResult and onUserListLoaded, so the arrow returns whether the load worked or
     * failed.
     */
    private void hideRecommendLoading() {
        if (recommendLoading != null) {
            recommendLoading.setVisibility(View.GONE);
        }
        if (recommendToggle != null) {
            recommendArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty handler still consumes clicks, so taps on the block mask do not reach the page
     * below.
     */
    private static void ignoreClick(View v) {
    }

    protected boolean enableLazyLoad() {
        return true;
    }

    private boolean isLoggedIn() {
        return AppPreferences.getInstance().isLoggedIn();
    }

    @Override
    public String getClsName() {
        return "PersonFragment";
    }

    @Override
    public int getPageId() {
        // Used as the page view code in buildPageParams.
        return 16;
    }
}
