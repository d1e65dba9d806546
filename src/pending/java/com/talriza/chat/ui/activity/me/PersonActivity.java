/*
 * Shows one user's profile screen: header details, counters, follow controls, two video tabs and,
 * when enough suggestions arrive, a horizontal list of recommended users. The user comes in as the
 * "person_info" serializable extra. setUserInfo, run from onResume and from refresh events, syncs
 * the follow buttons, asks the PersonPresenter for data and renders the header. Presenter
 * callbacks (showNumInfo, onFollowResult, onFollowChanged, onRequestError, showRecommendUsers)
 * write results back into userInfo and the views. A follow or unfollow tap stores its target in
 * pendingUser before calling the presenter; the title-bar, unfollow and recommendation paths will
 * not start while it is set, and a result or an error clears it. The app bar offset drives a
 * three-state title bar, and the shown profile is reported to Firebase App Indexing.
 */
package com.talriza.chat.ui.activity.me;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.constant.AppConstants;
import com.talriza.chat.event.FollowEvent;
import com.talriza.chat.event.RefreshEvent;
import com.talriza.chat.util.BitmapUtils;
import com.talriza.chat.util.DeviceStateUtils;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.util.TimeUtil;
import com.talriza.chat.util.ToastHelper;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.glide.ImageLoader;
import com.talriza.chat.presenter.BasePresenter;
import com.talriza.chat.presenter.PersonPresenter;
import com.talriza.chat.ui.view.PersonView;
import com.talriza.chat.ui.activity.BaseActivity2;
import com.talriza.chat.ui.activity.association.RecommendAdapter;
import com.talriza.chat.ui.activity.association.UserRelationActivity;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.login.LikeLoginActivity;
import com.talriza.chat.ui.customview.UnderlinePageIndicator;
import com.talriza.chat.ui.customview.afrecyclerview.RecyclerItemClickListener;
import com.talriza.chat.ui.customview.afrecyclerview.ItemClickHandler.ItemClickCallback;

import java.util.ArrayList;
import java.util.List;

public class PersonActivity extends BaseActivity2 implements View.OnClickListener, PersonView {

    private final String TAG = PersonActivity.class.getSimpleName();

    private TextView myVideoTab;
    private TextView likeTab;
    private TextView usernameText;
    private TextView idText;
    private ImageView honorFlag;
    private TextView myVideoNumText;
    private TextView followingNumText;
    private TextView followerNumText;
    private TextView likeNumText;
    private View followContainer;
    private View followingContainer;
    private RecyclerView recommendList;
    private View recommendHeader;
    private ImageView headerIcon;
    private View backgroundView;
    private View titleView;
    private TextView titleNameText;
    private LottieAnimationView titleFollowButton;
    private ViewPager viewPager;
    private ImageView badgeImage;
    private TextView ageSexText;
    private TextView zodiacText;
    private TextView locationText;
    private TextView followTextButton;
    private TextView followingTextButton;
    private TextView signatureText;

    /**
     * Avatar preview currently on screen, if any; replaced on each avatar tap and dismissed in
     * onDestroy.
     */
    private AvatarPreviewDialog avatarDialog;

    /**
     * True while a follow started from the body button is in progress. It is set before the server
     * answers, re-synced to followed after a result or a failed request, and hides the title
     * follow button when the bar collapses.
     */
    private boolean followPending;
    /**
     * Last follow state known for the shown user, taken from the model in setUserInfo or from a
     * follow result. onRequestError reverts the buttons to this value.
     */
    private boolean followed;

    /**
     * States of the collapsing header. They let the offset listener change the title bar only when
     * the state changes, not on every scroll pixel.
     */
    private enum ScrollState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Becomes true once a recommendation list of at least five users has been shown. After that, a
     * follow of the shown user no longer triggers loadUserProfile.
     */
    private boolean recommendShown = false;

    /**
     * User whose follow or unfollow request is in flight: the shown user or a recommended one.
     * onFollowResult applies the result to it, and it is null when no request is pending.
     */
    private AfUserInfo pendingUser = null;
    private AfUserInfo userInfo;

    private MyVideoFragment myVideoFragment;
    private LikedVideoFragment likeFragment;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator revealAnimator;
    private RecommendAdapter recommendAdapter = null;
    private boolean followFromTitle;

    /**
     * Starts as null, so the first offset callback always matches one branch and applies its title
     * styling.
     */
    ScrollState scrollState;

