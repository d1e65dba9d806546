/*
 * Shows one invest activity's detail screen: its cover, title, publisher and join count, a
 * collapsing header, two video tabs, a follow button, background music, sharing, a record entry
 * point and a strip that tracks one upload started from here. Extras from the launching intent
 * seed investInfo, loadData asks InvestPresenter for the full record, and onInvestInfoLoaded
 * replaces investInfo, rebinds the views, loads the first tab and refreshes the app index entry.
 * The music is downloaded once per URL into app storage, and musicPath must name an existing file
 * before it is played or used for recording. Follow, refresh, upload and video-list events arrive
 * through the onEventMainThread overloads; the activity is passed to b.a.a.c_2.a() in initData and
 * again, through b, in onDestroy.
 */
package com.talriza.chat.ui.activity.home;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.qupaiokhttp.FileDownloadCallback;
import com.aliyun.qupaiokhttp.HttpRequest;
import com.duanqu.qupai.adaptive.NativeAdaptiveUtil;
import com.facebook.c.o;
import com.facebook.j;
import com.facebook.n;
import com.google.gson.g;
import com.google.gson.l;
import com.google.gson.q;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.RecordVideoActivity;
import com.talriza.chat.camera.recorder.util.SafeClickListener;
import com.talriza.chat.constant.AppConstants;
import com.talriza.chat.data.GalasCache;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.event.EventVideoInfoList;
import com.talriza.chat.event.FollowEvent;
import com.talriza.chat.event.RefreshEvent;
import com.talriza.chat.event.UploadEvent;
import com.talriza.chat.glide.ImageLoader;
import com.talriza.chat.presenter.BasePresenter;
import com.talriza.chat.presenter.InvestPresenter;
import com.talriza.chat.ui.activity.BaseActivity2;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.login.LikeLoginActivity;
import com.talriza.chat.ui.activity.maintab.MainTabActivity;
import com.talriza.chat.ui.activity.maintab.VideoUploadActivity;
import com.talriza.chat.ui.activity.me.PersonActivity;
import com.talriza.chat.ui.activity.me.PersonPagerAdapter;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.CircleNumberProgressBar;
import com.talriza.chat.ui.customview.UnderlinePageIndicator;
import com.talriza.chat.ui.share.ShareHelper;
import com.talriza.chat.ui.view.InvestView;
import com.talriza.chat.utils.ActivityStack;
import com.talriza.chat.utils.BackgroundMusicManager;
import com.talriza.chat.utils.BitmapUtils;
import com.talriza.chat.utils.ClickAnimator;
import com.talriza.chat.utils.DeviceStateUtils;
import com.talriza.chat.utils.FileUtils2;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.utils.ToastHelper;
import com.talriza.chat.utils.UploadNotifier;
import com.talriza.chat.utils.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick switch serves the screen's own views and the buttons inflated into the share sheet,
 * InvestView receives the presenter's results, and OnCompletionListener is handed to the music
 * player so the play icon can be restored when a track ends.
 */
public class InvestDetailActivity extends BaseActivity2 implements MediaPlayer.OnCompletionListener, View.OnClickListener, InvestView {

    private final String tag = InvestDetailActivity.class.getSimpleName();
    private View toolbarView;
    private ImageView closeButton;
    private ImageView shareButton;
    private ImageView coverImage;
    private RelativeLayout rootLayout;
    private RelativeLayout headInfoLayout;
    private RelativeLayout titleLayout;
    private AfHeadView headView;
    private TextView nameText;
    private TextView infoText;
    private TextView titleText;
    private LinearLayout investerInfoLayout;
    private TextView joinText;
    private ImageButton recordButton;
    private ViewPager viewPager;
    private TextView latestTab;
    private TextView hottestTab;

    private LatestVideoFragment latestFragment;
    private HottestVideoFragment hottestFragment;

    private ArrayList<AfVideoInfo> videoList = new ArrayList<>();
    private ImageView musicButton;
    private LottieAnimationView followButton;
    private int currentTab = 0;
    private AfInvestInfo investInfo;
    /**
     * Starts true but initData sets it to false, so recording is blocked until onRecordClick,
     * checkPermissions or onRequestPermissionsResult sets it again.
     */
    private boolean permissionGranted = true;
    private boolean coverLoaded;
    private ProgressBar uploadProgressBar;
    private ImageView uploadProgressIcon;
    private ImageView uploadTaskButton;
    private RelativeLayout uploadTipLayout;
    private TextView uploadProgressText;
    /**
     * Copy of the single upload that the progress strip follows, or null when none is followed;
     * later upload events are matched against it with equals, so events for other uploads leave
     * the strip untouched.
     */
    private AfUploadVideoInfo uploadingInfo = null;
    /**
     * Created in onUploadTaskAdded at the moment an upload starts being followed; onUploadProgress
     * only posts to it after matching uploadingInfo, which is set in that same step.
     */
    private Handler uploadHandler;
    /**
     * Latest upload percentage, read when the delayed runnable in onUploadProgress runs rather
     * than when it is posted, so queued runnables all show the newest value.
     */
    private int uploadProgress;
    private String videoId;
    private String userId;
    /**
     * Null until the first offset callback, so that callback always records a state; it lets the
     * title background change only on transitions into or out of COLLAPSED.
     */
    private InvestDetailActivity.AppBarState appBarState;
    /**
     * Used only in the download onDone callback to turn downloadedMusicMap into the JSON stored
     * under "music_download".
     */
    private com.google.gson.f gson = new g().b().c();
    /**
     * Its progress doubles as the "download finished" flag that toggleMusic tests for 100, and its
     * visibility marks a pending request to play once the download completes.
     */
    private CircleNumberProgressBar musicProgressBar;

    /**
     * Shared by the login callback, every share dialog built here and onActivityResult, which
     * forwards results to it so the callbacks can fire.
     */
    private com.facebook.e_2 callbackManager;
    private com.facebook.e.c.a_2 shareDialog;

    /**
     * Maps a music URL to its local file path. An entry is added as soon as a download starts,
     * removed if it fails, and the whole map is written to "music_download" each time a download
     * finishes; loadDownloadedMusic rebuilds it.
     */
    private Map<String, Object> downloadedMusicMap;

