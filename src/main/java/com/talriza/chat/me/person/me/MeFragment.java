/*
 * Runs the user's own profile page: a collapsing header with avatar, name, id, bio, age hints and
 * counts, above a three-page pager of videos, likes and album lists. Heavy setup waits:
 * onCreateContentView inflates a root and posts a delayed lazy-init runnable, and markLazyInitDone
 * then inflates the ViewStub, builds views and tabs, shows a placeholder user and registers with
 * EventBus. The cached user is bound straight into the header, and presenter.loadAfListNum answers
 * through onListNumLoaded, which stores the counts in listNumInfo, sets dataLoaded and rebinds the
 * header. EventBus handlers and onResume patch the counts, reload or reset the page and reload
 * thumbnails. The app bar offset drives the toolbar colours and a pull-to-refresh loading view.
 */
package com.talriza.chat.me.person.me;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import android.os.Looper;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.common.utils.StringUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.ad.actioncenter.ActionCenterViewModel;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.PhotoThumbnailInfo;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.eventbusmodel.EventBeanUploadPhoto;
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.main.tab.notification.NoticePermanentControl;
import com.talriza.chat.me.association.relation.UserRelationActivity;
import com.talriza.chat.me.edit.ProfileEditorActivity;
import com.talriza.chat.me.edit.cover.CoverEditorActivity;
import com.talriza.chat.me.person.ProfileStatsBinder;
import com.talriza.chat.me.person.me.protocol.impl.LogoutPresenter;
import com.talriza.chat.me.person.widget.PhotoGridView;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.CreatorCenterInfo;
import com.talriza.chat.ui.activity.notice.MessageListActivity;
import com.talriza.chat.ui.customview.CircleImageView;
import com.talriza.chat.ui.customview.FixAppBarLayoutBehavior;
import com.talriza.chat.ui.customview.VideoTabLayout;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import app.person.myvideo.PersonMyVideoFragment;

import album.AlbumFragment;

import app.personlike.PersonLikeFragment;

import app.data.model.MuteFlag;
import app.data.model.PauseFlag;
import app.data.model.StatusEvent;

import app.dialog3.RoundedOutlineProvider;

import app.video.list.TitledFragmentPagerAdapter;

import app.dialog5.AvatarDialog;
import app.dialog5.CongratulationDialog;

import api.response.UserResponse;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import follow.FollowManager;

import login.LoginLauncher;

import model.UserProfile;

import logging.Logger2;


import com.talriza.chat.me.person.me.protocol.MeView;

import de.greenrobot.event.EventBus;