    /**
     * Delegates to newPresenter. Because newPresenter is protected, a subclass can return a
     * different PersonPresenter; the casts in this class need that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Opens a profile from any Context. It returns false without starting anything when the user
     * or its id is missing, or when the context is null (that case is also logged). setFlags runs
     * before addFlags because setFlags replaces every flag; in the reverse order NEW_TASK would be
     * lost. NEW_TASK lets a non-Activity context start the screen, and SINGLE_TOP reuses an
     * instance already on top.
     */
    public static boolean start(Context mContext, AfUserInfo afUserInfo) {
        if (afUserInfo == null || TextUtils.isEmpty(afUserInfo.getUserId())) {
            return false;
        }
        if (mContext == null) {
            Logger.logError(new Throwable("context is null"));
            return false;
        }
        Intent intent = new Intent(mContext, PersonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("person_info", afUserInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }

    /**
     * Opens another profile from inside this screen, for example from a recommendation item.
     * Without SINGLE_TOP each call stacks a new instance. Returns false for a null user or an
     * empty id.
     */
    public boolean openPerson(AfUserInfo user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return false;
        }
        Intent userIntent = new Intent(this, PersonActivity.class);
        userIntent.putExtra("person_info", user);
        userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(userIntent);
        return true;
    }

    protected PersonPresenter newPresenter() {
        return new PersonPresenter();
    }

    /**
     * Reloads the list of the tab at position: 0 is the user's own videos, 1 is liked videos.
     * Other positions and a null userInfo do nothing.
     */
    private void refreshTabData(int position) {
        switch (position) {
            case 0:
                if (userInfo != null) {
                    myVideoFragment.loadUserVideos(userInfo.getUserId());
                }
                break;
            case 1:
                if (userInfo != null) {
                    likeFragment.loadLikedVideos(userInfo.getUserId());
                }
                break;
        }
    }

    /**
     * Marks the tab at position as selected and bold and resets the other to normal. Positions
     * other than 0 and 1 leave both tabs unchanged.
     */
    private void updateTabStyle(int position) {
        switch (position) {
            case 0:
                likeTab.setSelected(false);
                myVideoTab.setSelected(true);
                myVideoTab.setTypeface(Typeface.defaultFromStyle(
                        Typeface.BOLD));
                likeTab.setTypeface(Typeface.defaultFromStyle(
                        Typeface.NORMAL));
                break;
            case 1:
                likeTab.setSelected(true);
                myVideoTab.setSelected(false);
                likeTab.setTypeface(Typeface.defaultFromStyle(
                        Typeface.BOLD));
                myVideoTab.setTypeface(Typeface.defaultFromStyle(
                        Typeface.NORMAL));
                break;
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The status bar is made translucent here, which is why initView later pushes the toolbar
        // down by the status bar height.
        setTranslucentStatus(true);
        setContentView(R.layout.activity_personal2);
        Intent intent = getIntent();
        // Without the extra, userInfo stays null; setUserInfo and most click paths then do nothing
        // until a user is supplied.
        if (intent.getSerializableExtra("person_info") != null) {
            userInfo = (AfUserInfo) intent.getSerializableExtra("person_info");
            updateAppIndex();
        }
        b.a.a.c_2.a().a(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the b.a.a.c_2.a() call in initContentView, made with the same activity instance.
        b.a.a.c_2.a().b(this);
        if (avatarDialog != null) {
            // A NullPointerException from dismiss is printed and ignored, so teardown still clears
            // the reference.
            try {
                avatarDialog.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            avatarDialog = null;
        }
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        myVideoTab = findViewById(R.id.txt_my_video);
        likeTab = findViewById(R.id.txt_like);
        myVideoNumText = findViewById(R.id.txt_my_video_num);
        followingNumText = findViewById(R.id.txt_following_num);
        followerNumText = findViewById(R.id.txt_follower_num);
        likeNumText = findViewById(R.id.txt_like_num);
        recommendList = findViewById(R.id.person_recommend_friends);
        recommendHeader = findViewById(R.id.person_recommend_header);

        ImageView back = findViewById(R.id.icon_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        findViewById(R.id.tab_my_video).setOnClickListener(this);
        LinearLayout likeLayout = findViewById(R.id.tab_like);
        likeLayout.setVisibility(View.VISIBLE);
        likeLayout.setOnClickListener(this);
        findViewById(R.id.tab_following).setOnClickListener(this);
        findViewById(R.id.tab_follower).setOnClickListener(this);

        followTextButton = findViewById(R.id.btn_person_body_follow);
        followingTextButton = findViewById(R.id.btn_person_body_following);

        followContainer = findViewById(R.id.fl_follow);
        followingContainer = findViewById(R.id.fl_following);
        followContainer.setOnClickListener(this);

        followingContainer.setOnClickListener(this);

        titleFollowButton = findViewById(R.id.btn_person_title_follow);
        titleFollowButton.setOnClickListener(this);

        headerIcon = findViewById(R.id.person_header_icon);
        headerIcon.setOnClickListener(this);

        honorFlag = findViewById(R.id.honor_flag);
        usernameText = findViewById(R.id.text_username);
        idText = findViewById(R.id.text_id);

        titleView = findViewById(R.id.tv_title);
        titleNameText = findViewById(R.id.tv_name);

        backgroundView = findViewById(R.id.user_info_background);
        badgeImage = findViewById(R.id.person_badge_image_title);

        // The offset is 0 when the header is fully expanded, and its absolute value reaches
        // getTotalScrollRange when it is fully collapsed. Example: with a range of 400, offset
        // -400 counts as collapsed and -150 as intermediate.
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.a(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (verticalOffset == 0) {
                    if (scrollState != ScrollState.EXPANDED) {
                        scrollState = ScrollState.EXPANDED;
                        titleView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        titleNameText.setVisibility(View.INVISIBLE);
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (scrollState != ScrollState.COLLAPSED) {
                        int color = android.support.v4.content.ContextCompat.c(PersonActivity.this, R.color.color_1a1d2f);
                        titleView.setBackgroundColor(color);
                        titleNameText.setVisibility(View.VISIBLE);
                        // The collapsed bar shows its own follow button only for someone else's
                        // profile that is neither followed nor being followed. The
                        // non-short-circuit | reads both flags and gives the same truth value as
                        // ||.
                        if (!UserManager.isCurrentUser(userInfo)
                                && !(
                                followed
                                        | followPending)) {
                            titleFollowButton.setVisibility(View.VISIBLE);
                        } else {
                            titleFollowButton.setVisibility(View.INVISIBLE);
                        }
                        scrollState = ScrollState.COLLAPSED;
                    }
                } else {
                    if (scrollState != ScrollState.INTERNEDIATE) {
                        // Only leaving the collapsed state needs the bar cleared; moving between
                        // expanded and intermediate leaves the title styling as it is.
                        if (scrollState == ScrollState.COLLAPSED) {
                            int color = android.support.v4.content.ContextCompat.c(PersonActivity.this, R.color.transparent);
                            titleView.setBackgroundColor(color);
                            titleNameText.setVisibility(View.INVISIBLE);
                            titleFollowButton.setVisibility(View.INVISIBLE);
                        }
                        scrollState = ScrollState.INTERNEDIATE;
                    }
                }
            }
        });

        // Titles and fragments are added in matching order, so index 0 is own videos and index 1
        // is liked videos. refreshTabData and updateTabStyle rely on that.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.my_video));
        ArrayList<Fragment> fragments = new ArrayList<>();
        myVideoFragment = new MyVideoFragment();
        fragments.add(myVideoFragment);
        titles.add(getString(R.string.like));
        likeFragment = new LikedVideoFragment();
        fragments.add(likeFragment);
        PersonPagerAdapter adapter = new PersonPagerAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitles(titles);

        viewPager = findViewById(R.id.personal_viewpager);
        viewPager.setAdapter(adapter);
        // The limit is above the page count of two, so neither fragment is destroyed when the
        // other page is shown.
        viewPager.setOffscreenPageLimit(4);

        updateTabStyle(0);
        viewPager.setCurrentItem(0);
        viewPager.setPadding(0, 0, 0, 0);


        UnderlinePageIndicator linePageIndicator = findViewById(R.id.indicator);
        linePageIndicator.setViewPager(viewPager);
        linePageIndicator.setFades(false);
        linePageIndicator.setSelectedColor(getResources().getColor(R.color.color_f90101));
        linePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void a(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // This callback receives a page position and restyles and reloads that tab, so swipes
            // and tab taps share one path.
            @Override
            public void b(int position) {
                updateTabStyle(position);
                refreshTabData(position);
            }
        });

        final View toolbar = findViewById(R.id.person_toolbar);
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the margin is applied once, on the
                        // first layout pass, when the layout params exist.
                        toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int statusHeight = DeviceStateUtils.getStatusBarHeight(getBaseContext());
                        CollapsingToolbarLayout.LayoutParams
                                params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                        params.setMargins(0, statusHeight, 0, 0);
                        toolbar.setLayoutParams(params);
                    }
                }
        );
        findSubViews();
    }