    /**
     * Shows the results of Facebook login and sharing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes come from the callbacks below: 91 from the login callback's o overload, 92
            // from its j overload, 97 from either callback's no-argument overload, 95 from the
            // share callback's result overload and 96 from its j overload. Codes 91, 97, 95 and 96
            // also close shareSheet if it is showing.
            switch (msg.what) {
                case 91:
                    ToastHelper.getInstance().show(InvestDetailActivity.this, R.string.facebook_login_success_tip);
                    if (shareSheet.isShowing()) {
                        shareSheet.dismiss();
                    }
                    break;

                case 92:
                    ToastHelper.getInstance().show(InvestDetailActivity.this, R.string.facebook_login_failed_tip);
                    break;

                case 97:
                    ToastHelper.getInstance().show(InvestDetailActivity.this, R.string.facebook_login_cancel_tip);
                    if (shareSheet.isShowing()) {
                        shareSheet.dismiss();
                    }
                    break;

                case 95:
                    if(shareSheet.isShowing()){
                        shareSheet.dismiss();
                    }
                    break;
                case 96:
                    ToastHelper.getInstance().show(InvestDetailActivity.this, R.string.synchronous_fb_tips);
                    if(shareSheet.isShowing()){
                        shareSheet.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handed to com.facebook.c.m.a() together with callbackManager in initData; each of its three
     * overloads only logs and posts one code to mainHandler, so all toasts and sheet handling
     * happen in handleMessage.
     */
    private com.facebook.g<o> loginCallback = new com.facebook.g<o>() {
        @Override
        public void a(o loginResult) {
            Logger.d(tag, "--FacebookCallback---loginResult----" + loginResult.toString());
            mainHandler.sendEmptyMessage(91);
        }

        @Override
        public void a() {
            Logger.d(tag, "--FacebookCallback---onCancel----");
            mainHandler.sendEmptyMessage(97);
        }

        @Override
        public void a(j exception) {
            Logger.d(tag, "--FacebookCallback---exception----" + exception.toString());
            mainHandler.sendEmptyMessage(92);
        }
    };

    /**
     * Attached to the shareDialog field in initData and to every dialog built in shareToFacebook;
     * like loginCallback, it only logs and posts a code to mainHandler.
     */
    private com.facebook.g<com.facebook.e.a_2.a_3> shareCallback = new com.facebook.g<com.facebook.e.a_2.a_3>() {
        @Override
        public void a() {
            Logger.d(tag, "-------dev-----mShareCallback---onCancel-");
            mainHandler.sendEmptyMessage(97);
        }

        @Override
        public void a(j exception) {
            Logger.d(tag, "-------dev-----mShareCallback---error-" + exception.toString());

            // The exception travels in msg.obj, but the 96 case in handleMessage shows a fixed
            // string resource and dismisses the sheet without reading it.
            Message msg = new Message();
            msg.what = 96;
            msg.obj = exception;
            mainHandler.sendMessage(msg);
            Log.e("tag", "tag", exception);
            Logger.error(tag, "-------dev-----mShareCallback---result-" + exception.toString());
        }

        @Override
        public void a(com.facebook.e.a_2.a_3 result) {
            Logger.d(tag, "-------dev-----mShareCallback---result-" + result.toString());
            mainHandler.sendEmptyMessage(95);
        }
    };

    /**
     * Local path of the invest's music. It is set from the cache or when a download reaches 100 or
     * finishes; startRecord and playMusic both check that the file exists before using it, since a
     * cached path may belong to a download still running.
     */
    String musicPath;

    /**
     * Three states derived from the app bar offset in initView; only moves into or out of
     * COLLAPSED change the title background.
     */
    private enum AppBarState {
        EXPANDED, COLLAPSED, INTERNEDIATE
    }

    @Override
    protected BasePresenter createPresenter() {
       // Other methods cast presenter to InvestPresenter, so createInvestPresenter, which is
       // protected and can be overridden, must keep returning an InvestPresenter.
       return createInvestPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The views looked up in initView come from this layout.
        setContentView(R.layout.activity_invest_detail);

        // With a translucent status bar, content is drawn beneath it, which is why initView pushes
        // the toolbar down by the status bar height.
        setStatusBarTranslucent(true);
        // A cast fails with ClassCastException if an extra holds another type; the catch clears
        // only investInfo, so videoId or userId already read are kept, and updateAppIndex runs
        // only if all three reads succeed.
        try {
            investInfo = (AfInvestInfo)getIntent().getSerializableExtra("investinfo");
            videoId = (String)getIntent().getSerializableExtra("investvideo");
            userId = (String) getIntent().getSerializableExtra("investuser");
            updateAppIndex();
        }catch (Exception e) {
            investInfo = null;
        }

        getWindow().setFormat(PixelFormat.TRANSLUCENT);


        // init share callbacks
        n.a(this);
        // callbackManager is created before the login callback and the share dialog that are wired
        // to it here; onActivityResult later hands results to it.
        callbackManager = com.facebook.e_2.a_2.a();
        com.facebook.c.m.a().a(callbackManager, loginCallback);
        shareDialog = new com.facebook.e.c.a_2(this);
        shareDialog.a(callbackManager, shareCallback);
        // Paired with the b(this) call in onDestroy; the onEventMainThread overloads below are the
        // methods that handle the events.
        b.a.a.c_2.a().a(this);

        // Recording stays blocked until onRecordClick either checks permissions or takes the pre-M
        // branch.
        permissionGranted = false;
    }