import app.base.page.BasePresenterFragment;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BasePresenterFragment<MeView, LogoutPresenter> implements View.OnClickListener, MeView {
    /**
     * Counts shown in the header and tab labels. Each full count response replaces it, and follow,
     * upload and like events change it in place. It starts as an empty instance so those events
     * can change it before any response arrives.
     */
    private AfListNumInfo listNumInfo = new AfListNumInfo();

    /**
     * Set by a like-flag event. onResume reads it and reloads the likes list when that page is
     * showing.
     */
    private boolean likesChanged = false;

    /**
     * 0 means no count response has arrived yet. onResume skips the periodic reload until this is
     * stamped.
     */
    private volatile long lastResumeTime = 0;
    /**
     * Set by the periodic reload in onResume and cleared by the next onListNumLoaded, which then updates
     * only the counts and the cached user.
     */
    private volatile boolean pendingRefresh = false;

    /** True once the user's profile data has been loaded; cleared to force the next load. */
    private boolean dataLoaded;
    /**
     * Pager pages at positions 0, 1 and 2. initViews creates each one only when the field is null,
     * so a second initViews reuses the same instances.
     */
    private PersonMyVideoFragment videoFragment;
    private PersonLikeFragment likesFragment;
    private AlbumFragment albumFragment;
    /**
     * Writes count values into the four count text views passed to it in initViews.
     */
    private ProfileStatsBinder countsHelper;

    private TextView followCountText;
    private CircleImageView avatarImage;
    private ImageView vipIcon;
    private TextView nameText;
    private TextView actionButton;
    private TextView lannetroIdText;
    private TextView bioText;
    private TextView ageText;
    private TextView constellationText;
    private TextView ageHintText;
    private TextView spacerView;
    private View headerView;
    private ConstraintLayout coverLayout;
    private VideoTabLayout tabLayout;
    private View titleBar;
    private TextView toolbarTitle;
    private ImageView editButton;
    private ImageView coverImage;
    private LoadingAnimView loadingView;
    /**
     * These three views are package-private, unlike the other views. initViews assigns them, and
     * the tint, notice-dot and tab-reset code reads them.
     */
    ImageView settingsButton;
    ImageView messageButton;
    View noticeDot;
    /**
     * The savedInstanceState from onCreateContentView, kept so the deferred initViews can tell
     * whether restored child fragments need removing.
     */
    private Bundle savedState;
    private View headerContainer;
    /**
     * Overlay and cover layout that updateHeaderLayout shows or hides, depending on which header
     * arrangement is chosen.
     */
    private ImageView coverOverlay;
    /**
     * Null until updateUploadHint first inflates its ViewStub. The null check stops a second
     * inflate of the same stub.
     */
    private ImageView uploadHintArrow;
    /**
     * The layout inflated in onCreateContentView. It holds the content ViewStub, and the
     * notice-tip code casts it to FrameLayout to add or remove the overlay.
     */
    private View rootView;

    private PhotoGridView photoGrid;
    private View photoGridContainer;

    private TextView tipButton;
    /**
     * Filled by setDraftView from its own ViewStub on first use. Like uploadHintArrow, the null
     * check keeps the stub from being inflated twice.
     */
    private TextView tipButtonView;
    /**
     * Wall-clock time in milliseconds of the last thumbnail request. Zero means no request yet, so
     * the first call is never throttled.
     */
    private long lastThumbnailLoadTime = 0L;
    /**
     * Minimum gap in milliseconds between thumbnail requests. With a load at time t, a call at
     * t+2000 returns early, and one at t+3000 goes ahead and stamps a new time.
     */
    private static final long THUMBNAIL_REFRESH_INTERVAL = 3000;


    private ViewPager viewPager;
    /**
     * Null until the first app bar offset callback. onAppBarOffsetChanged compares against it so
     * colours and title visibility change only on a state transition.
     */
    private CollapsingToolbarLayoutState toolbarState;

    /**
     * Full-screen overlay that carries the notice tip. Non-null once built, and it stays set even
     * after being removed from its parent.
     */
    private FrameLayout tipLayout;

    /**
     * Set when settings opens and cleared in onResume.
     */
    private boolean returnedFromSettings;


    /**
     * Three positions of the collapsing header. onAppBarOffsetChanged picks one from the vertical
     * offset.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Image for the action-center notice. handleNotice fills it, resizes it and sets its click.
     */
    private ImageView headerImage;

    /**
     * The user bound into the header. It comes from the cache, or it is the placeholder from
     * createDefaultUserInfo. Many methods assume it is non-null once initViews has run.
     */
    private AfUserInfo userInfo;
    /**
     * Creator-center entry data set through setCreatorInfo. Cleared in onResume while logged out,
     * so the entry hides.
     */
    private CreatorCenterInfo creatorInfo;
    private ImageView bannerImage;
    /**
     * Created on first use in openMeTask and reused afterwards. onDestroy drops it.
     */
    private Router router;
    /**
     * Made in onActivityCreated. Its status LiveData feeds onNoticeEvent.
     */
    private ActionCenterViewModel viewModel;
    /**
     * Shared evaluator that blends the message and settings icon tint as the app bar scrolls.
     */
    ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    @SuppressLint("ClickableViewAccessibility")
    private void showNoticeTip() {
        if (rootView instanceof FrameLayout && NoticePermanentControl.getInstance().getClickNoticeCount() == 0) {
            if (tipLayout == null) {
                tipLayout = new FrameLayout(requireContext());
                TextView textView = new TextView(requireContext());
                String text = getString(2131887041);
                textView.setBackgroundResource(2131230900);
                textView.setTextColor(ContextCompat.getColor(requireContext(), com.tornetra.common.R.color.white));
                textView.setTextSize(12.0F);
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                // The tip is as wide as its text plus 32 dp, and the text is centred inside it.
                int width = (int) (textView.getPaint().measureText(text) + SizeUtils.dp2px(32f));
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, -2);
                p.gravity = Gravity.END;
                // Centres the tip on a point 70 dp in from the end edge, because its centre sits
                // at rightMargin plus half its width. At density 3 with a 200 px tip, 70 dp is 210
                // px, so rightMargin is 110 and the centre lands at 210 px.
                p.rightMargin = SizeUtils.dp2px(70f) - width / 2;
                // The tip is placed below the status bar plus a further 40 dp.
                p.topMargin = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(40f);
                tipLayout.addView(textView, p);
                ((FrameLayout) rootView).addView(tipLayout, new FrameLayout.LayoutParams(-1, -1));
                tipLayout.setOnClickListener(v -> onNoticeTipDismissed(textView, v));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setThumbnails(List<PhotoThumbnailInfo> list) {
        // The grid is made visible even for an empty result. A null or empty list is passed on as
        // a new empty list, so the grid resets instead of keeping old items. userInfo must be
        // non-null here.
        photoGrid.setVisibility(View.VISIBLE);
        if (list != null && !list.isEmpty()) {
            photoGrid.setData(list, userInfo.getUserId(), userInfo.getName(), photoGridContainer);
        } else {
            photoGrid.setData(new ArrayList(), userInfo.getUserId(), userInfo.getName(), photoGridContainer);
        }
    }

    private void hideThumbnails(int errorCode, String errorMessage) {
        // The error code and message are not used. Any thumbnail error just hides the grid.
        if (photoGrid != null) {
            photoGrid.setVisibility(View.GONE);
        }
    }

    private AfUserInfo createDefaultUserInfo() {
        // Placeholder user for the logged-out state and for taps before any user is known. Ids are
        // "-" and the avatar is empty. edit_status 1 keeps the edit button hidden, because
        // bindUserInfo shows it only for status 0.
        AfUserInfo defaultInfo = new AfUserInfo();
        defaultInfo.setName(getString(2131887307));
        defaultInfo.setId("-");
        defaultInfo.lannetro_id = "-";
        defaultInfo.setAvatarUrl("");
        defaultInfo.setUser_bio(getString(2131886951) + "~");
        defaultInfo.setEdit_status(1);
        defaultInfo.setUserid("");
        defaultInfo.setUserType(0);
        return defaultInfo;
    }

    private void setBio(String bio) {
        // An empty bio shows a prompt and makes it tappable to open the profile editor. A real bio
        // clears that listener so the old prompt's click does not stay behind.
        if (TextUtils.isEmpty(bio)) {
            bioText.setText(getString(2131887026));
            bioText.setOnClickListener(this::openProfileEditor);
        } else {
            bioText.setText(bio);
            bioText.setOnClickListener(null);
        }
    }

    private void loadThumbnails() {
        // Nothing happens before the presenter or user exist. Logged out, the grid is set to empty
        // without a request. Logged in, a request is sent only when the 3-second throttle allows
        // it.
        if (presenter == null || userInfo == null) {
            return;
        }
        if (!AppPreferences.getInstance().isLoggedIn()) {
            setThumbnails(null);
            return;
        }
        if (lastThumbnailLoadTime != 0 && System.currentTimeMillis() - lastThumbnailLoadTime < THUMBNAIL_REFRESH_INTERVAL) {
            Logger2.logger.debug("HYL_A", "return");
            return;
        }
        lastThumbnailLoadTime = System.currentTimeMillis();
        Logger2.logger.debug("HYL_A", "getThumbnails");
        presenter.loadPhotoThumbnail(userInfo.getUserId());
    }

    private void updateCreatorEntry() {
        // The cast assumes actionButton sits in a ConstraintLayout. The margin is then changed
        // through the MarginLayoutParams view of it.
        ViewGroup.MarginLayoutParams actionParams = (ConstraintLayout.LayoutParams) actionButton.getLayoutParams();
        // The creator entry needs a positive type plus a non-empty url and icon. Logged in, the
        // banner shows with a 12 dp gap before the action button. Logged out, or with incomplete
        // data, the banner hides and the gap is 24 dp.
        if (creatorInfo != null && creatorInfo.getType() > 0 && !TextUtils.isEmpty(creatorInfo.getUrl()) && !TextUtils.isEmpty(creatorInfo.getIcon())) {
            actionParams.setMarginStart(SizeUtils.dp2px(isLoggedIn() ? 12.0F : 24.0F));
            actionButton.setLayoutParams(actionParams);
            bannerImage.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
            if (isLoggedIn()) {
                loadCreatorIcon(creatorInfo.getIcon());
            }
        } else {
            actionParams.setMarginStart(SizeUtils.dp2px(24.0F));
            actionButton.setLayoutParams(actionParams);
            bannerImage.setVisibility(View.GONE);
        }
    }

    private PvLogParams buildPageInfo() {
        // Page-view parameters: the page id plus a host named after the pager page. Page 0 gives
        // "videos", 1 gives "likes" and 2 gives "album". A missing pager counts as page 0, and any
        // other position leaves host unset.
        PvLogParams params = new PvLogParams();
        params.code = getPageId();
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        if (position != 0) {
            if (position != 1) {
                if (position == 2) {
                    params.host = "album";
                }
            } else {
                params.host = "likes";
            }
        } else {
            params.host = "videos";
        }
        return params;
    }

    private String currentUserId() {
        return userInfo == null ? "" : userInfo.getUserId();
    }

    private void resizeNoticeImage(int width, int height) {
        // Halves the decoded pixel size and uses the result as dp. A 180×120 image becomes 90×60
        // dp. The size changes only when the view sits in a RelativeLayout; otherwise its layout
        // is left alone.
        if (headerImage == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            layoutParams.width = AndroidUtils.dpToPxInt(getContext(), width / 2);
            layoutParams.height = AndroidUtils.dpToPxInt(getContext(), height / 2);
            headerImage.setLayoutParams(layoutParams);
        }
    }

    private void setupDefaultUser() {
        // Returns at once when logged in. Otherwise it shows the default cover, the placeholder
        // user and placeholder counts.
        if (isLoggedIn()) {
            return;
        }
        coverImage.setImageResource(2131689829);
        userInfo = createDefaultUserInfo();
        fillCountInfo();
        bindUserInfo();
    }

    private void reportPageStat() {
        reportPageView(buildPageInfo());
    }

    private void updateCounts(AfListNumInfo info) {
        // Tab labels and count views are updated before the user check, so they refresh even with
        // no user. The child lists get the user id and footer adjustments only once a user is
        // known. Both child fragments must already exist.
        countsHelper.bindListNumInfo(info);
        updateLikesCount();
        updateVideosCount();
        if (userInfo == null) {
            return;
        }
        videoFragment.setUserId(userInfo.getUserId());
        videoFragment.updateFootViewHeight2();
        likesFragment.setUserId(userInfo.getUserId());
        likesFragment.updateFootViewHeight();
    }

    /**
     * Finds the bio and age views and makes the age hint clickable. It runs late in initViews, so
     * bindUserInfo can reach these views when reloadUserData is called right after.
     */
    private void bindTitleViews(View rootView) {
        spacerView = rootView.findViewById(2131364179);
        ageText = rootView.findViewById(2131364178);
        constellationText = rootView.findViewById(2131364439);
        bioText = rootView.findViewById(2131364507);
        ageHintText = rootView.findViewById(2131364374);
        ageHintText.setOnClickListener(this);
    }

    private void initViews(View rootView, Bundle savedInstanceState) {
        // Builds the whole page from the inflated content. It runs once from markLazyInitDone and
        // ends by loading user data, so views, pager and tabs must all be in place before
        // reloadUserData.
        headerView = rootView.findViewById(2131363564);
        followCountText = rootView.findViewById(2131364443);
        TextView likesCountText = rootView.findViewById(2131364442);
        TextView followingCountText = rootView.findViewById(2131364441);
        TextView followersCountText = rootView.findViewById(2131364440);
        photoGridContainer = rootView.findViewById(2131363558);

        // The four count views go to one binder, and each also routes its click through onClick.
        countsHelper = new ProfileStatsBinder(getContext(), followCountText, likesCountText, followingCountText, followersCountText);
        followCountText.setOnClickListener(this);
        likesCountText.setOnClickListener(this);
        followingCountText.setOnClickListener(this);
        followersCountText.setOnClickListener(this);

        settingsButton = rootView.findViewById(2131362766);
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setOnClickListener(this);

        messageButton = rootView.findViewById(2131363422);
        messageButton.setOnClickListener(this);
        noticeDot = rootView.findViewById(2131363432);
        // Logged in, the message entry is made visible and the notice tip is offered. Logged out,
        // both are left at their layout defaults.
        if (isLoggedIn()) {
            messageButton.setVisibility(View.VISIBLE);
            showNoticeTip();
        }

        headerImage = rootView.findViewById(2131364051);
        bannerImage = rootView.findViewById(2131362952);
        bannerImage.setOnClickListener(this);

        actionButton = rootView.findViewById(2131362108);
        actionButton.setOnClickListener(this);

        coverImage = rootView.findViewById(2131364502);
        coverImage.setOnClickListener(this);

        avatarImage = rootView.findViewById(2131363556);
        avatarImage.setOnClickListener(this);
        avatarImage.setBorderColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_0D000000));
        avatarImage.setBorderWidth(AndroidUtils.dpToPxInt(getContext(), 1));

        // Clips the avatar container to an outline of radius 40 dp, so its contents are drawn with
        // rounded corners.
        View avatarOutline = rootView.findViewById(2131362724);
        int radius = AndroidUtils.dpToPxInt(getContext(), 40);
        avatarOutline.setOutlineProvider(new RoundedOutlineProvider(radius));
        avatarOutline.setClipToOutline(true);

        vipIcon = rootView.findViewById(2131362745);

        nameText = rootView.findViewById(2131364084);
        lannetroIdText = rootView.findViewById(2131364079);

        titleBar = rootView.findViewById(com.talriza.chat.net.R.id.tv_title);

        toolbarTitle = rootView.findViewById(2131364312);
        editButton = rootView.findViewById(2131362960);
        editButton.setOnClickListener(this);

        CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(2131364503);
        collapsingToolbar.setContentScrimColor(ContextCompat.getColor(getContext(), com.tornetra.common.R.color.white));
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);

        loadingView = rootView.findViewById(2131363563);
        headerContainer = rootView.findViewById(2131364497);
        coverOverlay = rootView.findViewById(2131362789);
        coverLayout = rootView.findViewById(2131362266);

        photoGrid = rootView.findViewById(2131363593);
        tipButton = rootView.findViewById(2131364189);
        tipButton.setOnClickListener(this);

        // Starts with the default header arrangement. reloadUserData may switch to the alternate
        // one once a cached user is found.
        updateHeaderLayout(false);

        View creatorCenterEntry = rootView.findViewById(2131362634);
        if (creatorCenterEntry != null) {
            creatorCenterEntry.setVisibility(View.GONE);
        }

        AppBarLayout appBarLayout = rootView.findViewById(2131362004);
        // The cast assumes the AppBarLayout's behavior is a FixAppBarLayoutBehavior. Its slide
        // callback drives the pull-to-refresh loading view through onToolbarSlide.
        FixAppBarLayoutBehavior appBarBehavior = (FixAppBarLayoutBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (appBarBehavior != null) {
            appBarBehavior.setToolbarSlideListener((offset, collapsed) -> onToolbarSlide(offset, collapsed));
        }
        // Every offset change recolours the top icons and may change the toolbar state.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appbar, offset) -> onAppBarOffsetChanged(appbar, offset));

        // Title order must match the fragment order added below: videos, likes, album.
        List<String> titles = new ArrayList<>();
        titles.add(getString(2131887144));
        titles.add(getString(2131886817));
        titles.add(getString(2131886123));

        FragmentManager fragmentManager = getChildFragmentManager();
        // After state restore, the child manager may already hold restored copies of the three
        // page types. Those parented to this fragment are removed, so the adapter shows only the
        // instances held in the fields below.
        if (savedInstanceState != null && fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            List<Fragment> removable = new ArrayList<>();
            for (Fragment fragment : fragments) {
                if (!((fragment instanceof PersonMyVideoFragment) || (fragment instanceof PersonLikeFragment) || (fragment instanceof AlbumFragment))) {
                    continue;
                }
                if (fragment.getParentFragment() instanceof MeFragment) {
                    removable.add(fragment);
                }
            }
            AndroidUtils.removeFragmentsFromStore(fragmentManager, removable);
        }

        ArrayList<Fragment> fragments = new ArrayList<>();
        if (videoFragment == null) {
            Bundle args = new Bundle();
            // Only the videos page is created with the draft-box flag set.
            args.putBoolean("show_draft_box", true);
            videoFragment = new PersonMyVideoFragment();
            videoFragment.setArguments(args);
        }
        if (likesFragment == null) {
            likesFragment = new PersonLikeFragment();
        }
        if (albumFragment == null) {
            albumFragment = new AlbumFragment();
            albumFragment.setCountListener(this::onAlbumCountChanged);
        }

        fragments.add(videoFragment);
        fragments.add(likesFragment);
        fragments.add(albumFragment);

        // Built on the child fragment manager, so the pages belong to this fragment.
        TitledFragmentPagerAdapter tabAdapter = new TitledFragmentPagerAdapter(fragmentManager, fragments, false);
        tabAdapter.setTitles(titles);

        viewPager = rootView.findViewById(2131363567);
        // A limit of 2 keeps all three pages alive while any one of them shows.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each settled page change logs a page view whose host names the new page.
                reportPageStat();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout = rootView.findViewById(2131363565);
        tabLayout.addTab(2131232041);
        tabLayout.addTab(2131232038);
        tabLayout.addTab(2131230829, 2131231637);
        tabLayout.setupWithViewPager(viewPager, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Logged out, only the album page may be used. A tap on another tab opens login
                // and snaps the pager and tab back to album. The album is asked to load as it is
                // now in view.
                if (!isLoggedIn() && tab.getPosition() != 2) {
                    openOtherLoginPage();
                    viewPager.setCurrentItem(2);
                    tabLayout.setDefaultSelect(2, true);
                    if (albumFragment != null) {
                        albumFragment.loadWhenVisible(true, true);
                    }
                    return;
                }
                viewPager.setCurrentItem(tab.getPosition());
                tabLayout.setTabState(tab, true);
                switch (tab.getPosition()) {
                    case 0:
                        // Event 100121 records which tab the user chose.
                        StatisticsManager.reportEvent(100121, "videos");
                        break;
                    case 1:
                        StatisticsManager.reportEvent(100121, "likes");
                        break;
                    case 2:
                        StatisticsManager.reportEvent(100121, "album");
                        break;
                }
                if (albumFragment != null) {
                    // The album is told whether it is now visible, so it loads only when shown.
                    albumFragment.loadWhenVisible(tab.getPosition() == 2, true);
                }
                // The draft tip appears with the album tab and the upload hint with the videos
                // tab. Passing null hides each one.
                setDraftView(tab.getPosition() == 2 ? getView() : null);
                updateUploadHint(tab.getPosition() == 0 ? getView() : null);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabLayout.setTabState(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.infoWithTag("VideoTabLayout", "reselected.");
            }
        });

        // Starts on the album page when logged out and on videos when logged in. Only the
        // logged-in start reports the tab event.
        int currentIndex = 2;
        if (isLoggedIn()) {
            currentIndex = 0;
            StatisticsManager.reportEvent(100121, "videos");
        }
        viewPager.setCurrentItem(currentIndex);
        tabLayout.setDefaultSelect(currentIndex, true);
        // Writes the album tab label now; the other tabs get theirs when counts arrive.
        updateTabCount(2, 0L);

        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the status-bar top margin is applied once
                // after the first layout and not again on every later pass.
                headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int statusBarHeight = AndroidUtils.getStatusBarHeight(getContext());
                FrameLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) headerView.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                headerView.setLayoutParams(params);
            }
        });

        bindTitleViews(rootView);
        // Both user data and the header need the views found above, so this call comes last.
        reloadUserData();
        rootView.findViewById(2131363422).setOnClickListener(this);
    }

    private boolean shouldShowBindTip() {
        // Reads the bind-tip flag, true when it was never written, and writes true back before
        // returning the value read.
        boolean result = AppPreferences.getInstance().getBoolean("me_fragment_show_bind", true);
        AppPreferences.getInstance().putBoolean("me_fragment_show_bind", true);
        return result;
    }

    private void onToolbarSlide(float offset, boolean collapsed) {
        // Collapsed with the slide offset below 0.2, the loading view is hidden and the visible
        // list reloads. hideLoading returns true only if it was showing, so one pull causes one
        // refresh. Not collapsed with an offset above 0.8, loading is shown.
        if (collapsed) {
            if (offset < 0.2 && hideLoading()) {
                refreshCurrentList();
            }
            return;
        }
        if (offset > 0.8) {
            showLoading();
        }
    }

    private void onAppBarOffsetChanged(AppBarLayout appbar, int verticalOffset) {
        // Ratio of scroll to full range, from 0 to 1. Scrolling 150 px of a 300 px range gives
        // 0.5, so the tint is halfway between -1 (opaque white as an ARGB int) and the dark grey
        // color.
        float ratio = Math.abs(verticalOffset) * 1.0f / appbar.getTotalScrollRange();
        int color = (Integer) colorEvaluator.evaluate(ratio, -1, ContextCompat.getColor(requireContext(), com.talriza.chat.net.R.color.color_333333));
        messageButton.setColorFilter(color);
        settingsButton.setColorFilter(color);
        // Offset 0 means fully expanded: loading hides, the title bar and status bar go
        // transparent and the toolbar title hides, but only on entering this state.
        if (verticalOffset == 0) {
            if (toolbarState != CollapsingToolbarLayoutState.EXPANDED) {
                toolbarState = CollapsingToolbarLayoutState.EXPANDED;
                hideLoading();
                int transparent = getResources().getColor(com.talriza.chat.net.R.color.transparent);
                titleBar.setBackgroundColor(transparent);
                getActivity().getWindow().setStatusBarColor(transparent);
                toolbarTitle.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        // Full scroll range means collapsed: the bars turn white and the toolbar title shows,
        // again only on entering this state.
        if (Math.abs(verticalOffset) >= appbar.getTotalScrollRange()) {
            if (toolbarState != CollapsingToolbarLayoutState.COLLAPSED) {
                int white = ContextCompat.getColor(getContext(), com.tornetra.common.R.color.white);
                titleBar.setBackgroundColor(white);
                getActivity().getWindow().setStatusBarColor(white);
                toolbarState = CollapsingToolbarLayoutState.COLLAPSED;
                toolbarTitle.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        if (toolbarState != CollapsingToolbarLayoutState.INTERNEDIATE) {
            // Between the two ends, leaving the collapsed state restores the transparent bars and
            // hidden title. Coming from expanded changes nothing but the state.
            if (toolbarState == CollapsingToolbarLayoutState.COLLAPSED) {
                int transparent = ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.transparent);
                toolbarTitle.setVisibility(View.INVISIBLE);
                titleBar.setBackgroundColor(transparent);
                getActivity().getWindow().setStatusBarColor(transparent);
            }
            toolbarState = CollapsingToolbarLayoutState.INTERNEDIATE;
        }
    }

    private void onAlbumCountChanged(int count) {
    }

    private void openMeTask(String link, View view, Animator animator) {
        // Opens the link through AdConfigHelper with a router tagged "me_task". The router is
        // created on first use and then reused.
        if (router == null) {
            router = new Router("me_task");
        }
        AdConfigHelper.getInstance().openAdLink(null, getContext(), link, router);
    }

    private void onNoticeClicked(String link, View view) {
        // A second tap within 1000 ms is ignored. Otherwise a click animation plays, and its
        // callback opens the link.
        if (!AndroidUtils.isRepeatedClick(view, 1000)) {
            AnimUtils.animateClick(view, (clickedView, dismissAnim) -> openMeTask(link, clickedView, dismissAnim));
        }
    }

    private void onNoticeTipDismissed(TextView textView, View view) {
        // Hides the tip, removes the overlay from the root and records the click. Because the
        // count is no longer zero, showNoticeTip will not build the tip again.
        textView.setVisibility(View.GONE);
        ((FrameLayout) rootView).removeView(tipLayout);
        NoticePermanentControl.getInstance().saveClickNoticeCount();
    }

    private void loadCoverBackground() {
        // With no stored background, the default cover drawable is passed as the placeholder. With
        // one, the cover-edit guide is marked as shown and the image loads with no placeholder.
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.getMePageBackground())) {
            GlideUtil.load(coverImage, userInfo.getMePageBackground(), 2131689829);
        } else {
            AppPreferences.getInstance().setEditCoverGuideShown(true);
            GlideUtil.load(coverImage, userInfo.getMePageBackground(), 0);
        }
    }

    private void loadNoticeImage(String imgUrl) {
        // The view is shown before loading so the new image has room. The URL must be non-null,
        // because the gif check calls methods on it.
        if (headerImage == null) {
            return;
        }
        if (headerImage.getVisibility() != View.VISIBLE) {
            headerImage.setVisibility(View.VISIBLE);
        }
        // GIF URLs go through asGif() so the animation is kept. Both paths resize the view
        // from the decoded size.
        if (imgUrl.endsWith(".gif") || imgUrl.contains(".gif")) {
            GlideHelper.withFragment(this)
                    .asGif()
                    .load(imgUrl)
                    .addListener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Minimum width and height of the decoded drawable give the size used
                            // for the view. Returning false lets Glide still put the image into
                            // the target.
                            int intrinsicWidth = resource.getMinimumWidth();
                            int intrinsicHeight = resource.getMinimumHeight();
                            resizeNoticeImage(intrinsicWidth, intrinsicHeight);
                            return false;
                        }
                    })
                    .into(headerImage);
        } else {
            GlideHelper.withFragment(this)
                    .load(imgUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            int intrinsicWidth = resource.getMinimumWidth();
                            int intrinsicHeight = resource.getMinimumHeight();
                            resizeNoticeImage(intrinsicWidth, intrinsicHeight);
                            return false;
                        }
                    })
                    .into(headerImage);
        }
    }

    private void onNoticeEvent(UserResponse event) {
        // A non-zero status code is ignored, so the notice image keeps whatever it showed before.
        if (event.getStatusCode() != 0) {
            return;
        }
        handleNotice(event.getPayload());
    }

    private void handleNotice(UserProfile payload) {
        // A count of 0 hides the notice image and clears its click handler. Only type 0 is
        // handled. It needs both a first image and a link, and otherwise the view is left as it
        // was.
        if (payload.getCount() == 0) {
            if (headerImage != null && headerImage.getVisibility() != View.GONE) {
                headerImage.setOnClickListener(null);
                headerImage.setVisibility(View.GONE);
            }
            return;
        }
        if (payload.getType() != 0) {
            return;
        }
        List<String> imgs = payload.getImages();
        String imgUrl = null;
        if (imgs != null && !imgs.isEmpty()) {
            imgUrl = imgs.get(0);
        }
        String link = payload.getUrl();
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(link)) {
            return;
        }
        loadNoticeImage(imgUrl);
        setNoticeClick(link);
    }

    private void refreshCurrentList() {
        // Logged out, only the album page can refresh. Logged in, the counts are requested again
        // and the visible list reloads. On the album page only the counts request runs.
        if (!isLoggedIn()) {
            if (viewPager != null && viewPager.getCurrentItem() == 2 && albumFragment != null) {
                albumFragment.refresh();
            }
            return;
        }
        if (presenter != null && userInfo != null) {
            presenter.loadAfListNum(userInfo.getUserId());
        }
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 0) {
                if (videoFragment != null) {
                    videoFragment.refreshVideos();
                }
            } else if (viewPager.getCurrentItem() != 2 && likesFragment != null) {
                likesFragment.refreshList();
            }
        }
    }

    private void fillCountInfo() {
        // Fills listNumInfo from the user's own fields without a network response. Videos are set
        // to -1 and likes to 0 in both branches, and logged out every other count is -1. The
        // logged-in branch needs userInfo to be non-null.
        if (listNumInfo == null) {
            listNumInfo = new AfListNumInfo();
        }
        if (isLoggedIn()) {
            listNumInfo.follower = userInfo.getFollowerNumber();
            listNumInfo.following = userInfo.getFollowingNumber();
            listNumInfo.setReceiveLikes(userInfo.getReceiveLikes());
            listNumInfo.videos = -1;
            listNumInfo.likes = 0;
            listNumInfo.setReceiveDuets(userInfo.getReceiveDuets());
        } else {
            listNumInfo.follower = -1;
            listNumInfo.following = -1;
            listNumInfo.setReceiveLikes(-1L);
            listNumInfo.videos = -1;
            listNumInfo.likes = 0;
            listNumInfo.setReceiveDuets(-1);
        }
        updateCounts(listNumInfo);
    }

    private void setTopSpacing(boolean show) {
        // The spacer is 16 dp tall when shown and 1 dp otherwise. bindUserInfo picks the tall one
        // for logged-in users.
        ConstraintLayout.LayoutParams spacerParams = (ConstraintLayout.LayoutParams) spacerView.getLayoutParams();
        spacerParams.height = AndroidUtils.dpToPxInt(getContext(), show ? 16 : 1);
        spacerView.setLayoutParams(spacerParams);
    }

    private void updateHeaderLayout(boolean showNotice) {
        // The alternate layout needs both a login type value of 4 and showNotice true. Any other
        // case uses the default layout, with the follow count placed below the bio view.
        if (AppPreferences.getInstance().getLoginTypeValue() != 4 || !showNotice) {
            headerContainer.setVisibility(View.VISIBLE);
            coverOverlay.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams countParams = (ConstraintLayout.LayoutParams) followCountText.getLayoutParams();
            countParams.topToBottom = 2131364507;
            followCountText.setLayoutParams(countParams);
            return;
        }
        headerContainer.setVisibility(View.INVISIBLE);
        coverOverlay.setVisibility(View.VISIBLE);
        coverLayout.setVisibility(View.VISIBLE);
        // In the alternate layout the header container stays invisible but keeps its space, and it
        // is anchored below the cover layout.
        ConstraintLayout.LayoutParams headerParams = (ConstraintLayout.LayoutParams) headerContainer.getLayoutParams();
        headerParams.topToBottom = 2131362266;
        headerContainer.setLayoutParams(headerParams);
    }

    private void loadCreatorIcon(String url) {
        // Tied to the banner view, so the request follows that view's lifecycle. A failed load
        // hides the banner so no empty box stays on screen.
        GlideHelper.withView(bannerImage)
                .load(url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        bannerImage.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A URL containing ".webp" is assumed to give a WebpDrawable. It is set to
                        // loop without end, and returning false lets Glide still show it.
                        if (url.contains(".webp")) {
                            WebpDrawable drawable = (WebpDrawable) resource;
                            drawable.setLoopCount(-1);
                            drawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                                @Override
                                public void onAnimationStart(Drawable drawable) {
                                    super.onAnimationStart(drawable);
                                }
                            });
                        }
                        return false;
                    }
                }).into(bannerImage);
    }

    private void setListLoading(boolean loading) {
        // Forwards to the footer of the visible list. showLoading passes false and hideLoading
        // passes true. The album page is not touched.
        if (viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() == 0) {
            if (videoFragment != null) {
                videoFragment.setNoMoreVisible(loading);
            }
        } else if (viewPager.getCurrentItem() == 1 && likesFragment != null) {
            likesFragment.setNoMoreState(loading);
        }
    }

    private void bindUserInfo() {
        // Tabs and line breaks in the name become spaces, so the name and toolbar title stay on
        // one line.
        String displayName = userInfo.getName().replaceAll("[\\t\\n\\r]", " ");
        nameText.setText(displayName);
        toolbarTitle.setText(displayName);

        // 加载头像
        if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
            GlideUtil.loadAvatar(avatarImage, userInfo.getAvatarUrl());
        } else {
            GlideUtil.loadAvatar(avatarImage, userInfo.getSmallAvatarUrl());
        }

        String age = userInfo.getAge();
        String constellation = userInfo.getConstellation();
        // The gender icon is 0, meaning no drawable, when the user is neither female nor male. In
        // that case genderUnknown is set for the hint choices below.
        int genderIcon = 0;
        boolean genderUnknown = false;
        setBio(userInfo.getUser_bio());
        if (userInfo.isFemale()) {
            genderIcon = 2131231610;
        } else if (userInfo.isMale()) {
            genderIcon = 2131231640;
        } else {
            genderUnknown = true;
        }
        ageText.setCompoundDrawablesWithIntrinsicBounds(genderIcon, 0, 0, 0);

        // 设置年龄
        if (TextUtils.isEmpty(age)) {
            ageText.setVisibility(View.VISIBLE);
            ageHintText.setVisibility(View.VISIBLE);
        } else {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(age);
        }


        // 设置星座
        if (!TextUtils.isEmpty(constellation)) {
            constellationText.setVisibility(View.GONE);
            constellationText.setText(constellation);
            constellationText.setCompoundDrawablesWithIntrinsicBounds(userInfo.getConstellationIcon(), 0, 0, 0);
        } else {
            constellationText.setVisibility(View.GONE);
        }

        // 根据登录状态和信息完整度调整显示
        if (TextUtils.isEmpty(age) && genderUnknown && isLoggedIn()) {
            ageText.setVisibility(View.GONE);
            ageHintText.setCompoundDrawablesWithIntrinsicBounds(2131231493, 0, 0, 0);
            ageHintText.setText(getString(2131886893));
            ageHintText.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(age) && !genderUnknown && isLoggedIn()) {
            ageText.setCompoundDrawablesWithIntrinsicBounds(genderIcon, 0, 0, 0);
            ageHintText.setCompoundDrawablesWithIntrinsicBounds(2131231493, 0, 0, 0);
            ageHintText.setText(getString(2131886892));
            ageHintText.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(age) && genderUnknown && isLoggedIn()) {
            ageHintText.setCompoundDrawablesWithIntrinsicBounds(2131231493, 0, 0, 0);
            ageHintText.setText(getString(2131886894));
            ageHintText.setVisibility(View.VISIBLE);
        } else {
            if (isLoggedIn()) {
                ageText.setVisibility(View.VISIBLE);
                ageText.setText(age);
                ageText.setCompoundDrawablesWithIntrinsicBounds(genderIcon, 0, 0, 0);
            } else {
                ageText.setVisibility(View.GONE);
            }
            ageHintText.setVisibility(View.GONE);
        }

        if (!isLoggedIn()) {
            setTopSpacing(false);
        } else {
            setTopSpacing(true);
        }
        // The edit button needs edit_status 0, a logged-in session and a user matching the current
        // account. The placeholder user fails the first check.
        if (userInfo.getEdit_status() == 0 && AppPreferences.getInstance().isLoggedIn() && AppPreferences.isCurrentUser(userInfo)) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        // When lannetro_id is empty, the plain id is shown in its place.
        if (TextUtils.isEmpty(userInfo.lannetro_id)) {
            lannetroIdText.setText(getString(2131886932, userInfo.getId()));
        } else {
            lannetroIdText.setText(getString(2131886932, userInfo.lannetro_id));
        }
        if (userInfo.isVIP()) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(2131231708);
        } else {
            vipIcon.setVisibility(View.INVISIBLE);
        }
        actionButton.setVisibility(View.VISIBLE);
        // Background, text and text colour change with login, turning the button into either an
        // edit entry or a login entry.
        actionButton.setBackgroundResource(isLoggedIn() ? 2131231917 : 2131230859);
        actionButton.setText(isLoggedIn() ? 2131886465 : 2131886934);
        actionButton.setTextColor(ContextCompat.getColor(getContext(), isLoggedIn() ? com.talriza.chat.net.R.color.color_333333 : com.tornetra.common.R.color.white));
        // Offline, no count response will come, so the counts are filled from the cached user's
        // own fields.
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            fillCountInfo();
        }
        countsHelper.bindListNumInfo(listNumInfo);
        // Ends by asking for thumbnails, which are throttled and may return without a request.
        loadThumbnails();
    }

    private void setNoticeClick(String link) {
        if (headerImage == null) {
            return;
        }
        // The link is captured when the listener is set. A later notice replaces the listener with
        // its own link.
        headerImage.setOnClickListener(v -> onNoticeClicked(link, v));
    }

    private void updateTabCount(int index, long count) {
        // Only the videos tab, index 0, shows the formatted count. The likes and album tabs get
        // empty text with a different second argument each. A count of -1 still goes through
        // formatCount.
        String value = CommonUtils.formatCount(count);
        if (index == 0) {
            tabLayout.setTabText(index, 4, value);
        } else if (index == 1) {
            tabLayout.setTabText(index, 0, "");
        } else {
            tabLayout.setTabText(index, 2, "");
        }
    }

    private void dispatchError(int errorCode, String message, int type) {
        // Once counts have loaded, later errors are not passed to the child lists, so content
        // already shown is not replaced by an error state.
        if (dataLoaded) {
            return;
        }
        if (videoFragment != null) {
            videoFragment.showError(errorCode, message, type);
        }
        if (likesFragment != null) {
            likesFragment.onVideoStatus(errorCode, message, type);
        }
    }

    private void applyThumbnails(List thumbnails) {
        setThumbnails(thumbnails);
    }

    private void onDismissTip(View view) {
        // Opens the bind flow tagged "me_tip" and clears the first-bind flag, so showFirstBindTip
        // will not schedule the bind screen again.
        LoginLauncher.startBind(getContext(), "me_tip");
        AppPreferences.getInstance().putBoolean("me_fragment_first_bind", false);
    }

    private void showFirstBindTip() {
        // Runs once while the first-bind flag is set and the user is logged in. The bind screen
        // opens after 500 ms, and the flag is cleared at once so a second call in between does
        // nothing.
        boolean firstBind = AppPreferences.getInstance().getBoolean("me_fragment_first_bind", true);
        if (LoginLauncher.isLoggedIn() && firstBind && avatarImage != null) {
            avatarImage.postDelayed(() -> {
                showFirstTip();
            }, 500);
            AppPreferences.getInstance().putBoolean("me_fragment_first_bind", false);
        }
    }

    private void updateLikes(long count, boolean fromEvent) {
        // A value from the like response is stored and bound. The fallback path reuses the stored
        // value without rebinding. Either way, the congratulation dialog is shown when a user is
        // known.
        if (fromEvent) {
            listNumInfo.setReceiveLikes(count);
            countsHelper.bindLikeCount(count);
        }
        if (userInfo != null) {
            CongratulationDialog.show(getFragmentManager(), userInfo.getName(), count);
        }
    }

    private void showFirstLoginTip() {
        // First visit only: after a 500 ms delay on the avatar view it opens the login page tagged
        // "me_first". The flag is cleared at once.
        if (AppPreferences.getInstance().getBoolean("me_fragment_first_login", true)) {
            avatarImage.postDelayed(this::openFirstLoginPage, 500);
            AppPreferences.getInstance().putBoolean("me_fragment_first_login", false);
        }
    }

    protected void showLoading() {
        // Acts only when the view is GONE, so repeat calls while it shows do not restart the
        // animation.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
            setListLoading(false);
        }
    }

    public void refreshNoticeDot() {
        // Uses INVISIBLE instead of GONE so the dot keeps its layout space.
        if (!isLoggedIn() || noticeDot == null) {
            return;
        }
        boolean hasUnreadNotice = NoticesManager.getInstance().hasUnreadNotice();
        noticeDot.setVisibility(hasUnreadNotice ? View.VISIBLE : View.INVISIBLE);
    }

    protected boolean hideLoading() {
        // Returns true only when it really hid a visible loading view. onToolbarSlide uses this to
        // refresh once per pull.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
            setListLoading(true);
            return true;
        }
        return false;
    }

    @Override
    public void refreshPage() {
        // Asks for counts only before the first successful load. After that, onResume's timed
        // reload and the event handlers keep them current.
        if (presenter != null && userInfo != null && !dataLoaded) {
            presenter.loadAfListNum(userInfo.getUserId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vipIcon != null) {
            vipIcon.setImageDrawable(null);
        }
        if (bannerImage != null) {
            bannerImage.setImageDrawable(null);
        }
        // Registration happens in markLazyInitDone, so this pairs with it.
        EventBus.getDefault().unregister(this);
        if (router != null) {
            router = null;
        }
        if (headerImage != null) {
            headerImage.setOnClickListener(null);
        }
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }

        if (avatarImage != null) {
            avatarImage.setImageDrawable(null);
        }
    }

    @Override
    public void onThumbnailsLoaded(List<PhotoThumbnailInfo> thumbnails) {
        // The result is applied on the main thread because it changes the grid view.
        runOnMainThread(() -> applyThumbnails(thumbnails));
    }

    @Override
    public void onThumbnailsError(int errorCode, String errorMessage) {
        hideThumbnails(errorCode, errorMessage);
    }

    @Override
    public String getClsName() {
        return "MeFragment";
    }

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    public void refreshVideoList() {
        // Reloads the draft list and then re-checks the upload hint, which depends on pending
        // drafts.
        videoFragment.loadDraftVideos();
        updateUploadHint(getView());
    }

    @Override
    public void markLazyInitDone() {
        // Lazy init runs at most once, and only when isAdded() holds. The ViewStub can be inflated only
        // once, so a second pass would fail.
        if (!(isAdded() && !isLazyInitDone())) {
            return;
        }
        super.markLazyInitDone();
        // The stub holds the real content, and inflating it replaces the stub. initViews needs the
        // views, and the placeholder user and EventBus registration come after so that handlers
        // find views already built.
        View content = ((ViewStub) rootView.findViewById(2131363252)).inflate();
        initViews(content, savedState);
        setupDefaultUser();
        EventBus.getDefault().register(this);
        showFirstLoginTip();
    }

    @Override
    public void retryRequest(LoopRetryBean event) {
        // Only a retry of request type 12 is handled here. onError queues that type for the count
        // request, so a retry reloads the counts.
        if (event != null && event.getRetry() && presenter != null && event.getType() == 12 && isLoggedIn() && userInfo != null) {
            presenter.loadAfListNum(userInfo.getUserId());
        }
    }

    public void updateUploadHint(View hintAnchorView) {
        // Shown only with an anchor view, while logged in, on the videos tab, and while the shoot
        // tip setting is on. Any other call hides an arrow that already exists.
        if (hintAnchorView != null && isLoggedIn() && isVideoTab() && AppPreferences.getInstance().isTipsShoot()) {
            if (uploadHintArrow == null) {
                ((ViewStub) hintAnchorView.findViewById(2131364586)).inflate();

                uploadHintArrow = hintAnchorView.findViewById(2131363049);
            }
            // The arrow is shown only in English locales, and only when the child is on index 0
            // with no pending upload draft.
            if (uploadHintArrow != null && StringUtils.isEnglish(getContext())) {
                int visibility = View.GONE;
                // The arrow shows only on the child's first index while no upload draft is
                // pending.
                if (videoFragment != null && videoFragment.currentIndex == 0 && !UploadDraftManager.INSTANCE.hasPending()) {
                    visibility = View.VISIBLE;
                }
                uploadHintArrow.setVisibility(visibility);
            }
        } else if (uploadHintArrow != null) {
            uploadHintArrow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void trackPageView() {
        // Logs a page view when active. If the page is visible on the album tab, the album is
        // asked to schedule a retry.
        super.reportPageViewIfActive(buildPageInfo());
        if (albumFragment != null && isPageVisible() && viewPager.getCurrentItem() == 2) {
            albumFragment.scheduleRetry();
        }
        if (isPageVisible()) {
            // A visible page sets the status bar white only when the header is collapsed. A hidden
            // page sets it transparent.
            if (toolbarState == CollapsingToolbarLayoutState.COLLAPSED && getActivity() != null) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(com.tornetra.common.R.color.white));
            }
        } else if (getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(com.talriza.chat.net.R.color.transparent));
        }
    }

    @Override
    public void setCreatorInfo(CreatorCenterInfo info) {
        // Stores the data and updates the entry at once. onResume updates it again on each resume.
        creatorInfo = info;
        updateCreatorEntry();
    }

    @Override
    public void onReceiveLikesError(int errorCode, String errorMessage) {
        // On error the stored likes value is reused and the dialog still appears.
        if (listNumInfo != null) {
            updateLikes(listNumInfo.getReceiveLikes(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            returnedFromSettings = false;
        }
        if (!isLoggedIn()) {
            // Logged out, the creator data is dropped so updateCreatorEntry hides the banner.
            creatorInfo = null;
        }
        updateCreatorEntry();

        // A like change seen earlier reloads the likes list when that page is showing.
        if (likesChanged && likesFragment != null && viewPager.getCurrentItem() == 1) {
            likesFragment.refreshList();
        }
        long now = SystemClock.elapsedRealtime();
        // Timed reload: only after a count response has stamped lastResumeTime, and when the gap
        // reaches getMeProfile() in elapsedRealtime milliseconds. With a 60000 threshold, a
        // response at 100000 and a resume at 170000, the 70000 gap triggers a reload.
        // pendingRefresh makes the response a light update.
        if (lastResumeTime > 0 && now - lastResumeTime >= AppPreferences.getInstance().getMeProfile() && presenter != null && userInfo != null && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            pendingRefresh = true;
            presenter.loadAfListNum(userInfo.getUserId());
        }
        refreshNoticeDot();
    }

    @Override
    public void onError(int errorCode, String errorMessage, int type) {
        hideLoading();
        // Error code 110000 shows the token-expired message and logs the app out. The children
        // still get the error below.
        if (errorCode == 110000) {
            showToastRes(com.talriza.chat.net.R.string.base_token_expired);
            VshowApplication.getInstance().logout();
        } else if (type != 12) {
            // For requests other than type 12, -99 means no network. Before the first load it
            // waits for connectivity; after that it only shows a message.
            if (errorCode == -99) {
                if (!dataLoaded) {
                    requestConnectivity();
                } else {
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                }
            } else {
                showToast(errorMessage);
            }
        } else if (!CommonUtils.isErrorCode(errorCode) || !AndroidUtils.isNetworkAvailable() || isRetryLimited(type)) {
        } else {
            enqueueRetry(new LoopRetryBean(type));
            return;
        }
        dispatchError(errorCode, errorMessage, type);
    }

    @Override
    public void onListNumLoaded(AfListNumInfo info) {
        // The first response only stamps the time and then takes the full path. Later responses
        // stamp it too, and when pendingRefresh is set they update just the counts and cached
        // user, then return.
        if (lastResumeTime == 0) {
            lastResumeTime = SystemClock.elapsedRealtime();
        } else {
            lastResumeTime = SystemClock.elapsedRealtime();
            // A periodic refresh started on resume only updates the counts and the cached user
            if (pendingRefresh) {
                pendingRefresh = false;
                countsHelper.bindListNumInfo(info);
                if (userInfo.updateInfo(info)) {
                    CacheManager.getInstance().setUserInfo(userInfo);
                }
                return;
            }
        }

        // Full path: store the counts, mark the data loaded, pass the following count to
        // FollowManager, stop connectivity watching, reload drafts, merge the counts into the user
        // and re-cache it if that changed, then rebind the header and cover and hide loading.
        // userInfo must be non-null.
        listNumInfo = info;
        updateCounts(info);
        dataLoaded = true;

        FollowManager.getInstance().setFollowingCount(info.following);
        stopObservingConnectivity();
        refreshVideoList();
        if (userInfo.updateInfo(info)) {
            CacheManager.getInstance().setUserInfo(userInfo);
        }
        bindUserInfo();
        loadCoverBackground();
        hideLoading();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        // Inflated with no parent, so the container's layout params do not apply here.
        rootView = inflater.inflate(2131558937, null);
        // The runnable starts lazy init after 5.5 seconds. The guard in markLazyInitDone stops a
        // second trigger from inflating the stub again.
        new Handler(Looper.getMainLooper()).postDelayed(
                new BaseSwipeBackFragment.DelayLazyInitRunnable(this), 5500L);
        return rootView;
    }

    public void setDraftView(View draftView) {
        // A non-null view inflates the draft stub once and shows its tip. Null hides a tip that
        // was already inflated.
        if (draftView != null) {
            if (tipButtonView == null) {
                ((ViewStub) draftView.findViewById(2131364585)).inflate();
                tipButtonView = draftView.findViewById(2131364333);
            }
            if (tipButtonView != null) {
                tipButtonView.setVisibility(View.VISIBLE);
            }
        } else if (tipButtonView != null) {
            tipButtonView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Removes the notice tip overlay if it is still attached, then lets the normal back
        // handling run.
        if (tipLayout != null) {
            ViewParent parent = tipLayout.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(tipLayout);
            }
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onClick(View view) {
        // Taps repeated within 1500 ms are dropped, except on the cover image and the view with id
        // 2131363546.
        if (AndroidUtils.isRepeatedClick(view, 1500)
                && view.getId() != 2131364502
                && view.getId() != 2131363546) {
            return;
        }
        // Handlers below may use userInfo even before lazy init filled it. The cached user is
        // loaded when logged in, or the placeholder otherwise.
        if (userInfo == null) {
            if (isLoggedIn()) {
                this.userInfo = CacheManager.getInstance().getUserInfo();
            } else {
                this.userInfo = createDefaultUserInfo();
            }
        }

        int id = view.getId();
        // The avatar opens a dialog with the avatar URL and the current image as a bitmap. When
        // the view has no drawable yet, a fallback drawable is used.
        if (id == 2131363556) {
            String avatarUrl = "";
            if (userInfo != null) {
                avatarUrl = this.userInfo.getAvatarUrl();
            }
            Drawable drawable = avatarImage.getDrawable();
            if (drawable == null) {
                drawable = getResources().getDrawable(2131231721);
            }

            AvatarDialog.show(getChildFragmentManager(), avatarUrl, CommonUtils.drawableToBitmap(drawable));
        } else if (id != 2131364502
                && id != 2131363546
                && id != 2131364252) {
            // followCountText requires login, reports event 100108 and needs a network connection
            // before asking the presenter for the fan count.
            if (id == 2131364443) {
                if (!isLoggedIn()) {
                    openOtherLoginPage();
                    return;
                }
                StatisticsManager.reportEvent(100108);
                if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                    return;
                }
                presenter.loadFansCount(userInfo.getUserId());
            } else if (id == 2131364442) {
                if (!isLoggedIn()) {
                    openOtherLoginPage();
                } else {
                    UserRelationActivity.startFollowing(getContext(), currentUserId());
                }
            } else if (id == 2131364441) {
                if (!isLoggedIn()) {
                    openOtherLoginPage();
                } else {
                    UserRelationActivity.startFollowers(getContext(), currentUserId());
                }
            } else if (id == 2131364440) {
                if (!isLoggedIn()) {
                    openOtherLoginPage();
                } else {
                    UserRelationActivity.startFriends(getContext(), currentUserId());
                }
            } else if (id == 2131362766) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                // SINGLE_TOP stops a second settings screen being stacked on top of one already at
                // the top.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Set when settings opens. onResume resets it on the next resume.
                returnedFromSettings = true;
            } else if (id == 2131362108
                    || id == 2131364374) {
                if (!isLoggedIn()) {
                    openLoginPage("me_login");
                } else {
                    Intent intent = new Intent(getActivity(), ProfileEditorActivity.class);
                    startActivity(intent);
                }
            } else if (id == 2131362952) {
                // The creator banner logs event 100291 and opens the creator URL in a web view.
                // With no creator data it does nothing.
                if (!isLoggedIn()) {
                    openLoginPage("me_login");
                } else if (creatorInfo != null) {
                    StatisticsManager.getInstance().sendOrQueue(StatisticsManager.getInstance().createEventForType(100291), false);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("bannerhtmlurl", creatorInfo.getUrl());
                    startActivity(intent);
                }
            } else if (id == 2131362960) {
                if (!isLoggedIn()) {
                    openOtherLoginPage();
                } else {
                    // The edit button opens the same editor with PROFILE_TYPE set to 2.
                    Intent intent = new Intent(getActivity(), ProfileEditorActivity.class);
                    intent.putExtra("PROFILE_TYPE", 2);
                    startActivity(intent);
                }
            } else if (id == 2131364189) {
                onDismissTip(view);
            } else if (id == 2131363422) {
                // The message entry records the visit time, syncs the unread count when online,
                // refreshes the dot and opens the message list. It also removes the notice tip
                // overlay.
                NoticesManager.getInstance().saveAndUpdateTimes(true);
                Context context = view.getContext();
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    SyncManager.getInstance().syncUnreadCountWithCallback(false, true);
                }
                this.refreshNoticeDot();
                MessageListActivity.Companion.start(requireContext());
                if (tipLayout != null) {
                    tipLayout.setVisibility(View.GONE);
                    ((FrameLayout) rootView).removeView(tipLayout);
                }
            }
        } else if (isLoggedIn()) {
            CoverEditorActivity.start(getActivity(), userInfo.getMePageBackground());
            AppPreferences.getInstance().setEditCoverGuideShown(true);
        }
    }

    private void openOtherLoginPage() {
        openLoginPage("me_other");
    }

    private void openLoginPage(String source) {
        // Every login path here goes through LoginLauncher with a source tag that says where the
        // tap came from.
        LoginLauncher.startLikeLoginIfOnline(getActivity(), source);
    }

    public void onEventMainThread(MeChangeInfo eventInfo) {
        // A profile edit clears dataLoaded so the next reloadUserData fetches again, and shows the
        // local avatar file at once. Nothing else in the event is handled.
        if (eventInfo.isUpdateProfile()) {
            dataLoaded = false;
            String path = eventInfo.profileInfo;
            if (path != null) {
                AndroidUtils.showLocalImage(path, getContext(), avatarImage);
            }
            return;
        }
        // Follow events change the following count by one. An unfollow never takes it below 0: a
        // count of 0 stays 0.
        if (eventInfo.hasReqType()) {
            if (!eventInfo.isUnfollowRequest()) {
                listNumInfo.following++;
            } else {
                // 否则取关请求
                int count = listNumInfo.following;
                if (count >= 1) {
                    listNumInfo.following = count - 1;
                }
            }
            countsHelper.bindFollowingCount(listNumInfo.following);
        }
        // A user with no userid is replaced by the cached user. The branches below use it, and the
        // upload branch writes it back to the cache.
        if (userInfo != null && TextUtils.isEmpty(userInfo.userid)) {
            userInfo = CacheManager.getInstance().getUserInfo();
        }
        if (eventInfo.isUploadVideo()) {
            // Upload events add the event's value to the video count and refresh the list when
            // asked. After 3 seconds the upload hint is re-checked, and the new count is saved
            // into the cached user.
            listNumInfo.videos += eventInfo.getValue();
            updateVideosCount();
            if (eventInfo.notify) {
                videoFragment.refreshVideos();
            }
            new Handler().postDelayed(this::refreshTab, 3000L);
            userInfo.setPublishedPassedNum(listNumInfo.videos);
            CacheManager.getInstance().setUserInfo(userInfo);
        }
        if (eventInfo.isEvaluateVideo()) {
            videoFragment.refreshVideos();
        }
        if (eventInfo.isCheckFlag()) {
            // Like events change the likes count, reload the likes list and set likesChanged for
            // onResume.
            listNumInfo.likes += eventInfo.getValue();
            updateLikesCount();
            likesFragment.refreshList();
            likesChanged = true;
        }
        // A cover update with extra info asks for counts again, and onListNumLoaded then reloads
        // the cover background.
        if (eventInfo.isUpdateCover() && !TextUtils.isEmpty(eventInfo.extraInfo)) {
            presenter.loadAfListNum(userInfo.getUserId());
        }
    }

    public void reloadUserData() {
        // The bind-success flag is read and cleared, so it forces at most one reload.
        boolean dataChanged = AppPreferences.getInstance().getBoolean("visitor_bind_success", false);
        if (dataChanged) {
            AppPreferences.getInstance().putBoolean("visitor_bind_success", false);
        }

        if (shouldShowBindTip()) {
            showFirstBindTip();
        }
        // Skips the reload when data has loaded and no bind happened. A null viewPager means
        // initViews has not run, so there is nothing to bind to yet.
        if (dataLoaded && !dataChanged) {
            return;
        }
        if (viewPager == null) {
            return;
        }
        userInfo = CacheManager.getInstance().getUserInfo();
        hideLoading();

        // A cached user with an id is bound at once from the cache, and its counts are requested.
        // Offline, the request is replaced by onError with -99 and type -1, which waits for
        // connectivity before the first load. Without a usable user, the placeholder and default
        // cover are shown.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                presenter.loadAfListNum(userInfo.getUserId());
            } else {
                onError(-99, "", -1);
            }
            bindUserInfo();
            updateHeaderLayout(true);
        } else {
            setupDefaultUser();
            loadCoverBackground();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The view model is scoped to this fragment and asked for entrance status 1. Observing
        // with the view lifecycle stops notice updates once the view is gone.
        viewModel = new ViewModelProvider(this).get(ActionCenterViewModel.class);
        viewModel.requestEntranceStatus(1);
        viewModel.getStatusLiveData().observe(getViewLifecycleOwner(), this::onNoticeEvent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the presenter first. An OK result then shows the loading view
        // until the next response hides it.
        if (presenter != null) {
            presenter.forwardActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            showLoading();
        }
    }

    @Override
    public void onReceiveLikes(Long likes) {
        // A null value falls back to the stored likes count, so the dialog still appears.
        if (likes != null) {
            updateLikes(likes, true);
        } else if (listNumInfo != null) {
            updateLikes(listNumInfo.getReceiveLikes(), false);
        }
    }

    public void onEventMainThread(MuteFlag flag) {
        if (flag != null && flag.isMuted() && viewPager != null) {
            // A login's mute event loads the user who logged in, jumps to the videos tab and
            // restores the message entry and its tip.
            reloadUserData();
            viewPager.setCurrentItem(0);
            messageButton.setVisibility(View.VISIBLE);
            showNoticeTip();
        }
    }

    public void onEventMainThread(PauseFlag resume) {
        // Only a paused flag is handled. It forces a reload from the cache, moves to the album
        // tab, clears both lists, restores the default header and hides the grid, message entry,
        // dot and notice tip.
        if (resume == null || !resume.isPaused()) {
            return;
        }
        dataLoaded = false;
        reloadUserData();

        viewPager.setCurrentItem(2);
        tabLayout.setDefaultSelect(2, true);
        videoFragment.resetPage();
        likesFragment.resetList();
        updateHeaderLayout(false);
        photoGrid.setVisibility(View.GONE);
        messageButton.setVisibility(View.GONE);
        noticeDot.setVisibility(View.GONE);
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(EventBeanUploadVideo eventBeanUploadVideo) {
        if (eventBeanUploadVideo == null) {
            return;
        }
        int tempState = eventBeanUploadVideo.tempState;
        // Upload states -1, 0, 3, 4, 5 and 6 reload the draft list and hint. Other states are
        // ignored.
        if (tempState == -1 || tempState == 0 || tempState == 3 || tempState == 4 || tempState == 5 || tempState == 6) {
            refreshVideoList();
        }
    }

    public void onEventMainThread(EventBeanUploadPhoto eventBean) {
        if (photoGrid != null) {
            // Thumbnails reload 8 seconds after a photo upload event. The 3-second throttle can
            // still skip the request if another load ran just before.
            photoGrid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadThumbnails();
                }
            }, 8000L);
        }
    }

    public void onEventMainThread(StatusEvent event) {
        if (event == null) {
            return;
        }
        // Only type-one status events reload the thumbnails, and only after the grid exists.
        if (event.isTypeOne() && photoGrid != null) {
            loadThumbnails();
        }
    }

    public boolean isVideoTab() {
        // viewPager must be non-null, so this holds only after initViews has run.
        return viewPager.getCurrentItem() == 0;
    }

    public boolean shouldShowUploadHint() {
        // True once the arrow has been inflated and the shoot tip setting is on, whether or not
        // the arrow is visible.
        return uploadHintArrow != null && AppPreferences.getInstance().isTipsShoot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void refreshTab() {
        // Run 3 seconds after an upload event, so the hint sees the draft state after the upload
        // settles.
        updateUploadHint(getView());
    }

    private void updateLikesCount() {
        // Likes and videos counts both go to tab labels, but updateTabCount puts a number only on
        // the videos tab.
        updateTabCount(1, listNumInfo.likes);
    }

    private void updateVideosCount() {
        updateTabCount(0, listNumInfo.videos);
    }

    @Override
    protected LogoutPresenter createPresenter() {
        return new LogoutPresenter();
    }

    private void showFirstTip() {
        LoginLauncher.startBind(getContext(), "me_first");
    }

    private void openFirstLoginPage() {
        openLoginPage("me_first");
    }

    private void openProfileEditor(View view) {
        ProfileEditorActivity.launch(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getPageId() {
        // Page id 3 is used as the code in the page-view parameters from buildPageInfo.
        return 3;
    }



    private boolean isLoggedIn() {
        // Login state is read fresh from preferences on each call, so checks follow login and
        // logout with no cached flag here.
        return AppPreferences.getInstance().isLoggedIn();
    }
}