    private void findSubViews() {
        ageSexText = findViewById(R.id.tv_age_sex);
        zodiacText = findViewById(R.id.tv_zodiac);
        locationText = findViewById(R.id.tv_location);//    无数据展示
        signatureText = findViewById(R.id.user_signature);
    }

    /**
     * Needs a non-null userInfo. It fills the header from the model: bio, gender chip, id, age,
     * zodiac, names, avatar and background image.
     */
    private void renderUserInfo() {
        String age = userInfo.getAge();
        String zodiac = userInfo.getConstellation();


        signatureText.setText(userInfo.getUser_bio());
        int ageIcon, bg;
        if (userInfo.isFemale()) {
            ageIcon = R.drawable.ic_female_me;
            bg = R.drawable.bg_me_sex_female;
        } else if (userInfo.isMale()) {
            ageIcon = R.drawable.ic_male_me;
            bg = R.drawable.bg_me_sex_male;
        } else {
            // Users who are neither female nor male get 0 for both. A resource id of 0 means no
            // compound drawable and no background.
            bg = ageIcon = 0;
        }

        ageSexText.setCompoundDrawablesWithIntrinsicBounds(ageIcon, 0, 0, 0);
        ageSexText.setBackgroundResource(bg);

        idText.setText(getString(R.string.me_id, userInfo.getId()));

        // The 5dp right padding only applies when there is age text, so an icon-only chip does not
        // get space on its right.
        if (TextUtils.isEmpty(age)) {
            ageSexText.setPadding(ageSexText.getPaddingLeft(),
                    ageSexText.getPaddingTop(),
                    0,
                    ageSexText.getPaddingBottom());
        } else {
            ageSexText.setPadding(ageSexText.getPaddingLeft(),
                    ageSexText.getPaddingTop(),
                    DeviceStateUtils.dp2px(getBaseContext(), 5),
                    ageSexText.getPaddingBottom());
            ageSexText.setText(age);
        }

        // An empty zodiac hides the view with GONE, so it takes no layout space.
        if (!TextUtils.isEmpty(zodiac)) {
            zodiacText.setVisibility(View.VISIBLE);
            zodiacText.setText(zodiac);
            zodiacText.setCompoundDrawablesWithIntrinsicBounds(userInfo.getConstellationIcon(), 0, 0, 0);
        } else {
            zodiacText.setVisibility(View.GONE);
        }

        usernameText.setText(userInfo.getName());
        titleNameText.setText(userInfo.getName());

        ImageLoader.loadAvatar(headerIcon, userInfo.getAvatarUrl());
        ImageLoader.loadBackground(backgroundView, userInfo.getBackgroundImageUrl(), R.drawable.img_me_bg);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes 16 to StatsReporter.setCurrentPage.
        StatsReporter.setCurrentPage(16);
        // Re-running setUserInfo on every resume refreshes follow state and counters after
        // returning from screens such as the follower lists.
        if (userInfo != null) {
            setUserInfo(userInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click; the avatar branch turns it into the preview URL's timestamp.
        long nowMillis = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.btn_person_title_follow:
                if (UserManager.getInstance().isLoggedIn()) {
                    // Requires no request in flight and a user not yet followed, so repeated taps
                    // do not send duplicate requests.
                    if (userInfo != null && pendingUser == null && !userInfo.isFollow()) {
                        followFromTitle = true;
                        pendingUser = userInfo;
                        // The listener set up here hides the title button and rewinds it to
                        // progress 0 when an animation ends.
                        resetFollowButton();
                        // The body buttons switch to the followed layout right away, before the
                        // server answers; onRequestError reverts them if the request fails.
                        updateFollowButtons(true);
                        ((PersonPresenter) presenter).setFollowed(userInfo.userid, true);
                    }
                } else {
                    Intent intent = new Intent(this, LikeLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fl_follow:
                if (UserManager.getInstance().isLoggedIn()) {
                    followFromTitle = false;
                    // Unlike the title button, this path does not check pendingUser and reads
                    // userInfo without a null check. The request is only sent when the model says
                    // the user is not followed yet.
                    pendingUser = userInfo;
                    // Fades the follow container out and the following container in; see
                    // animateFollowSwap for the timing.
                    animateFollowSwap(
                            followContainer,
                            followTextButton,
                            followingContainer,
                            followingTextButton);

                    followPending = true;
                    if (!userInfo.isFollow()) {
                        ((PersonPresenter) presenter).setFollowed(userInfo.userid, true);
                    }
                } else {
                    Intent intent = new Intent(this, LikeLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fl_following:
                if (UserManager.getInstance().isLoggedIn()) {
                    if (userInfo != null && pendingUser == null && userInfo.isFollow()) {

                        // Walks up to the outermost parent activity so the dialog is built on a
                        // top-level window. If that activity is finishing, no dialog is shown.
                        Activity root = this;
                        while (root.getParent() != null) {
                            root = root.getParent();
                        }
                        if (root.isFinishing()) {
                            break;
                        }
                        new AlertDialog.Builder(root)
                                .a(R.string.unfollow_notice)
                                .a(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                followFromTitle = false;
                                                pendingUser = userInfo;
                                                // The swap runs in the opposite direction to the
                                                // follow path: the following container fades out and
                                                // the follow container fades in. This path does not
                                                // change followPending.
                                                animateFollowSwap(
                                                        followingContainer,
                                                        followingTextButton,
                                                        followContainer,
                                                        followTextButton);

                                                ((PersonPresenter) presenter).setFollowed(userInfo.userid, false);
                                            }
                                        })
                                .b(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        })
                                .c();
                    }
                } else {
                    Intent intent = new Intent(this, LikeLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.icon_back:
                finish();
                break;
            case R.id.person_header_icon:
                // Any earlier preview is dismissed before a new one is built, so at most one
                // preview is kept in avatarDialog.
                if (avatarDialog != null) {
                    avatarDialog.dismiss();
                }
                if (userInfo == null) {
                    break;
                }
                // A preview only opens when there is an avatar URL and the header image has
                // already loaded, because the loaded drawable is passed on as a bitmap.
                if (!TextUtils.isEmpty(userInfo.getAvatarUrl())
                        && headerIcon.getDrawable() != null) {
                    String avatarUrl = userInfo.getAvatarUrl();
                    try {
                        // For URLs with this prefix, "type=large" is replaced by an explicit 1080
                        // by 1080 size, and a formatted time is appended as the t parameter, so
                        // each tap makes a different URL. Any exception is swallowed and the
                        // preview uses whatever URL had been built so far.
                        if (avatarUrl.startsWith("http://graph.facebook.com/")) {
                            String stamp = TimeUtil.formatTime(nowMillis);
                            avatarUrl = avatarUrl.replace(
                                    "type=large",
                                    "height=1080&width=1080");
                            avatarUrl = avatarUrl + "&t=" + stamp;
                        }
                    } catch (Exception e) {
                    }
                    avatarDialog = AvatarPreviewDialog.showPreview(
                            getSupportFragmentManager(),
                            avatarUrl,
                            BitmapUtils.drawableToBitmap(headerIcon.getDrawable()));
                }
                break;
            case R.id.person_recommend_close:
                // Hides the suggestions only for now; the next showRecommendUsers call makes them
                // visible again.
                recommendList.setVisibility(View.GONE);
                recommendHeader.setVisibility(View.GONE);
                break;
            case R.id.tab_follower:
                if (userInfo == null) {
                    break;
                }
                UserRelationActivity.startFollowers(this, userInfo.getUserId());
                break;
            case R.id.tab_following:
                if (userInfo == null) {
                    break;
                }
                UserRelationActivity.startFollowing(this, userInfo.getUserId());
                break;
            case R.id.tab_like:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_my_video:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    public void onRequestError(int errCode, String errMsg, int requestType) {
        // Every error shows a toast. An expired token additionally goes to
        // VshowApplication.onTokenExpired.
        hideLoading();
        if (errCode == AppConstants.ERROR_TOKEN_EXPIRED) {
            ToastHelper.getInstance().show(
                    this,
                    getString(R.string.token_expired));
            VshowApplication.getInstance().onTokenExpired();
        } else if (errCode == AppConstants.ERROR_NETWORK_UNAVAILABLE) {
            ToastHelper.getInstance().show(this, getString(R.string.network_unavailable));
        } else {
            ToastHelper.getInstance().show(this, errMsg);
        }

        // a failed follow request restores the follow buttons
        if (requestType == 4) {
            // Example: a follow tap made the buttons show "following" while followed was still
            // false. This restores the follow button and sets followPending back to false.
            updateFollowButtons(followed);
            followPending = followed;
        }
        // Cleared for any request type, so a later follow result without a request is ignored and
        // a new tap is accepted.
        pendingUser = null;
    }

    /**
     * Ignores null. For the signed-in user's own profile the follow controls are hidden. For
     * anyone else, the button state follows the model's isFollow value.
     */
    public void setUserInfo(AfUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        this.userInfo = userInfo;
        if (UserManager.isCurrentUser(this.userInfo)) {
            titleFollowButton.setVisibility(View.GONE);
            followingContainer.setVisibility(View.INVISIBLE);
            followContainer.setVisibility(View.INVISIBLE);
        } else {
            setFollowedState(this.userInfo.isFollow());
            updateFollowButtons(this.userInfo.isFollow());
        }
        idText.setText(getString(R.string.me_id, userInfo.getId()));

        // Own profile while logged in uses loadFollowers; any other case, including a logged-out
        // viewer, uses loadFollowing. Both get the shown user's id.
        if (UserManager.getInstance().isLoggedIn() && UserManager.isCurrentUser(this.userInfo)) {
            ((PersonPresenter) presenter).loadFollowers(userInfo.getUserId());
        } else {
            ((PersonPresenter) presenter).loadFollowing(userInfo.getUserId());
        }

        // loadVideos is only requested for another user's profile, while logged in, and when
        // pendingFollowStatus is true.
        if (UserManager.getInstance().isLoggedIn() && !UserManager.isCurrentUser(this.userInfo)
                && this.userInfo.pendingFollowStatus()) {
            ((PersonPresenter) presenter).loadVideos(userInfo.getUserId());
        }

        // The honor flag is only ever set here and never cleared in this method.
        if (userInfo.isVIP()) {
            honorFlag.setImageResource(R.drawable.ic_v);
        }

        renderBadge();
        renderUserInfo();
    }

    /**
     * An empty badge URL removes every compound drawable from the id text. Otherwise Glide loads
     * the image and puts it on the right of the id once ready.
     */
    private void renderBadge() {
        if (TextUtils.isEmpty(userInfo.getBadgeIconUrl())) {
            idText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            Glide.with(this)
                    .load(userInfo.getBadgeIconUrl())
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            idText.setCompoundDrawablesWithIntrinsicBounds(null, null, resource, null);
                        }
                    });
        }
    }

    /**
     * Re-renders the current user only when the event asks for it and a user is present.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event == null) {
            return;
        }
        if (event.needRefresh() && userInfo != null) {
            setUserInfo(userInfo);
        }
    }

    /**
     * Counters are written before the null check, so they show even without a user. The model is
     * then updated from numInfo and the header re-rendered.
     */
    @Override
    public void showNumInfo(AfListNumInfo numInfo) {
        myVideoNumText.setText(BitmapUtils.formatCount(numInfo.videos));
        followingNumText.setText(BitmapUtils.formatCount(numInfo.following));
        followerNumText.setText(BitmapUtils.formatCount(numInfo.follower));
        likeNumText.setText(BitmapUtils.formatCount(numInfo.likes));
        if (userInfo == null) {
            return;
        }
        myVideoFragment.loadUserVideos(userInfo.getUserId());
        userInfo.updateInfo(numInfo);
        renderBadge();
        renderUserInfo();
        // The video list is loaded again 500 ms later on the looper of the thread that built the
        // Handler. userInfo is read when the runnable runs, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myVideoFragment.loadUserVideos(userInfo.getUserId());
            }
        }, 500);

        updateAppIndex();
    }