    /**
     * Puts only the investinfo extra, so loadData opens neither the person page nor the video
     * list; SINGLE_TOP reuses an instance already on top of the task instead of creating another.
     */
    public static void start2(Context context, AfInvestInfo investInfo) {
        Intent intent = new Intent(context, InvestDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("investinfo", investInfo);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Music is stopped here as well as in onPause and finish, so no exit leaves the shared
        // player running.
        super.onDestroy();
        stopMusic();
        b.a.a.c_2.a().b(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbarView = findViewById(R.id.activity_toolbar);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        closeButton = (ImageView)findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        shareButton = (ImageView)findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        coverImage = (ImageView)findViewById(R.id.iv_cover);
        musicButton = (ImageView)findViewById(R.id.iv_music);
        musicButton.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.tv_invest_title);
        headView = (AfHeadView) findViewById(R.id.iv_head);
        infoText = (TextView)findViewById(R.id.tv_info);
        nameText = (TextView)findViewById(R.id.tv_name);
        headInfoLayout = (RelativeLayout)findViewById(R.id.rl_headinfo);
        titleLayout = (RelativeLayout)findViewById(R.id.rl_title);
        investerInfoLayout = (LinearLayout)findViewById(R.id.ll_invester_info);
        investerInfoLayout.setOnClickListener(this);
        joinText = (TextView)findViewById(R.id.tv_invest_join);
        followButton = (LottieAnimationView)findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);

        recordButton = (ImageButton) findViewById(R.id.ib_record);
        // SafeClickListener filters the click first, and onRecordClick runs only when the click
        // animation ends.
        recordButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View v, Animator anim) {
                        onRecordClick();
                    }
                });
            }
        });

        hottestTab = (TextView)findViewById(R.id.txt_hottest);
        latestTab = (TextView)findViewById(R.id.txt_latest);
        musicProgressBar = (CircleNumberProgressBar) findViewById(R.id.aliyun_music_progressbar);
        musicProgressBar.setOnClickListener(this);

        // The order of adding sets page 0 to hottest and page 1 to latest, and updateTabStyle,
        // loadTabData and the tab clicks in onClick all rely on that numbering.
        List<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();
        titles.add(getString(R.string.hottest));
        hottestFragment = new HottestVideoFragment();
        fragments.add(hottestFragment);

        titles.add(getString(R.string.latest));
        latestFragment = new LatestVideoFragment();
        fragments.add(latestFragment);

        LinearLayout hotestLayout = (LinearLayout) findViewById(R.id.tab_hottest);
        hotestLayout.setOnClickListener(this);
        LinearLayout latestLayout = (LinearLayout) findViewById(R.id.tab_latest);
        latestLayout.setOnClickListener(this);

        PersonPagerAdapter adapter = new PersonPagerAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitles(titles);

        viewPager = (ViewPager) findViewById(R.id.activity_viewpager);
        viewPager.setAdapter(adapter);
        // A limit of 4 exceeds the two pages, so neither fragment is destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(4);
        // The indicator listener is not called for the initial page, so page 0's style is applied
        // here directly.
        updateTabStyle(0);
        viewPager.setCurrentItem(0);
        viewPager.setPadding(0, 0, 0, 0);

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        indicator.setSelectedColor(getResources().getColor(R.color.color_f90101));
        // The listener is set on the indicator that was bound to the pager. When it reports a
        // position through b, the tab titles are restyled and that tab's first page of videos is
        // requested again, so each tab switch reloads from the start.
        indicator.setOnPageChangeListener(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void a(int position) {
            }

            @Override
            public void b(int position) {
                updateTabStyle(position);
                loadTabData(position);
            }
        });

        uploadProgressBar = (ProgressBar)findViewById(R.id.upload_progress);
        uploadTipLayout = (RelativeLayout) findViewById(R.id.upload_video_tip);
        uploadProgressIcon = (ImageView)findViewById(R.id.upload_progress_icon);
        uploadTaskButton = (ImageView)findViewById(R.id.upload_task_btn);
        uploadTaskButton.setOnClickListener(this);
        uploadProgressText = (TextView)findViewById(R.id.upload_progress_text);

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.activity_app_bar);
        // Offsets are 0 or negative. With a total scroll range of 300, an offset of 0 gives
        // EXPANDED, -300 gives COLLAPSED and the dark title background, and -150 gives
        // INTERNEDIATE, which makes the background transparent again only when coming from
        // COLLAPSED.
        appBarLayout.a(new AppBarLayout.c_2() {
            @Override
            public void a(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    if (appBarState != InvestDetailActivity.AppBarState.EXPANDED) {
                        appBarState = InvestDetailActivity.AppBarState.EXPANDED;
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (appBarState != InvestDetailActivity.AppBarState.COLLAPSED) {
                        int color = ContextCompat.getColor(InvestDetailActivity.this, R.color.color_1a1d2f);
                        titleLayout.setBackgroundColor(color);
                        appBarState = InvestDetailActivity.AppBarState.COLLAPSED;
                    }
                } else {
                    if (appBarState != InvestDetailActivity.AppBarState.INTERNEDIATE) {
                        if (appBarState == InvestDetailActivity.AppBarState.COLLAPSED) {
                            int color = ContextCompat.getColor(InvestDetailActivity.this, R.color.transparent);
                            titleLayout.setBackgroundColor(color);
                        }
                        appBarState = InvestDetailActivity.AppBarState.INTERNEDIATE;
                    }
                }
            }
        });

        // The listener removes itself at its first call, so the status bar margin is added once,
        // after the toolbar has layout params from a real layout pass.
        toolbarView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        toolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int statusBarHeight = DeviceStateUtils.getStatusBarHeight(getBaseContext());

                        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbarView.getLayoutParams();
                        params.setMargins(0, statusBarHeight, 0, 0);
                        toolbarView.setLayoutParams(params);
                    }
                });
    }

    /**
     * Position 0 loads the hottest fragment and 1 the latest; both pass an empty string and 0 with
     * the invest id, and nothing is loaded while investInfo is null.
     */
    private void loadTabData(int currentTab) {
        switch (currentTab) {
            case 0:
                if (investInfo != null) {
                    hottestFragment.loadVideos("", investInfo.invest_id, 0);
                }

                break;
            case 1:
                if (investInfo != null) {
                    latestFragment.loadVideos("", investInfo.invest_id, 0);
                }

                break;
        }
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // Must come before anything that calls downloadMusic, which reads downloadedMusicMap
        // without a null check; bindInfo and onResume both reach it.
        loadDownloadedMusic();

        if (investInfo != null) {
            ((InvestPresenter) presenter).loadInvest(investInfo.invest_id);
            // Intent data is bound at once only when both title and description are present;
            // otherwise the screen waits for onInvestInfoLoaded.
            if (!TextUtils.isEmpty(investInfo.invest_title) && !TextUtils.isEmpty(investInfo.invest_info)) {
                bindInfo();
            }
            if(UserManager.getInstance().isLogin() && investInfo.mUserinfo != null && UserManager.isSelf(investInfo.mUserinfo)) {
                followButton.setVisibility(View.GONE);
            }
        }

        // A user id takes precedence over a video id. If a user id is present but nobody is logged
        // in, nothing opens, because the video branch is an else-if and is skipped as well.
        if(!TextUtils.isEmpty(userId)) {
            if(UserManager.getInstance().isLogin()) {
                stopMusic();
                AfUserInfo userInfo = new AfUserInfo();
                userInfo.userid = userId;
                PersonActivity.start(this, userInfo);
            }
        } else if(!TextUtils.isEmpty(videoId)) {
            stopMusic();
            Intent intent = new Intent(this, PlayVideoListActivity.class);
            intent.putExtra("resourecebvideoid", videoId);
            this.startActivity(intent);
        }

        // This repeats the self check without the login test, so the follow button is also hidden
        // when the publisher matches the stored user while logged out.
        if(investInfo != null && investInfo.mUserinfo != null && UserManager.isSelf(investInfo.mUserinfo)) {
            followButton.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the title of the selected tab.
     */
    private void updateTabStyle(int currentTab) {
        switch (currentTab) {
            case 0:
                latestTab.setSelected(false);
                hottestTab.setSelected(true);
                hottestTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                latestTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;

            case 1:
                latestTab.setSelected(true);
                hottestTab.setSelected(false);
                latestTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                hottestTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
        }
    }

    /**
     * The player is the shared manager from getInstance, so this stops whatever it is playing, not
     * only this screen's track.
     */
    public void stopMusic() {
        BackgroundMusicManager.getInstance(this).stop();
    }


    /**
     * Each field is guarded separately, so missing values leave the views as they were; it runs
     * from loadData with intent data and again from onInvestInfoLoaded.
     */
    private void bindInfo() {
        if(investInfo.mUserinfo != null ) {
            ImageLoader.loadAvatar(headView.getHeadView(), investInfo.mUserinfo.head_img_path);
        }
        if (!TextUtils.isEmpty(investInfo.music_cover_url)){
            ImageLoader.loadImage(coverImage,investInfo.music_cover_url,R.drawable.img_default_cover);
        }
        if (!TextUtils.isEmpty(investInfo.invest_info)){
            infoText.setText(investInfo.invest_info);
        }
        if (!TextUtils.isEmpty(investInfo.invest_title)){
            titleText.setText(investInfo.invest_title);
        }
        if(investInfo.mUserinfo != null) {
            nameText.setText(investInfo.mUserinfo.name);
            headView.showUserTypeIcon((investInfo == null) ? 0 : investInfo.mUserinfo.userType, AfHeadView.ICON_SIZE_LARGE);
        }

        // The placeholder in the string resource is replaced with the count; a template
        // "{$joincount} joined" with join_num 12 becomes "12 joined".
        String join = getResources().getString(R.string.invest_join);
        join = join.replace("{$joincount}", ""+investInfo.join_num);
        joinText.setText(join);

        // When a music URL exists, the button is shown and the download or cache lookup starts;
        // any exception thrown is logged so binding continues.
        if(!TextUtils.isEmpty(investInfo.music_url)) {
            musicButton.setVisibility(View.VISIBLE);

            try {
                downloadMusic(investInfo.music_url);
            }catch(Exception e) {
                Log.e(tag, "onMusicDownload: error " + e.toString());
            }
        } else {
            musicButton.setVisibility(View.GONE);
        }

        // Only galas activities ask the presenter to download their icon group, using the same
        // group id that startRecord puts into the upload info.
        if(investInfo.isGalasActivity()){
            ((InvestPresenter)presenter).downloadGalas(getBaseContext(), investInfo.getIconGroupId());
        }

        rootLayout.requestLayout();
        // After 20 ms, the header has been laid out following requestLayout. Its height is pinned
        // at MATCH_PARENT width and the cover is loaded as its background; if either size is still
        // 0, nothing is loaded and coverLoaded stays false. The lifecycle check keeps a destroyed
        // activity's views from being touched.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    Logger.log("activity is already destroyed.");
                    return;
                }
                int w = headInfoLayout.getWidth();
                int h = headInfoLayout.getHeight();
                if(w > 0 && h > 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                    headInfoLayout.setLayoutParams(lp);
                    ImageLoader.loadBackground(headInfoLayout, investInfo.music_cover_url, R.drawable.img_activity_bg);
                    coverLoaded = true;
                }
            }
        }, 20);
    }

    /**
     * The map is replaced on each call, then filled from the JSON object stored under
     * "music_download". An entry such as a URL mapped to ".../1.aud" is kept only if that file
     * still exists, so entries for deleted files or unfinished downloads are dropped.
     */
    private void loadDownloadedMusic() {
        downloadedMusicMap = new HashMap<String, Object>();

        String downloadJson = UserManager.getInstance().getString("music_download", "");
        // No stored JSON leaves an empty map, so every URL is downloaded afresh.
        if(downloadJson == null || downloadJson.isEmpty()) {
            return;
        } else {
            q parser = new q();
            l jobject = parser.a(downloadJson).l();
            for(Map.Entry<String, l> entry : jobject.a()) {
                String key = entry.getKey();
                String value = entry.getValue().c();

                if (value != null && new File(value).exists()) {
                    downloadedMusicMap.put(key, value);
                }
            }
        }
    }

    /**
     * A refresh event only re-checks whether the publisher is the current user and hides the
     * follow button if so; nothing happens before investInfo is known.
     */
    public void onEventMainThread(RefreshEvent event) {
        if(event!= null && event.isRefreshed()) {
            if (investInfo == null) {
                return;
            }
            if(investInfo.mUserinfo != null && UserManager.isSelf(investInfo.mUserinfo)) {
                followButton.setVisibility(View.GONE);
            }
        }
    }

    protected InvestPresenter createInvestPresenter(){
        return new InvestPresenter();
    }
    /**
     * Most actions run only after ClickAnimator finishes animating the clicked view, so a finish,
     * share or copy happens when the animation ends, not at the tap.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                ClickAnimator.animate(v,new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator anim) {
                        stopMusic();
                        finish();
                    }
                });
                break;

            case R.id.iv_music:
                toggleMusic();
                break;
            case R.id.ll_invester_info:
                stopMusic();
                // Tapping one's own publisher info returns to MainTabActivity, popping the screens
                // above it, instead of opening a person page.
                if(UserManager.isSelf(investInfo.mUserinfo)) {
                    ActivityStack.getInstance().popTo(MainTabActivity.class);
                    finish();
                } else {
                    PersonActivity.start(this, investInfo.mUserinfo);
                }
                break;
            case R.id.upload_task_btn:
                // When nobody is logged in, the tap does nothing.
                if (UserManager.getInstance().isLogin()) {
                    stopMusic();
                    startActivity(new Intent(this, VideoUploadActivity.class));
                }
                break;
            case R.id.iv_share:
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator anim) {
                        showShareDialog();
                    }
                });
                break;
            case R.id.share_facebook:
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator anim) {
                        shareToFacebook(investInfo);
                    }
                });
               break;
            case R.id.share_copy_link:
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator anim) {
                        // The copied link is getActivityShareUrl(2); Facebook sharing uses
                        // getActivityShareUrl(1).
                        ClipData clip = ClipData.newPlainText("Simple test", investInfo.getActivityShareUrl(2));
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }

                        ToastHelper.getInstance().show(InvestDetailActivity.this,R.string.copy_link_success);
                        if (shareSheet.isShowing()) {
                            shareSheet.dismiss();
                        }
                        StatsReporter.reportEvent("share_copy_link");
                    }
                });
            break;
            case R.id.share_instagram:
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator anim) {
                        ShareHelper.getInstance().shareToInstagram(investInfo);
                    }
                });
            break;
            case R.id.share_whatsapp:
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator anim) {
                        // The share goes through ShareHelper only when that package is installed;
                        // otherwise a toast asks the user to install it, and the sheet is closed
                        // in both cases.
                        if (!BitmapUtils.isAppInstalled(InvestDetailActivity.this, "com.whatsapp")) {
                            ToastHelper.getInstance().show(InvestDetailActivity.this, R.string.install_whatsapp);
                        } else {
                            ShareHelper.getInstance().shareToWhatsApp(InvestDetailActivity.this, investInfo);
                        }
                        if (shareSheet.isShowing()) {
                            shareSheet.dismiss();
                        }
                    }
                });
                break;

            case R.id.btn_follow:
                // Both null cases are logged as an exception and the click is ignored.
                if(investInfo == null || (investInfo!= null && investInfo.mUserinfo== null)){
                    Logger.logException(new Throwable("InvestDetailActivity occur null parameter"));
                    return;
                }
                if(BitmapUtils.isNetworkAvailable(VshowApplication.getInstance())) {
                    // A logged-in user starts the follow animation and asks the presenter; the
                    // button stays unclickable until onFollowSuccess re-enables it after its delay
                    // or onRequestFailed restores it.
                    if (UserManager.getInstance().isLogin()) {
                        if(followButton != null){
                            followButton.setAnimation("animation_follow_data.json");
                            followButton.b();
                        }
                        ((InvestPresenter)presenter).loadGalas(investInfo.mUserinfo.userid);
                        followButton.setClickable(false);
                    } else {
                        stopMusic();
                        startActivity(new Intent(this, LikeLoginActivity.class));
                    }
                }else{
                    ToastHelper.getInstance().show(VshowApplication.getInstance(), getString(R.string.network_unavailable));
                }
                break;
            case R.id.aliyun_music_progressbar:
                // Tapping the download progress hides it, which cancels the auto-play that
                // onProgress performs only while the bar is visible.
                musicProgressBar.setVisibility(View.INVISIBLE);
                musicButton.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_hottest:
                // Changing the pager's item triggers the indicator listener, which restyles the
                // tabs and loads that tab's videos.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_latest:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Reports the share first, then builds link content from the title, cover share URL, publisher
     * name and getActivityShareUrl(1), and shows it in a new dialog wired to the same callbacks as
     * the field dialog.
     */
    private void shareToFacebook(AfInvestInfo investInfo) {
        StatsReporter.reportShare(100004,null,investInfo.invest_id,investInfo.music_id);
        com.facebook.e.b.f content = new com.facebook.e.b.f.a_2()
                .e(investInfo.invest_title)
                .b(Uri.parse(investInfo.getCoverShareUrl(false)))
                .d(investInfo.mUserinfo.name)
                .a(Uri.parse(investInfo.getActivityShareUrl(1)))
                .a();
        com.facebook.e.c.a_2 mShareDialog = new com.facebook.e.c.a_2(this);

        // set callback
        mShareDialog.a(callbackManager, shareCallback);
        mShareDialog.a(content, com.facebook.e.c.a_2.c_2.AUTOMATIC);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1001) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                ToastUtil.showToast(this, getString(R.string.need_permission));
                permissionGranted = false;
                return;
            }

            int permissonCounter = 0;
            int length = grantResults.length;
            permissionGranted = length > 0;
            for (permissonCounter = 0; permissonCounter < length; permissonCounter++) {
                if (grantResults[permissonCounter] == PackageManager.PERMISSION_DENIED) {
                    permissionGranted = false;
                }
            }

            if (permissionGranted == true) {
                startRecord();
            } else {
                ToastUtil.showToast(this, getString(R.string.need_permission));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : MainTabActivity.CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        if (deniedPermissionList.size() > 0) {
            String[] deniedPermissions = new String[deniedPermissionList.size()];
            deniedPermissionList.toArray(deniedPermissions);
            requestPermissions(deniedPermissions, 1001);
        } else {
            permissionGranted = true;
        }
    }

    private void onRecordClick() {
        stopMusic();

        // Before Android M, permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            permissionGranted = true;
        }

        //permission was granted, do real operation.
        if (permissionGranted) {
            startRecord();
        }
    }

    private void startRecord() {
        // Without invest data there is nothing to attach the recording to, so nothing happens.
        if (investInfo == null) return;

        // When app_set.txt is missing, only the app directory is created, not the file.
        File appSetFile = new File(FileUtils2.APP_DIR + "app_set.txt");
        if (!appSetFile.exists()) {
            File appSetDir = new File(FileUtils2.APP_DIR);
            appSetDir.mkdirs();
        }

        String model = VshowApplication.deviceInfo.getModelNumber();
        if(!TextUtils.isEmpty(model)) {

            // For a fixed set of device models, hardware encoding is turned off and hardware
            // decoding on, and two models also get a decoder adaptation entry of type 0 before
            // recording starts.
            if(model.equals("TECNO P6") || model.equals("TECNO R5") || model.equals("TECNO R8") || model.equals("itel P32") || model.equals("TECNO-W5")) {
                NativeAdaptiveUtil.setHWEncoderEnable(false);
                NativeAdaptiveUtil.setHWDecoderEnable(true);
            }

            if (model.equals("TECNO-W5") || model.equals("TECNO-C9")) {
                String[] modelArray = {
                        model
                };

                int[] pType = {
                        0
                };
                NativeAdaptiveUtil.decoderAdaptiveList(modelArray, pType);
            }
        }
        Intent intent = new Intent(this, RecordVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // camera_from "invest" is what onUploadTaskAdded later matches, so uploads started from
        // this recording show up in this screen's progress strip.
        AfUploadVideoInfo uploadInfo = new AfUploadVideoInfo();
        uploadInfo.tag = investInfo.invest_id;
        uploadInfo.activity_title = investInfo.invest_title;
        if(investInfo.isGalasActivity()){
            uploadInfo.icon_group_id = investInfo.getIconGroupId();
        }
        if (!TextUtils.isEmpty(investInfo.music_id)) {
            uploadInfo.music_id = investInfo.music_id;
        }
        uploadInfo.camera_from = "invest";
        // An invest with music cannot record until musicPath names an existing file; this return
        // also skips the click_record report.
        if(!TextUtils.isEmpty(investInfo.music_url)) {
            uploadInfo.music_url = investInfo.music_url;
            if(TextUtils.isEmpty(musicPath)) {
                ToastHelper.getInstance().show(this, getString(R.string.wait_music_download));
                return;
            } else {
                File musicFile = new File(musicPath);
                if(!musicFile.exists()) {
                    ToastHelper.getInstance().show(this, getString(R.string.wait_music_download));
                    return;
                }
            }
        }
        intent.putExtra("upload_video_param", uploadInfo);
        // While a video is composing, only a toast is shown, but click_record is still reported.
        if (VshowApplication.getInstance().isComposing()) {
            //be composing,waiting.
            ToastUtil.showToast(this, getString(R.string.aliyun_wait_video_composing));
        } else {
            startActivity(intent);
        }

        StatsReporter.reportEvent("click_record");
    }

    /*share sheet*/
    private void showShareDialog() {
        shareSheet = new Dialog(this, R.style.Transparent);
        shareSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(this).inflate(
                R.layout.dialog_share_activity, null);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shareSheet.setContentView(content, layout);
        Window window = shareSheet.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager m = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
        final Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The dialog spans the full display width and sits at the bottom of the screen.
        p.width = d.getWidth(); // 宽度设置
        window.setAttributes(p);

        // 取消
        content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSheet.dismiss();
            }
        });
        // whatsapp
        content.findViewById(R.id.share_whatsapp).setOnClickListener(this);
        //Facebook
        content.findViewById(R.id.share_facebook).setOnClickListener(this);
        //Copy link
        content.findViewById(R.id.share_copy_link).setOnClickListener(this);
        // show the share dialog
        shareSheet.show();
    }

    /**
     * Prepare for recording, If music is needed, download firstly
     */
    private boolean downloadMusic(final String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e(tag, "empty url");
            return false;
        }

        // A new target such as files/<currentTimeMillis>.aud is computed on every call but used
        // only when no cache entry exists.
        final String mDstPath = StorageUtils.getFilesDirectory(this).getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".aud";
        String cacheStr = (String) downloadedMusicMap.get(url);
        // Stored paths whose file is gone were dropped on load, so a cached path without its file
        // is a download still running. In that case the progress bar is not set to 100, and
        // startRecord and playMusic both check the file before using it.
        if(cacheStr != null && !cacheStr.isEmpty()) {
            musicPath = cacheStr;
            File cacheFile = new File(musicPath);
            if(cacheFile.exists()) {
                musicProgressBar.setProgress(100);
            }
        } else {
            // The entry is stored before the download starts, so the second call from onResume
            // after bindInfo finds it and does not start another download of the same URL.
            downloadedMusicMap.put(url, mDstPath);

            HttpRequest.download(url, new File(mDstPath), new FileDownloadCallback() {
                @Override
                public void onStart() {}

                @Override
                public void onProgress(int progress, long total) {
                    if(InvestDetailActivity.this.musicProgressBar != null) {
                        InvestDetailActivity.this.musicProgressBar.setProgress(progress);

                        // Reaching 100 while the progress bar is visible means the user tapped
                        // music during the download; musicPath is then set and playback toggled on
                        // if this screen is on top.
                        if(progress == 100) {
                            if(InvestDetailActivity.this.musicProgressBar.getVisibility() == View.VISIBLE) {
                                String downPath = (String) InvestDetailActivity.this.downloadedMusicMap.get(url);
                                musicPath = downPath;

                                if (BitmapUtils.isActivityOnTop(InvestDetailActivity.this, InvestDetailActivity.class.getName())) {
                                    InvestDetailActivity.this.toggleMusic();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // Removing the entry lets the next downloadMusic call, for example in
                    // onResume, retry the URL.
                    InvestDetailActivity.this.downloadedMusicMap.remove(url);
                }

                @Override
                public void onDone() {
                    String downPath = (String) InvestDetailActivity.this.downloadedMusicMap.get(url);
                    downloadedMusicMap.put(url, downPath);
                    // The full map, including any other entries, is persisted; loadDownloadedMusic
                    // later drops those whose files do not exist.
                    String dataStr = InvestDetailActivity.this.gson.a(downloadedMusicMap);
                    UserManager.getInstance().putString("music_download", dataStr);
                    BitmapUtils.isActivityOnTop(InvestDetailActivity.this, InvestDetailActivity.class.getName());
                    musicPath = downPath;
                }
            });
        }

        // Shows the play icon whenever nothing is playing; the return value is always true once a
        // URL is given.
        if (!BackgroundMusicManager.getInstance(this).isPlaying()) {
            musicButton.setBackgroundResource(R.drawable.ic_followbgm_play);
        }
        return true;
    }

    private void playMusic() {
        // Plays only when the path names an existing file; otherwise the icon is left as it was.
        // This activity is passed as the completion listener.
        if (!TextUtils.isEmpty(musicPath)) {
            File musicFile = new File(musicPath);
            if(musicFile.exists()) {
                BackgroundMusicManager.getInstance(this).play(musicPath, false,this);
                musicButton.setBackgroundResource(R.drawable.ic_followbgm_pause);
            }
        }
    }

    /**
     * Pauses when playing. Otherwise it plays if the progress bar shows 100; if not, it swaps the
     * button for the progress bar, which makes onProgress start playback when the download reaches
     * 100.
     */
    private void toggleMusic() {
        if(BackgroundMusicManager.getInstance(this).isPlaying())
        {
            musicButton.setBackgroundResource(R.drawable.ic_followbgm_play);
            BackgroundMusicManager.getInstance(this).pause();
        } else {
            if(musicProgressBar.getProgress() == 100) {
                musicProgressBar.setVisibility(View.INVISIBLE);
                musicButton.setVisibility(View.VISIBLE);
                playMusic();
            } else {
                musicButton.setVisibility(View.INVISIBLE);
                musicProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only http or https music URLs restart the download or cache lookup here; any other value
        // hides the music button, even if bindInfo showed it.
        if(investInfo != null && !TextUtils.isEmpty(investInfo.music_url) && (investInfo.music_url.startsWith("https:") || investInfo.music_url.startsWith("http:")))
        {
            musicButton.setVisibility(View.VISIBLE);
            try {
                downloadMusic(investInfo.music_url);
            }catch(Exception e) {
                Log.e(tag, "onMusicDownload: error " + e.toString());
            }
        } else {
            musicButton.setVisibility(View.GONE);
        }

        //  6 --> 活动进入页，需上报数据
        if (investInfo != null && !TextUtils.isEmpty(investInfo.invest_id)) {
            StatsReporter.reportEnter(6, investInfo.invest_id, investInfo.music_id);
        }
    }

    /**
     * Only follow actions for this screen's publisher matter. A follow updates the model only,
     * while an unfollow resets the Lottie animation to its first frame and shows the button again
     * so it can be played once more.
     */
    public void onEventMainThread(FollowEvent event) {
        if(event != null) {
            if( !event.isAction() || TextUtils.isEmpty(event.getUserId()) || investInfo == null || investInfo.mUserinfo == null){
                return;
            }
            if(!event.getUserId().equals(investInfo.mUserinfo.userid)){
                return;
            }
            if(event.isFollow()){
                investInfo.mUserinfo.setFollowed();
            }else{
                if(followButton.getVisibility() != View.VISIBLE){
                    followButton.setProgress(0.0f);
                    followButton.setVisibility(View.VISIBLE);
                }
                investInfo.mUserinfo.cancelFollow();
            }
        }
    }

    public void onEventMainThread(EventVideoInfoList event) {
        if (event != null) {
            // Events for this invest that are not yet handled are only logged; nothing on screen
            // changes.
            if(!event.isHandled("InvestDetail", investInfo.invest_id)) {
                if (event.isFrom("InvestDetail")) {
                    Log.i(tag, "onEventMainThread:EventVideoInfoList UPDATE CURRENT INDEX."+ event.getCurrentIndex());
                } else {
                    Log.i(tag, "onEventMainThread:EventVideoInfoList not handle response data.");
                }
            }
        }
    }

    @Override
    public void finish() {
        // Stopping music here covers exits through finish, which may come before onPause.
        super.finish();
        stopMusic();
    }

    /**
     * The strip is reset and hidden only for the followed upload, but the success toast appears
     * for any upload while logged in.
     */
    public void onUploadSuccess(AfUploadVideoInfo info, String msg) {
        if (info != null && info.equals(uploadingInfo)) {
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
            uploadTipLayout.setVisibility(View.GONE);
            uploadingInfo = null;
        }

        if (UserManager.getInstance().isLogin()) {
            ToastHelper.getInstance().show(this, R.string.upload_success);
        }
    }

    public void onUploadReset(AfUploadVideoInfo info) {
        // Resets the strip to 0% for the followed upload only; it runs after onUploadTaskAdded in
        // the type 1 case.
        if(info != null && info.equals(uploadingInfo)) {
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
        }
    }

    public void onUploadProgress(final int value, AfUploadVideoInfo info) {
        // Marks the followed upload as posting and stores the percentage on it, then updates the
        // views 100 ms later on uploadHandler.
        if (info!= null && info.equals(uploadingInfo)) {
            uploadProgress = value;
            info.setPosting();
            info.upload_progress = uploadProgress;

            uploadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadProgressText.setText(String.valueOf(uploadProgress) + "%");
                    uploadProgressBar.setProgress(uploadProgress);
                }
            }, 100);
        }
    }

    @Override
    public void onPause() {
        // Music is stopped before super.onPause so nothing keeps playing while the screen is
        // hidden.
        stopMusic();

        super.onPause();
    }

    public void onUploadFailed(int code, String msg, AfUploadVideoInfo info) {
        // An expired token is handled whichever upload failed; other failures only touch the strip
        // when the failed upload is the followed one.
        if (code == AppConstants.TOKEN_EXPIRED) {
            ToastHelper.getInstance().show(this, getString(R.string.token_expired));
            VshowApplication.getInstance().handleTokenExpired();
        } else {
            if (info != null && info.equals(uploadingInfo)) {
                ToastHelper.getInstance().show(this, msg);
                uploadTipLayout.setVisibility(View.GONE);
                uploadingInfo = null;
            }
        }
    }

    @Override
    public void onRequestFailed(int errCode, String msg) {
        // Whichever error occurs, the follow button becomes clickable again and the record button
        // is shown, undoing the lock set by a follow tap.
        if (errCode == AppConstants.LOAD_NODATA) {
            ToastHelper.getInstance().show(this, getString(R.string.no_more_data));
        } else if (errCode == AppConstants.TOKEN_EXPIRED) {
            ToastHelper.getInstance().show(this, getString(R.string.token_expired));
            VshowApplication.getInstance().handleTokenExpired();
        } else if (errCode == AppConstants.NETWORK_ERROR_CODE) {
            ToastHelper.getInstance().show(this, getString(R.string.network_unavailable));
        } else {
            ToastHelper.getInstance().show(this, msg);
        }
        followButton.setClickable(true);
        recordButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInvestInfoLoaded(AfInvestInfo info) {
        investInfo = info;
        // A follow check is made only when a user id is stored, the publisher is someone else and
        // follow_flag is -1; its answer arrives in onFollowChanged.
        if(investInfo.mUserinfo != null && !TextUtils.isEmpty(UserManager.getInstance().getUserId()) && (UserManager.isSelf(investInfo.mUserinfo) == false) && investInfo.mUserinfo.follow_flag == -1) {
            ((InvestPresenter)presenter).checkGalas(investInfo.mUserinfo.userid);
        }
        if(investInfo.mUserinfo != null && UserManager.getInstance().isLogin() && UserManager.isSelf((investInfo.mUserinfo))) {
            if(followButton.getVisibility() != View.GONE) {
                followButton.setVisibility(View.GONE);
            }
        }

        // Binds the loaded data and loads the hottest tab, which is page 0, the page shown first.
        bindInfo();
        hottestFragment.loadVideos("", investInfo.invest_id, 0);

        updateAppIndex();
        // Repeats the onStart index call, because onStart may have run before this info made
        // buildAppIndexAction return a non-null action.
        com.google.firebase.appindexing.f.a().a(buildAppIndexAction("onStart"));
    }

    @Override
    public void onFollowChanged(boolean followed) {
        // Followed hides the button; not followed updates the model and shows it.
        if(followed){
            investInfo.mUserinfo.setFollowed();
            followButton.setVisibility(View.GONE);
        }else{
            investInfo.mUserinfo.cancelFollow();
            if (followButton.getVisibility() != View.VISIBLE) {
                followButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFollowSuccess(String userid) {
        // Marks the publisher as followed, posts a FollowEvent through b.a.a.c_2.a() carrying that
        // user info, and reports the follow.
        investInfo.mUserinfo.setFollowed();
        followButton.setEnabled(false);

        FollowEvent event = FollowEvent.create(userid);
        event.setUserInfo(investInfo.mUserinfo);
        b.a.a.c_2.a().c(event);
        StatsReporter.reportFollow(userid);
        // After one second, the follow animation has had time to play before the button is hidden
        // and its enabled and clickable flags are restored.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                followButton.setVisibility(View.GONE);
                followButton.setEnabled(true);
                followButton.setClickable(true);
            }
        }, 1000);
    }

    @Override
    public void onGalasInfoLoaded(GalasInfo galasInfo) {
        // Keeps the loaded galas info in GalasCache using the application context, so the cache
        // does not hold this activity.
        GalasCache.getInstance().save(getApplicationContext(), galasInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1001 and 32769 return before super and before callbackManager; every other result
        // is passed on to both.
        if( requestCode == 1001 || requestCode == 32769){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.a(requestCode, resultCode, data);
    }

    public void onUploadTaskAdded(AfUploadVideoInfo info) {
        // Only one upload is followed at a time, and only one started from this screen's record
        // flow, marked camera_from "invest". A copy is kept so later changes to the event's object
        // do not alter it.
        if (uploadingInfo == null && info != null && !TextUtils.isEmpty(info.camera_from) && info.camera_from.equals("invest")) {
            uploadingInfo = new AfUploadVideoInfo(info);
            uploadTipLayout.setVisibility(View.VISIBLE);
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
            ImageLoader.loadThumbnail(uploadProgressIcon, info.picFile, R.color.color_1a1d2f);

            uploadHandler = new Handler();
        }
    }

    public void onEventMainThread(UploadEvent event) {
        if (event == null) {
            return;
        }

        AfUploadVideoInfo uploadInfo = event.info;
        int type = event.type;
        // Type -1 means failure and 0 success, which also notifies UploadNotifier. Types 1 and 2
        // first call onUploadTaskAdded, so an upload already under way when the screen opens can
        // still be followed, then apply the reset or the progress.
        switch (type) {
            case - 1:
                onUploadFailed(event.code, event.msg, uploadInfo);
                break;
            case 0:
                onUploadSuccess(uploadInfo, event.getResult());
                UploadNotifier.getInstance().onUploaded(this, false, uploadInfo);
                break;
            case 1:
                onUploadTaskAdded(uploadInfo);
                onUploadReset(uploadInfo);
                break;
            case 2:
                onUploadTaskAdded(uploadInfo);
                onUploadProgress(event.progress, uploadInfo);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restores the play icon when the track ends, since playMusic set the pause icon.
        musicButton.setBackgroundResource(R.drawable.ic_followbgm_play);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the b call in onStop, using the same action built from current data; the
        // action is null when there is no id or name.
        com.google.firebase.appindexing.f.a().a(buildAppIndexAction("onStart"));
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.firebase.appindexing.f.a().b(buildAppIndexAction("onStop"));
    }

    /**
     * Needs an invest id and a non-empty name from buildIndexName. It indexes that name with the
     * topic URL, adds the cover only when URLUtil accepts it as a URL, and hands the result to
     * com.google.firebase.appindexing.b_2.a().
     */
    private void updateAppIndex() {
        if (investInfo == null || TextUtils.isEmpty(investInfo.invest_id)) {
            return ;
        }
        String indexName = buildIndexName();
        if (TextUtils.isEmpty(indexName)) {
            return;
        }
        com.google.firebase.appindexing.a.b_2 builder = com.google.firebase.appindexing.a.d_2.b().a(indexName)
                .b(buildTopicUrl(investInfo.invest_id));
        if (URLUtil.isValidUrl(investInfo.music_cover_url)) {
            builder.c(investInfo.music_cover_url);
        }
        com.google.firebase.appindexing.g indexWork = builder.a();
        com.google.firebase.appindexing.b_2.a().a(indexWork);
    }

    private String buildTopicUrl(String invest_id) {
        // Builds the deep link that ties the index entry and the view action to this invest id.
        return "lannetro://com.talriza/notify?type=appIndexTopic&activityid=" + invest_id;
    }

    /**
     * Joins title, publisher nickname and description with spaces, skipping empty parts. Title
     * "Summer Beat", nickname "dj7" and description "Show your moves" give "Summer Beat dj7 Show
     * your moves"; an empty title gives "dj7 Show your moves"; all three empty give null.
     */
    private String buildIndexName() {
        String topicTitle = investInfo.invest_title;
        String nickName = investInfo.mUserinfo == null ? "" : investInfo.mUserinfo.name;
        String topicDesc = investInfo.invest_info;
        if (TextUtils.isEmpty(topicTitle)) {
            topicTitle = null;
        }
        if (!TextUtils.isEmpty(nickName)) {
            if (!TextUtils.isEmpty(topicTitle)) {
                topicTitle = topicTitle + " " + nickName;
            } else {
                topicTitle = nickName;
            }
        }
        if (!TextUtils.isEmpty(topicDesc)) {
            if (!TextUtils.isEmpty(topicTitle)) {
                topicTitle = topicTitle + " " + topicDesc;
            } else {
                topicTitle = topicDesc;
            }
        }
        return topicTitle;
    }

    private com.google.firebase.appindexing.a_2 buildAppIndexAction(String tag) {
        // Returns null when there is no invest id or no name, so both onStart and onStop can run
        // before any data is loaded.
        if (investInfo == null || TextUtils.isEmpty(investInfo.invest_id)) {
            return null;
        }
        String topicTitle = buildIndexName();

        if (TextUtils.isEmpty(topicTitle)) {
            return null;
        }

        Log.d("AppIndex", "getTopicAction, tag = " + tag
                    + ", indexName = " + topicTitle + ", invest_id = " + investInfo.invest_id);
        return new com.google.firebase.appindexing.a_2.a_3("Viewed topic")
                    .b(topicTitle)
                    .a(buildTopicUrl(investInfo.invest_id))
                    .a();
    }
}