    /**
     * Handles two kinds of event: follow changes update the follower count and any recommendation
     * row, and like changes adjust the like counter and refresh the liked tab.
     */
    public void onEventMainThread(FollowEvent event) {
        if (event == null || userInfo == null) {
            return;
        }
        if (event.isFollowChange()) {
            if (!TextUtils.isEmpty(event.getUserId()) && event.getUserId().equals(userInfo.getUserId())) {

                // The new count starts from the follower number of the event's user object.
                // Example: 10 becomes 11 on follow and 9 on unfollow. At 0, an unfollow stays 0
                // and the model is not written.
                int followerNum = event.getUser().getFollowerNumber();
                userInfo.setFollowStatus(event.isFollowed());
                if (event.isFollowed()) {
                    followerNum = followerNum + 1;
                    if (!recommendShown) {
                        ((PersonPresenter) presenter).loadUserProfile(userInfo.getUserId());
                    }
                    userInfo.setFollowerNum(followerNum);
                } else {
                    if (followerNum >= 1) {
                        followerNum = followerNum - 1;
                        userInfo.setFollowerNum(followerNum);
                    }
                }
                followerNumText.setText(BitmapUtils.formatCount(followerNum));
            }
            if (recommendAdapter != null) {
                recommendAdapter.updateFollowStatus(event.getUserId(), event.isFollowed());
            }
        } else if (event.isLikeChange()) {
            // The current like count is read back from the label. parseCount gives 0 for text it
            // cannot parse, so the delta then starts from zero.
            int likes = parseCount(likeNumText);
            likes += event.getLikeDelta();
            likeNumText.setText(BitmapUtils.formatCount(likes));
            if (likeFragment != null) {
                likeFragment.refreshLikes();
            }
        }
    }

    private int parseCount(TextView text) {
        return parseCountOrDefault(text, 0);
    }

    /**
     * Returns defaultCount for empty or non-integer text and logs a warning for the latter.
     * Examples: "42" gives 42, "" gives the default, "abc" gives the default.
     */
    private int parseCountOrDefault(TextView text, int defaultCount) {
        String value = text.getText().toString();
        if (value.isEmpty()) {
            return defaultCount;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.warn("invalid number string ", value);
            return defaultCount;
        }
    }

    private void setFollowedState(boolean followed) {
        this.followed = followed;
    }

    /**
     * Exactly one of the two body containers is visible; INVISIBLE keeps the hidden one's layout
     * space so they can overlap in place.
     */
    private void updateFollowButtons(boolean followed) {
        if (followed) {
            followingContainer.setVisibility(View.VISIBLE);
            followContainer.setVisibility(View.INVISIBLE);
        } else {
            followContainer.setVisibility(View.VISIBLE);
            followingContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each call attaches another listener, whose end callback rewinds the title animation to 0 and
     * hides the button.
     */
    private void resetFollowButton() {
        titleFollowButton.b();
        titleFollowButton.a(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                titleFollowButton.setProgress(0);
                titleFollowButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Cross-fades one follow container and its text into another. The first pair shrinks and fades
     * from 1 to 0 over 900 ms. The second pair grows from 0 to 1 over 600 ms, starting 600 ms in,
     * so the two overlap for 300 ms and the swap takes 1200 ms.
     */
    private void animateFollowSwap(
            final View fromTitle,
            final View fromText,
            final View toTitle,
            final View toText) {

        int fast = 900;
        int slow = 600;
        shrinkAnimator = ValueAnimator.ofFloat(1, 0).setDuration(fast);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float f = (Float) animation.getAnimatedValue();
                // Negative animated values are skipped, so scale and alpha never receive a value
                // below zero.
                if (f < 0) {
                    return;
                }
                Logger.debug("anim", f + "::");
                fromText.setScaleX((Float) animation.getAnimatedValue());
                fromText.setScaleY((Float) animation.getAnimatedValue());
                fromText.setAlpha((Float) animation.getAnimatedValue());
                fromTitle.setAlpha(f);
            }
        });

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Both containers stop taking clicks while the swap runs, which blocks a second
                // toggle mid-animation. The target is zeroed and made visible so it can grow from
                // nothing.
                fromTitle.bringToFront();
                fromTitle.setClickable(false);
                toTitle.setClickable(false);

                toText.setScaleX(0);
                toText.setScaleY(0);
                toText.setAlpha(0);
                toTitle.setAlpha(0);
                toTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hidden only after it has faded fully; its alpha and scale are restored when the
                // reveal ends, ready for the reverse swap.
                fromTitle.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        revealAnimator = ValueAnimator.ofFloat(1, 0).setDuration(slow);
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float f = (Float) animation.getAnimatedValue();
                if (f < 0) {
                    return;
                }
                // 1 - f turns the falling 1 to 0 value into growth. Example: at f = 0.25 the
                // target is drawn at 75% scale and alpha.
                toText.setScaleX(1 - (Float) animation.getAnimatedValue());
                toText.setScaleY(1 - (Float) animation.getAnimatedValue());
                toText.setAlpha(1 - (Float) animation.getAnimatedValue());
                toTitle.setAlpha(1 - (Float) animation.getAnimatedValue());
            }
        });

        revealAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fromTitle.setAlpha(1);
                fromText.setAlpha(1);
                fromText.setScaleX(1);
                fromText.setScaleY(1);

                // Clicks come back only after the reveal ends, which is the later of the two
                // animations.
                fromTitle.setClickable(true);
                toTitle.setClickable(true);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Both start now; setStartDelay holds the reveal back so it begins 600 ms into the 900 ms
        // shrink.
        shrinkAnimator.start();
        revealAnimator.setStartDelay(slow);
        revealAnimator.start();
    }

    @Override
    public void onFollowResult(String userId) {
        // Results that arrive after pendingUser was cleared, for example by an error, are dropped.
        if (pendingUser == null) {
            return;
        }
        FollowEvent event = FollowEvent.parse(userId);
        StatsReporter.recordFollow(userId);
        // A result for a different user id came from the recommendation list, so only that row's
        // model and the adapter change. A result for the shown user updates followed instead.
        if (!event.getUserId().equals(userInfo.userid)) {
            pendingUser.setFollowStatus(event.isFollowed());
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        } else {
            setFollowedState(event.isFollowed());
        }
        event.setUser(pendingUser);
        // followPending is re-synced to the confirmed state. The event then carries pendingUser
        // and is passed to b.a.a.c_2.a().c before the slot is freed.
        followPending = followed;
        b.a.a.c_2.a().c(event);
        pendingUser = null;
    }

    /**
     * Writes the new state into the model, the followed flag and the body buttons together, so all
     * three agree.
     */
    @Override
    public void onFollowChanged(boolean followed) {
        if (followed) {
            userInfo.setFollowed();
        } else {
            userInfo.cancelFollow();
        }
        setFollowedState(followed);
        updateFollowButtons(followed);
    }

    @Override
    public void showRecommendUsers(List<AfUserInfo> users) {
        // Null or fewer than five users shows nothing and leaves recommendShown false.
        if (users == null || users.size() < 5) {
            return;
        }
        recommendShown = true;
        View closeButton = findViewById(R.id.person_recommend_close);
        closeButton.setOnClickListener(this);
        recommendAdapter = new RecommendAdapter(users, false, true);
        recommendAdapter.setClickViewIds(new int[]{R.id.btn_follow, R.id.recommend_item});
        recommendList.setAdapter(recommendAdapter);
        ItemClickCallback<AfUserInfo> callback = new ItemClickCallback<AfUserInfo>() {
            @Override
            public boolean onItemClick(View view, int itemId, AfUserInfo data, int position) {

                if (itemId == R.id.btn_follow) {
                    // A follow tap only starts a request for a user not yet followed and only when
                    // no other request is pending. Returning true marks the tap as handled; any
                    // other case returns false.
                    if (data.isNotFollowed() && pendingUser == null) {
                        pendingUser = data;
                        ((PersonPresenter) presenter).setFollowed(data.getUserId(), true);
                        return true;
                    }
                } else if (itemId == R.id.recommend_item) {
                    openPerson(data);
                    return true;
                }

                return false;
            }
        };
        RecyclerItemClickListener itemClickListener = new
                RecyclerItemClickListener(getBaseContext(), recommendAdapter, callback);

        recommendList.a(itemClickListener);
        LinearLayoutManager lm = new LinearLayoutManager(getBaseContext());
        lm.b(LinearLayoutManager.HORIZONTAL);
        recommendList.setLayoutManager(lm);
        recommendList.setVisibility(View.VISIBLE);
        recommendHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // buildIndexAction returns null when there is no user id or no usable name; that value is
        // passed on as is.
        FirebaseUserActions.getInstance().a(buildIndexAction("onStart"));
    }

    @Override
    public void onStop() {
        super.onStop();
        FirebaseUserActions.getInstance().b(buildIndexAction("onStop"));
    }

    /**
     * app index
     */
    private void updateAppIndex() {
        // Skips indexing with no user id. It also skips it when buildIndexName yields nothing, for
        // example when name, id and bio are all empty.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // The builder gets the index name, then the deep-link URL, and then the avatar only if
        // URLUtil.isValidUrl accepts it. The built Indexable goes to FirebaseAppIndex.
        com.google.firebase.appindexing.a.b_2 builder = com.google.firebase.appindexing.a.d_2.b()
                .a(name)
                .b(buildIndexUrl(userInfo.getUserId()));
        if (URLUtil.isValidUrl(userInfo.getAvatarUrl())) {
            builder.c(userInfo.getAvatarUrl());
        }
        Indexable action = builder.a();
        FirebaseAppIndex.getInstance().update(action);
    }

    /**
     * Joins the parts that are present with single spaces, in the order name, id, bio. Example:
     * "Ann", "123", "hi" gives "Ann 123 hi"; an empty name with id "123" and no bio gives "123";
     * all empty gives null.
     */
    private String buildIndexName() {
        String userName = userInfo.getName();
        String userId = userInfo.getId();
        String signature = userInfo.getUser_bio();
        if (TextUtils.isEmpty(userName)) {
            userName = null;
        }

        String result = null;
        if (!TextUtils.isEmpty(userId)) {
            if (!TextUtils.isEmpty(userName)) {
                result = userName + " " + userId;
            } else {
                result = userId;
            }
        } else {
            result = userName;
        }

        if (!TextUtils.isEmpty(signature)) {
            if (!TextUtils.isEmpty(result)) {
                result = result + " " + signature;
            } else {
                result = signature;
            }
        }

        return result;
    }


    /**
     * Builds the Firebase user action for this profile from the same name and URL as the index
     * entry. It returns null in the same cases where updateAppIndex skips.
     */
    private Action buildIndexAction(String operation) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return null;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        return new Action.Builder("Viewed user")
                .b(name)
                .a(buildIndexUrl(userInfo.getUserId()))
                .a();
    }

    /**
     * Appends the user id as given to a fixed deep-link prefix as the appIndexUserId value.
     * Example: id 42 gives a URL ending in appIndexUserId=42.
     */
    private String buildIndexUrl(String userId) {
        return "demoapp://app.example/notify?type=appIndexUser&appIndexUserId=" + userId;
    }

    /**
     * Nothing is loaded here; user data comes from the intent in initContentView and is rendered
     * through setUserInfo in onResume.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
