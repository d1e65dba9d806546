/*
 * Shows the detail page for one music entry: its cover, title, author, join count, a play button
 * for the track, two video lists and a record button that opens the recorder with this track
 * attached. The entry arrives as an intent extra. When it carries a music_id it is fetched again
 * through MusicCollectPresenter, and the MusicCollectView callbacks (onMusicInfoLoaded,
 * onFollowChanged, onFollowSuccess) rebind the views. Each track URL is downloaded to app storage,
 * and its local path is kept in a URL-to-path map stored as JSON through UserManager; playback
 * goes through BackgroundMusicManager. musicPath and musicDuration must both be filled before
 * startRecord will launch recording. Sharing uses a bottom dialog whose Facebook callbacks post
 * codes to mainHandler, and upload events drive a progress strip only for uploads tagged as
 * started from this page.
 */
package com.talriza.chat.ui.activity.home;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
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
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.constant.AppConstants;
import com.talriza.chat.event.FollowEvent;
import com.talriza.chat.event.UploadEvent;
import com.talriza.chat.camera.recorder.RecordVideoActivity;
import com.talriza.chat.utils.ActivityStack;
import com.talriza.chat.utils.BackgroundMusicManager;
import com.talriza.chat.utils.BitmapUtils;
import com.talriza.chat.utils.ClickAnimator;
import com.talriza.chat.utils.DeviceStateUtils;
import com.talriza.chat.utils.FileUtils2;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.utils.ToastHelper;
import com.talriza.chat.utils.UploadResultHandler;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.glide.ImageLoader;
import com.talriza.chat.presenter.BasePresenter;
import com.talriza.chat.presenter.MusicCollectPresenter;
import com.talriza.chat.ui.view.MusicCollectView;
import com.talriza.chat.ui.activity.BaseActivity2;
import com.talriza.chat.ui.activity.home.bean.AfMusicColletInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.login.LikeLoginActivity;
import com.talriza.chat.ui.activity.maintab.MainTabActivity;
import com.talriza.chat.ui.activity.maintab.VideoUploadActivity;
import com.talriza.chat.ui.activity.me.PersonActivity;
import com.talriza.chat.ui.activity.me.PersonPagerAdapter;
import com.talriza.chat.ui.activity.settings.SettingsActivity;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.CircleNumberProgressBar;
import com.talriza.chat.ui.customview.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏音乐详情页（支持音乐下载和播放）
 * 该页面中有录制按钮，点击进入录制页面
 */

public class MusicCollectActivity extends BaseActivity2 implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, MusicCollectView {

    /**
     * Remembers where the app bar last was, so the offset listener changes the title background
     * only when the bar crosses into or out of the fully collapsed state, not on every scroll
     * step.
     */
    private enum AppBarState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    private final String TAG = MusicCollectActivity.class.getSimpleName();

    private RelativeLayout rootLayout; // 根布局
    private ImageView closeButton; // 关闭按钮
    private ImageView shareButton; // 分享按钮
    private ImageView coverImage; // 封面图片
    private ImageView musicButton; // 音乐按钮
    private CircleNumberProgressBar musicProgressBar; // 音乐下载进度
    private AfHeadView headView; // 头像
    private ImageView editButton; // 编辑按钮
    private TextView infoText; // 音乐名
    private TextView nameText; // 用户名
    private RelativeLayout headInfoLayout; // 头布局部分的整个布局
    private RelativeLayout titleLayout; // Title
    private LinearLayout investerInfoLayout; // 参与者信息数据部分的整个布局
    private TextView joinText; // 参与数
    private LottieAnimationView followButton; // 关注按钮
    private ImageButton recordButton; //录制按钮
    private ImageView musicGuideView; //开始录制引导按钮
    private TextView hottestTab; // 最热榜
    private TextView latestTab; // 最新榜

    private RelativeLayout uploadTipLayout; //上传提示布局
    private ProgressBar uploadProgressBar; //上传进度
    private ImageView uploadProgressIcon; //上传封面缩略图
    private ImageView uploadTaskButton; //上传列表
    private TextView uploadProgressText; //上传进度

    private ViewPager viewPager;
    private MusicHottestFragment hottestFragment;
    private MusicLatestFragment latestFragment;

    private AfMusicColletInfo musicInfo; // 收藏音乐信息
    /**
     * Local file of the downloaded track. It stays null until the download reaches 100 with the
     * progress bar shown, finishes, or a cached path is found, and startRecord will not start
     * while it is empty.
     */
    String musicPath;   //下载音乐的地址
    /**
     * Duration of the local file. Each place that fills it writes only while it is still 0, so the
     * first value read is kept, and startRecord treats 0 as not ready.
     */
    private int musicDuration = 0; // 当前音频的时长

    /**
     * Null until the first offset callback, so the first callback always records a state.
     */
    private MusicCollectActivity.AppBarState appBarState;
    /**
     * Read from the intent. When non-empty, bindInfo opens that user's page once and then clears
     * it.
     */
    private String userId;
    /**
     * Read from the intent. When non-empty and userId is empty, bindInfo opens the video list for
     * it once and then clears it.
     */
    private String videoId;
    /**
     * Title returned by the edit page. When set, it replaces musicInfo.title in the recording
     * parameters.
     */
    private String musicTitle;

    /**
     * Maps a track URL to its local file path. It is filled from stored JSON in
     * loadDownloadedMusic, extended in downloadMusic and saved back in onDone.
     */
    private Map<String, Object> downloadedMusicMap; //已经下载的音乐列表

    /**
     * Turns downloadedMusicMap into the JSON text that onDone stores.
     */
    private Gson gson = new GsonBuilder().b().create();

    /**
     * Shared by the login callback and by every ShareDialog this page registers.
     */
    private CallbackManager callbackManager; // FB回调管理器
    private ShareDialog shareDialog;

    private View toolbarView;

    /**
     * Set to false in initData and to true once the camera permissions are confirmed.
     * onRecordClick starts recording directly only while it is true.
     */
    private boolean permissionGranted = true; // 拍摄权限是否获得

    private View musicBgmLayout; // 音乐的Bgm布局
    private LottieAnimationView musicBgmAnim; // 音乐的Bgm动画

    /**
     * Latest percentage from onUploadProgress. The delayed view update reads this field when it
     * runs, not a value captured when it was posted.
     */
    private int uploadProgress; //上传进度
    /**
     * Created in onUploadStart for the tracked upload. Only onUploadProgress uses it, and that
     * method runs only after uploadingInfo is set, so it is never used before creation.
     */
    private Handler uploadHandler;

    /**
     * Copy of the upload shown in the progress strip. Non-null means one upload is being tracked,
     * and later events are matched to it with equals.
     */
    private AfUploadVideoInfo uploadingInfo = null; //当前上传视频信息


    //启动本页面方法
    public static void start(Context context, AfMusicColletInfo musicCollectInfo) {
        // Only the music extra is set here, so the user and video forwarding that initData reads
        // stays off for pages opened this way. SINGLE_TOP lets an instance already on top receive
        // the intent instead of stacking a new one.
        Intent intent = new Intent(context, MusicCollectActivity.class);
        intent.putExtra("musiccollectinfo", musicCollectInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Created without a Looper argument while the activity is constructed, so it runs on the main
     * thread. The Facebook callbacks only post a code, and all toasts and dialog dismissals happen
     * here. Codes 91, 95, 96 and 97 dismiss bottomDialog, the sheet built by showShareDialog; code
     * 92 only shows a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 91: //分享登录成功
                    ToastHelper.getInstance().show(MusicCollectActivity.this, R.string.facebook_login_success_tip);
                    if (bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    break;
                case 92: //分享登录失败
                    ToastHelper.getInstance().show(MusicCollectActivity.this, R.string.facebook_login_failed_tip);
                    break;
                case 95: //分享成功
                    if (bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    break;
                case 96: //同步Facebook
                    ToastHelper.getInstance().show(MusicCollectActivity.this, R.string.synchronous_fb_tips);
                    if (bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    break;
                case 97: //取消分享
                    ToastHelper.getInstance().show(MusicCollectActivity.this, R.string.facebook_login_cancel_tip);
                    if (bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 分享到FB登录回调
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Success, cancel and error map to codes 91, 97 and 92 in mainHandler.
            Logger.d(TAG, "--FacebookCallback---loginResult----" + loginResult.toString());
            mainHandler.sendEmptyMessage(91);
        }

        @Override
        public void onCancel() {
            Logger.d(TAG, "--FacebookCallback---onCancel----");
            mainHandler.sendEmptyMessage(97);
        }

        @Override
        public void onError(FacebookException exception) {
            Logger.d(TAG, "--FacebookCallback---exception----" + exception.toString());
            mainHandler.sendEmptyMessage(92);
        }
    };

    // 分享到Facebook回调
    private FacebookCallback<Sharer.Result> shareCallback
            = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Logger.d(TAG, "-------xyz-----mShareCallback---onCancel-");
            mainHandler.sendEmptyMessage(97);
        }

        @Override
        public void onError(FacebookException error) {
            Logger.d(TAG, "-------xyz-----mShareCallback---error-" + error.toString());
            // A share error posts code 96 with the exception attached as obj. handleMessage does
            // not read obj; it shows the sync tip and closes the sheet.
            Message message = new Message();
            message.what = 96;
            message.obj = error;
            mainHandler.sendMessage(message);
            Log.e("tag", "tag", error);
            Logger.e(TAG, "-------xyz-----mShareCallback---result-" + error.toString());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Logger.d(TAG, "-------xyz-----mShareCallback---result-" + result.toString());
            mainHandler.sendEmptyMessage(95);
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter, so a subclass can supply another presenter by overriding that
        // method. The casts to MusicCollectPresenter elsewhere rely on it returning that type.
        return newPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_musiccollect_detail);
        setTranslucentStatus(true);
        // A missing extra, or one of the wrong type, makes a cast throw. musicInfo is then null,
        // so loadData and loadTabData skip all binding, and the extras after the failing one stay
        // null.
        try {
            musicInfo = (AfMusicColletInfo) getIntent().getSerializableExtra("musiccollectinfo"); // 音乐信息
            videoId = (String) getIntent().getSerializableExtra("musiccollectvideo"); // 视频ID
            userId = (String) getIntent().getSerializableExtra("musiccollectuser"); // 用户ID
            // Runs before the views exist. It needs only musicInfo and returns early when there is
            // no music_id.
            updateAppIndex();
        } catch (Exception e) {
            musicInfo = null;
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The SDK is initialized first, then the CallbackManager is created and both callbacks are
        // registered against it.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

        // This dialog is kept in a field, while shareToFacebook builds a new ShareDialog for each
        // share with the same callback.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);

        b.a.a.c_2.a().a(this);

        // Starting at false sends the first record tap through checkPermissions on API 23 and
        // above.
        permissionGranted = false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbarView = findViewById(R.id.activity_toolbar);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        musicButton = (ImageView) findViewById(R.id.iv_music);
        musicProgressBar = (CircleNumberProgressBar) findViewById(R.id.aliyun_music_progressbar);
        musicProgressBar.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        headView = (AfHeadView) findViewById(R.id.iv_head);
        editButton = (ImageView) findViewById(R.id.iv_edit);
        editButton.setOnClickListener(this);
        infoText = (TextView) findViewById(R.id.tv_info);
        nameText = (TextView) findViewById(R.id.tv_name);
        headInfoLayout = (RelativeLayout) findViewById(R.id.rl_headinfo);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        investerInfoLayout = (LinearLayout) findViewById(R.id.ll_invester_info);
        investerInfoLayout.setOnClickListener(this);
        joinText = (TextView) findViewById(R.id.tv_invest_join);
        followButton = (LottieAnimationView) findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        recordButton = (ImageButton) findViewById(R.id.ib_record);
        musicGuideView = (ImageView) findViewById(R.id.iv_music_guide);
        // The record flow runs only after the click animation ends. The guide is hidden after
        // onRecordClick, which clears the stored flag so the guide is not shown on later visits.
        recordButton.setOnClickListener(new com.talriza.chat.camera.recorder.util.SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        onRecordClick();
                        hideRecordGuide();
                    }
                });
            }
        }); //录制按钮点击事件
        hottestTab = (TextView) findViewById(R.id.txt_hottest);
        latestTab = (TextView) findViewById(R.id.txt_latest);
        // Titles and fragments are added in the same order, so index 0 is the hottest list and
        // index 1 the latest, matching updateTabStyle and loadTabData.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.hottest));
        ArrayList<Fragment> fragments = new ArrayList<>();
        hottestFragment = new MusicHottestFragment();
        fragments.add(hottestFragment);
        titles.add(getString(R.string.latest));
        latestFragment = new MusicLatestFragment();
        fragments.add(latestFragment);
        LinearLayout hottestLayout = (LinearLayout) findViewById(R.id.tab_hottest);
        hottestLayout.setOnClickListener(this);
        LinearLayout latestLayout = (LinearLayout) findViewById(R.id.tab_latest);
        latestLayout.setOnClickListener(this);
        PersonPagerAdapter pagerAdapter = new PersonPagerAdapter(getSupportFragmentManager(), fragments);
        pagerAdapter.setTitles(titles);
        viewPager = (ViewPager) findViewById(R.id.music_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is more than the two pages, so neither fragment is dropped when the user
        // swipes.
        viewPager.setOffscreenPageLimit(4);
        // Styles tab 0 to match the setCurrentItem(0) call below.
        updateTabStyle(0);
        viewPager.setCurrentItem(0);
        viewPager.setPadding(0, 0, 0, 0);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false); //不需要滑动时把指示器隐藏
        indicator.setSelectedColor(getResources().getColor(R.color.color_f90101));
        // The listener is set on the indicator. Its b override receives a page position, restyles
        // the tabs and reloads page 1 of that tab's videos.
        indicator.setOnPageChangeListener(new ViewPager.f() {
            @Override
            public void b(int position) {
                updateTabStyle(position);
                loadTabData(position);
            }
            @Override
            public void a(int state) {
            }
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        uploadProgressBar = (ProgressBar) findViewById(R.id.upload_progress);
        uploadTipLayout = (RelativeLayout) findViewById(R.id.upload_video_tip);
        uploadProgressIcon = (ImageView)findViewById(R.id.upload_progress_icon);
        uploadTaskButton = (ImageView) findViewById(R.id.upload_task_btn);
        uploadTaskButton.setOnClickListener(this);
        uploadProgressText = (TextView) findViewById(R.id.upload_progress_text);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.activity_app_bar);
        appBarLayout.a(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 means fully expanded, and an absolute offset of at least the total
                // scroll range means fully collapsed. For a range of 300: -300 turns the title bar
                // dark; -150 marks it intermediate and, when coming from collapsed, makes it
                // transparent again; 0 marks it expanded.
                if (verticalOffset == 0) {
                    if (appBarState != MusicCollectActivity.AppBarState.EXPANDED) {
                        appBarState = MusicCollectActivity.AppBarState.EXPANDED;
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (appBarState != MusicCollectActivity.AppBarState.COLLAPSED) {
                        int color = android.support.v4.content.ContextCompat.getColor(MusicCollectActivity.this, R.color.color_1a1d2f);
                        titleLayout.setBackgroundColor(color);
                        appBarState = MusicCollectActivity.AppBarState.COLLAPSED;
                    }
                } else {
                    if (appBarState != MusicCollectActivity.AppBarState.INTERNEDIATE) {
                        if (appBarState == MusicCollectActivity.AppBarState.COLLAPSED) {
                            int color = android.support.v4.content.ContextCompat.getColor(MusicCollectActivity.this, R.color.transparent);
                            titleLayout.setBackgroundColor(color);
                        }
                        appBarState = MusicCollectActivity.AppBarState.INTERNEDIATE;
                    }
                }
            }
        });
        toolbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the margin is applied only
                // once. The toolbar's top margin is set to the status bar height so it sits below
                // the translucent status bar set in initData.
                toolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int statusBarHeight = DeviceStateUtils.getStatusBarHeight(getBaseContext());
                CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbarView.getLayoutParams();
                layoutParams.setMargins(0, statusBarHeight, 0, 0);
                toolbarView.setLayoutParams(layoutParams);
            }
        });
        initMusicBgm();
        showRecordGuide();
    }

    private void showRecordGuide() {
        // The guide shows only while UserManager's flag is set. hideRecordGuide clears that flag,
        // so once the guide is dismissed it stays off on later visits.
        if (UserManager.getInstance().isShowRecordGuide()) {
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.ani_record);
            musicGuideView.setVisibility(View.VISIBLE);
            musicGuideView.startAnimation(animation);
        }
    }

    private void hideRecordGuide() {
        // Called both after a record tap and from onDestroy, so leaving the page also clears the
        // flag.
        if (UserManager.getInstance().isShowRecordGuide()) {
            UserManager.getInstance().setShowRecordGuide(false);
            musicGuideView.clearAnimation();
            musicGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Music is stopped after super.finish, so each call to this activity's finish also stops
        // playback.
        super.finish();
        stopMusic();
    }

    // 初始化Bgm动画
    private void initMusicBgm() {
        musicBgmLayout = findViewById(R.id.fl_music_bgm);
        musicBgmAnim = (LottieAnimationView) findViewById(R.id.anim_music_bgm);
    }

    // 启动Bgm动画
    private void startBgmAnimation() {
        // startBgmAnimation runs from loadData and from every onResume, and stopBgmAnimation runs
        // from onPause. Both check their views for null because they are looked up in
        // initMusicBgm.
        if (musicBgmLayout != null) {
            RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(getBaseContext(), R.anim.ani_rotate_music);
            musicBgmLayout.startAnimation(animation);
        }
        if (musicBgmAnim != null) {
            musicBgmAnim.b();
        }
    }

    // 停止Bgm动画
    private void stopBgmAnimation() {
        if (musicBgmLayout != null) {
            musicBgmLayout.clearAnimation();
        }
        if (musicBgmAnim != null) {
            musicBgmAnim.f();
        }
    }

    // 更新Tab状态
    private void updateTabStyle(int index) {
        // Only indexes 0 and 1 change anything. The chosen tab becomes selected and bold and the
        // other normal, so exactly one tab is highlighted.
        switch (index) {
            case 0://hottest
                latestTab.setSelected(false);
                hottestTab.setSelected(true);
                hottestTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                latestTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case 1://latest
                latestTab.setSelected(true);
                hottestTab.setSelected(false);
                latestTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                hottestTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;

            default:
                break;
        }
    }

    //加载数据
    @Override
    protected void loadData(Bundle savedInstanceState) {
        // The URL-to-path map must be loaded before bindInfo, because bindInfo calls
        // downloadMusic, which reads it.
        loadDownloadedMusic();

        // With a music_id, full details are requested and onMusicInfoLoaded binds them. Without
        // one, the intent data is bound right away. With a music_id, a non-empty title also binds
        // right away, so the screen shows the passed-in data before the fetch returns.
        if (musicInfo != null) {
            if (!TextUtils.isEmpty(musicInfo.music_id)) {
                ((MusicCollectPresenter) presenter).collectMusic(musicInfo.music_id);
            } else {
                bindInfo();
            }
            if (!TextUtils.isEmpty(musicInfo.music_id) && !TextUtils.isEmpty(musicInfo.title)) {
                bindInfo();
            }
            // Hides the follow button when the logged-in user is the author of the music.
            if (UserManager.getInstance().isLoggedIn() && musicInfo.userInfo != null
                    && UserManager.isSelf(musicInfo.userInfo)) {
                followButton.setVisibility(View.GONE);
            }
        }

        startBgmAnimation();
    }

    private void bindInfo() {
        // When there is user info but no music_id, the author part is cleared: the head and follow
        // button are hidden, the join count becomes 0 and userInfo is dropped. This is the same
        // empty-id case in which the share button shows the music_delete message.
        if (musicInfo.userInfo != null) {
            if (TextUtils.isEmpty(musicInfo.music_id)) {
                headView.setVisibility(View.GONE);
                musicInfo.music_join_num = 0;
                musicInfo.userInfo = null;
                followButton.setVisibility(View.GONE);
            } else {
                headView.setVisibility(View.VISIBLE);
                ImageLoader.loadHead(headView.getHeadView(), musicInfo.userInfo.head_img_path);
            }
        }
        // An empty picture_url keeps whatever the cover view already shows.
        if (!TextUtils.isEmpty(musicInfo.picture_url)) {
            ImageLoader.loadCover(coverImage, musicInfo.picture_url, R.drawable.img_default_cover);
        }
        if (!TextUtils.isEmpty(musicInfo.title)) {
            infoText.setText(musicInfo.title);
        }
        if (musicInfo.userInfo != null) {
            nameText.setText(musicInfo.userInfo.name);
            headView.setUserType(musicInfo == null ? 0 : musicInfo.userInfo.userType, AfHeadView.STYLE_DEFAULT);
        }
        // The string resource holds a {$joincount} placeholder that is replaced with the count; a
        // join count of 12 puts 12 in its place.
        String jointxt = getResources().getString(R.string.invest_join).replace("{$joincount}", "" + musicInfo.music_join_num);
        joinText.setText(jointxt);
        // 音乐相关
        if (!TextUtils.isEmpty(musicInfo.music_url)) {
            musicButton.setVisibility(View.VISIBLE);
            try {
                // Exceptions from downloadMusic are logged and not rethrown, so the rest of the
                // binding still runs.
                downloadMusic(musicInfo.music_url);
            } catch (Exception e) {
                Log.e(TAG, "onMusicDownload: error " + e.toString());
            }
        } else {
            musicButton.setVisibility(View.GONE);
        }

        // Editing is offered only while edit_status is 0 and the logged-in user is the author.
        if (musicInfo.edit_status == 0 && UserManager.getInstance().isLoggedIn() && musicInfo.userInfo != null && UserManager.isSelf(musicInfo.userInfo)) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        rootLayout.requestLayout();
        // The header size is read 20 ms after the layout request. Only when both width and height
        // are positive is the header pinned to its measured height and given the cover as
        // background, so if layout has not happened by then this step is skipped. Without a
        // music_id the hottest list is loaded here, because collectMusic is not requested in that
        // case and onMusicInfoLoaded will not load it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int headInfoWidth = headInfoLayout.getWidth();
                int topbarHeight = headInfoLayout.getHeight();
                if (headInfoWidth > 0 && topbarHeight > 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topbarHeight);
                    headInfoLayout.setLayoutParams(lp);
                    ImageLoader.loadBackground(headInfoLayout, musicInfo.picture_url, R.drawable.img_activity_bg);
                    if (TextUtils.isEmpty(musicInfo.music_id)) {
                        hottestFragment.loadVideos(musicInfo.video_id, musicInfo.music_id, 1);
                    }
                }
            }
        }, 20);
        // The userId and videoId extras forward to another page once the music is bound. userId is
        // checked first, so only one of them is followed, and music is stopped before leaving.
        // Each is cleared once followed, so a second bind (the fetch returning) does not forward
        // again.
        if (!TextUtils.isEmpty(userId)) {
            stopMusic();
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.userid = userId;
            userId = null;
            PersonActivity.start(this, userInfo);
            return;
        }
        if (!TextUtils.isEmpty(videoId)) {
            stopMusic();
            Intent intent = new Intent(this, PlayVideoListActivity.class);
            intent.putExtra("resourecebvideoid", videoId);
            videoId = null;
            startActivity(intent);
            return;
        }
    }

    //加载已经下载的音乐
    private void loadDownloadedMusic() {
        // Rebuilt on every loadData. A missing or empty stored string leaves the map empty, so
        // each URL is downloaded. The stored text must be a JSON object whose values are strings,
        // which is the shape onDone writes.
        downloadedMusicMap = new HashMap<>();
        String downloadMusicJson = UserManager.getInstance().getString("music_download", "");
        if (downloadMusicJson != null && !downloadMusicJson.isEmpty()) {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(downloadMusicJson);
            // Keys are the track URLs that downloadMusic looks up, so a cached path is found by
            // the same URL on a later visit.
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                String musicName = entry.getKey();
                String musicPath = entry.getValue().getAsString();
                downloadedMusicMap.put(musicName, musicPath);
            }
        }
    }

    // 根据Tab加载数据
    private void loadTabData(int position) {
        // Each tab reloads page 1 of its list with the current video_id and music_id. When
        // musicInfo is null nothing loads.
        switch (position) {
            case 0:
                if (musicInfo != null) {
                    hottestFragment.loadVideos(musicInfo.video_id, musicInfo.music_id, 1);
                }
                break;
            case 1:
                if (musicInfo != null) {
                    latestFragment.loadVideos(musicInfo.video_id, musicInfo.music_id, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param event FollowEvent 关注状态发生变化
     */
    public void onEventMainThread(FollowEvent event) {
        // Ignores failed events and events for other users, so only the author shown here is
        // updated.
        if (event == null || !event.isSuccess())
            return;
        if (!TextUtils.isEmpty(event.getUserId()) && musicInfo != null && musicInfo.userInfo != null
                && event.getUserId().equals(musicInfo.userInfo.userid)) {
            // Following only updates the model. Unfollowing also shows the follow button again,
            // with its animation progress reset to 0.
            if (event.isFollowed()) {
                musicInfo.userInfo.setFollowed();
            } else {
                if (followButton.getVisibility() != View.VISIBLE) {
                    followButton.setProgress(0);
                    followButton.setVisibility(View.VISIBLE);
                }
                musicInfo.userInfo.cancelFollow();
            }
        }
    }

    //Music播放完成后图标还原
    @Override
    public void onCompletion(MediaPlayer mp) {
        // playMusic passes this activity as the listener, so the end of playback resets the icon
        // to play.
        musicButton.setBackgroundResource(R.drawable.ic_followbgm_play);
    }

    //下载音乐（已下载则使用本地文件）
    private boolean downloadMusic(String url) {
        // Returns false only for an empty URL. Otherwise it returns true, whether the path was
        // cached or a download was started.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "empty url");
            return false;
        }

        // A new time-based file name is built on every call but is used only when the URL has no
        // cached path.
        String music = StorageUtils.getFilesDirectory(this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".aud";
        String musicPath = (String) downloadedMusicMap.get(url);

        if(musicPath == null || musicPath.isEmpty()) {
            // The path is recorded before the download starts. A second call for the same URL
            // while it is still downloading, such as bindInfo followed by onResume, takes the
            // cached branch and does not start another download. onFailure removes the entry, so
            // the next call tries again.
            downloadedMusicMap.put(url, music);

            HttpRequest.download(url, new File(music), new FileDownloadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress, long networkSpeed) {
                    if (musicProgressBar != null) {
                        musicProgressBar.setProgress(progress);
                        // Reaching 100 plays the track only when the progress bar is visible and
                        // this activity is on top. For example, tapping play at 40% hides the
                        // button and shows the bar; at 100 toggleMusic sees progress 100 and
                        // plays. Tapping the bar before then hides it, which cancels this
                        // automatic start.
                        if (progress == 100 && musicProgressBar.getVisibility() == View.VISIBLE) {
                            String musicPath = (String) downloadedMusicMap.get(url);
                            MusicCollectActivity.this.musicPath = musicPath;
                            if(musicDuration == 0) {
                                musicDuration = BitmapUtils.getAudioDuration(MusicCollectActivity.this, musicPath);
                            }
                            // 当前页面在前台时播放音乐
                            if(BitmapUtils.isActivityOnTop(MusicCollectActivity.this, MusicCollectActivity.class.getName())) {
                                toggleMusic();
                            }
                        }
                    }
                }

                @Override
                public void onDone() {
                    // Stores the whole map as JSON under music_download, so loadDownloadedMusic
                    // finds this file on later visits.
                    String musicPath = (String) downloadedMusicMap.get(url);
                    downloadedMusicMap.put(url, musicPath);
                    String json=gson.toJson(downloadedMusicMap);

                    UserManager.getInstance().putString("music_download", json);

                    BitmapUtils.isActivityOnTop(MusicCollectActivity.this, MusicCollectActivity.class.getName());
                    MusicCollectActivity.this.musicPath = musicPath;
                    if(musicDuration == 0) {
                        musicDuration = BitmapUtils.getAudioDuration(MusicCollectActivity.this, musicPath);
                    }
                }

                @Override
                public void onFailure() {
                    downloadedMusicMap.remove(url);
                }
            });
        } else {
            this.musicPath = musicPath;

            File finalFile = new File(musicPath);
            // When the cached path's file is missing, progress stays below 100, so toggleMusic
            // shows the progress bar instead of playing, and playMusic would also refuse the
            // missing file.
            if(finalFile.exists()) {
                if(musicDuration == 0) {
                    musicDuration = BitmapUtils.getAudioDuration(MusicCollectActivity.this, musicPath);
                }
                // Progress 100 is what toggleMusic reads as ready to play.
                musicProgressBar.setProgress(100);
            }
        }

        // Shows the play icon unless the shared player is already playing, so the icon matches the
        // player.
        if(!BackgroundMusicManager.getInstance(this).isPlaying()) {
            musicButton.setBackgroundResource(R.drawable.ic_followbgm_play);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume only http and https URLs are fetched, while bindInfo accepts any non-empty
        // URL. Because the map already holds the URL, repeated resumes reuse the path instead of
        // downloading again. Any other URL hides the music button.
        if(musicInfo != null && !TextUtils.isEmpty(musicInfo.music_url) &&
                (musicInfo.music_url.startsWith("https:")||musicInfo.music_url.startsWith("http:"))) {
            musicButton.setVisibility(View.VISIBLE);
            try{
                downloadMusic(musicInfo.music_url);
            } catch (Exception e) {
                Log.e(TAG, "onMusicDownload: error " + e.toString());
            }
        } else {
            musicButton.setVisibility(View.GONE);
        }

        if(musicInfo != null && (!TextUtils.isEmpty(musicInfo.music_id))) {
            // Reports event 31 with the music id on each resume that has one.
            StatsReporter.report(31, null, musicInfo.music_id);
        }
        startBgmAnimation();

    }

    @Override
    public void onPause() {
        super.onPause();

        // The player is paused, not stopped, and the icon goes back to play.
        if(BackgroundMusicManager.getInstance(this).isPlaying()) {
            musicButton.setBackgroundResource(R.drawable.ic_followbgm_play);
            BackgroundMusicManager.getInstance(this).pause();
        }

        stopBgmAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops music and clears the record guide flag, then calls b.a.a.c_2.a().b(this), which
        // pairs with the a(this) call in initData.
        stopMusic();
        hideRecordGuide();
        b.a.a.c_2.a().b(this);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Handles the page buttons and also, once showShareDialog has run, the sheet's buttons,
        // which use this same listener.
        switch (v.getId()) {
            case R.id.btn_follow: // 关注
                // Without author info the click is reported and ignored.
                if (musicInfo == null || musicInfo.userInfo == null) {
                    Logger.report(new Throwable("InvestDetailActivity occur null parameter"));
                    return;
                }
                if (BitmapUtils.isNetworkAvailable(VshowApplication.getInstance())) {
                    // For a logged-in user, the follow animation is set and the author's id goes
                    // to the presenter's cancelCollect. The button stays unclickable until
                    // onFollowSuccess makes it clickable again one second after success.
                    // Logged-out users have music stopped and are sent to login.
                    if (UserManager.getInstance().isLoggedIn()) {
                        // 加入同步关注动画
                        if (followButton != null) {
                            followButton.setAnimation("animation_follow_data.json");
                            followButton.b();
                        }
                        ((MusicCollectPresenter) presenter).cancelCollect(musicInfo.userInfo.userid);
                        followButton.setClickable(false);
                    } else {
                        stopMusic();
                        Intent intent = new Intent(this, LikeLoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ToastHelper.getInstance().show(VshowApplication.getInstance(), getString(R.string.network_unavailable));
                }
                break;
            case R.id.tab_hottest:
                viewPager.setCurrentItem(0);
                break;

            case R.id.tab_latest:
                viewPager.setCurrentItem(1);
                break;

            case R.id.iv_share: // 分享
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        // An empty music_id shows the music_delete message instead of opening the
                        // sheet.
                        if(TextUtils.isEmpty(musicInfo.music_id)) {
                            ToastHelper.getInstance().show(VshowApplication.getInstance(), getString(R.string.music_delete));
                        } else {
                            showShareDialog();
                        }
                    }
                });
                break;
            case R.id.share_copy_link://拷贝链接
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        // Copies getMusicShareUrl(2) as plain text; the Facebook share uses
                        // getMusicShareUrl(1).
                        ClipData clipData = ClipData.newPlainText("Simple test", musicInfo.getMusicShareUrl(2));
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clipData);
                        }
                        ToastHelper.getInstance().show(MusicCollectActivity.this, R.string.copy_link_success);
                        if (bottomDialog.isShowing()) {
                            bottomDialog.dismiss();
                        }
                        StatsReporter.report("share_copy_link");
                    }
                });
                break;
            case R.id.share_whatsapp://分享到Whatsapp
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        // 监测是否安装whatsapp
                        if (!BitmapUtils.isAppInstalled(MusicCollectActivity.this, "com.whatsapp")) {
                            ToastHelper.getInstance().show(MusicCollectActivity.this, R.string.install_whatsapp);
                        } else {
                            // 分享到whatsapp
                            com.talriza.chat.ui.share.WhatsAppShareHelper.getInstance().shareMusic(MusicCollectActivity.this, musicInfo);
                        }
                        if (bottomDialog.isShowing()) {
                            bottomDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.share_facebook://分享到Facebook
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        // shareToFacebook runs on a new thread started after the click animation
                        // ends.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                shareToFacebook(musicInfo);
                            }
                        }).start();
                    }
                });
                break;
            case R.id.share_instagram://分享到Instagram
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {

                    }
                });
                break;
            case R.id.iv_close: // 关闭按钮
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        stopMusic();
                        finish();
                    }
                });
                break;
            case R.id.tv_report: // 反馈
                ClickAnimator.animate(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        if(bottomDialog!=null&&bottomDialog.isShowing()){
                            bottomDialog.dismiss();
                        }
                        // A null application is treated as a destroyed activity and is only
                        // reported.
                        if(getApplication()==null){
                            Logger.report("activity is destroyed.");
                            return;
                        }
                        if (BitmapUtils.isNetworkAvailable(VshowApplication.getInstance())) {
                            if (UserManager.getInstance().isLoggedIn()) {
                                // Logged-in users get toggleMusic before the feedback page opens;
                                // logged-out users have music stopped and go to login.
                                toggleMusic();
                                Intent intent = new Intent(getApplication(), SettingsActivity.class);
                                intent.putExtra("feedback", true);
                                startActivity(intent);
                            } else {
                                stopMusic();
                                Intent intent = new Intent(MusicCollectActivity.this, LikeLoginActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            ToastHelper.getInstance().show(VshowApplication.getInstance(), getString(R.string.network_unavailable));
                        }
                    }
                });
                break;
            case R.id.ll_invester_info: //头像或用户信息
                stopMusic();
                // When the author views their own entry, the app returns to the main tab screen
                // and this page closes; for anyone else the author's page opens.
                if (UserManager.isSelf(musicInfo.userInfo)) {
                    ActivityStack.getInstance().backTo(MainTabActivity.class);
                    finish();
                } else {
                    PersonActivity.start(this, musicInfo.userInfo);
                }
                break;
            case R.id.iv_music:
                toggleMusic();
                break;
            case R.id.iv_edit: //音乐信息编辑
                stopMusic();
                Intent intent = new Intent(this, MusicTitleEditActivity.class);
                intent.putExtra("musiccollectinfo", musicInfo);
                // Request code 99 is matched in onActivityResult, which reads the new title.
                startActivityForResult(intent, 99);
                break;

            case R.id.aliyun_music_progressbar:
                // Hiding the bar while the download runs means onProgress will not start playback
                // at 100.
                musicProgressBar.setVisibility(View.INVISIBLE);
                musicButton.setVisibility(View.VISIBLE);
                break;

            case R.id.upload_task_btn:
                // Logged-out users get no response from this button.
                if (UserManager.getInstance().isLoggedIn()) {
                    stopMusic();
                    startActivity(new Intent(this, VideoUploadActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return 生成Presenter
     */
    protected MusicCollectPresenter newPresenter() {
        return new MusicCollectPresenter();
    }

    //停止播放音乐
    public void stopMusic() {
        // Called before each navigation away, and in finish and onDestroy.
        BackgroundMusicManager.getInstance(this).stop();
    }

    //开始播放音乐
    private void playMusic() {
        // Needs a non-empty musicPath whose file exists; otherwise nothing plays and the icon does
        // not change.
        if(!TextUtils.isEmpty(musicPath) && new File(musicPath).exists()) {
            BackgroundMusicManager.getInstance(this).play(musicPath, false, this);
            musicButton.setBackgroundResource(R.drawable.ic_followbgm_pause);
        }
    }


    // 显示分享弹窗
    private void showShareDialog() {
        // Each call builds a new dialog and stores it in bottomDialog, which the click cases and
        // mainHandler close.
        bottomDialog = new android.app.Dialog(this, R.style.Transparent);
        bottomDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_activity, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomDialog.setContentView(contentView, params);
        android.view.Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // The width is set to the full display width, so the sheet spans the screen along the
        // bottom.
        p.width = d.getWidth();    //宽度为当前手机的宽度
        window.setAttributes(p);     //设置生效
        View cancelView = contentView.findViewById(R.id.btn_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        }); //取消按钮点击事件
        View whatsappView = contentView.findViewById(R.id.share_whatsapp);
        // The share and feedback buttons use the activity as their listener, so their clicks are
        // handled in onClick by view id.
        whatsappView.setOnClickListener(this);//Whatsapp
        View facebookView = contentView.findViewById(R.id.share_facebook);
        facebookView.setOnClickListener(this); //Facebook
        View copyView = contentView.findViewById(R.id.share_copy_link);
        copyView.setOnClickListener(this); //复制链接
        TextView reportTextView = (TextView) contentView.findViewById(R.id.tv_report); //反馈
        reportTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_share_feedback, 0, 0);
        reportTextView.setText(getString(R.string.feedback));
        reportTextView.setVisibility(View.VISIBLE);
        reportTextView.setOnClickListener(this);
        bottomDialog.show();
    }

    //分享到FB
    private void shareToFacebook(AfMusicColletInfo videoInfo) {
        // Reports event 100004 with the music id, then passes the title, cover share URL, author
        // name and music share URL to the ShareLinkContent builder. userInfo is read without a
        // null check here.
        StatsReporter.report(100004, null, null, videoInfo.music_id);
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .e(videoInfo.title)
                .b(Uri.parse(videoInfo.getCoverShareUrl(false)))
                .d(videoInfo.userInfo.name)
                .a(Uri.parse(videoInfo.getMusicShareUrl(1)))
                .build();
        // Each share gets a new dialog that registers the same shareCallback, so results still
        // reach mainHandler.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
        shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
    }

    //音乐播放操作
    private void toggleMusic() {
        // Three cases. If music is playing, it pauses and shows the play icon. If the download is
        // done (progress 100), the bar is hidden and the track plays. Otherwise the button is
        // swapped for the progress bar, and onProgress starts playback when it reaches 100.
        if(BackgroundMusicManager.getInstance(this).isPlaying()) {
            musicButton.setBackgroundResource(R.drawable.ic_followbgm_play);
            BackgroundMusicManager.getInstance(this).pause();
        } else if(musicProgressBar.getProgress() == 100) {
            musicProgressBar.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.VISIBLE);
            playMusic();
        } else {
            musicButton.setVisibility(View.INVISIBLE);
            musicProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMusicInfoLoaded(AfMusicColletInfo musicInfo) {
        // Replaces the intent data with the fetched entry.
        this.musicInfo = musicInfo;
        // Requests the follow state only when a user id is present, the author is someone else and
        // follow_flag is -1.
        if (this.musicInfo.userInfo != null
                && !TextUtils.isEmpty(UserManager.getInstance().getUserId())
                && !UserManager.isSelf(this.musicInfo.userInfo) && this.musicInfo.userInfo.follow_flag == -1) {
            ((MusicCollectPresenter) presenter).loadMusicCollect(this.musicInfo.userInfo.userid);
        }
        if (this.musicInfo.userInfo != null && UserManager.getInstance().isLoggedIn() && UserManager.isSelf(this.musicInfo.userInfo)) {
            if (followButton.getVisibility() != View.GONE) {
                followButton.setVisibility(View.GONE);
            }
        }
        bindInfo();
        // Loads the hottest list's first page with the fetched ids; bindInfo loads it only when
        // the id is empty.
        hottestFragment.loadVideos(this.musicInfo.video_id, this.musicInfo.music_id, 1);

        // onStart ran before this data arrived, so the index and the view action are sent again
        // here using the fetched title and author.
        updateAppIndex();
        FirebaseUserActions.getInstance().a(buildIndexAction("onStart"));
    }

    @Override
    public void onFollowChanged(boolean follow) {
        // true hides the follow button; false shows it, without the progress reset that
        // onEventMainThread does.
        if (follow) {
            musicInfo.userInfo.setFollowed();
            followButton.setVisibility(View.GONE);
        } else {
            musicInfo.userInfo.cancelFollow();
            if (followButton.getVisibility() != View.VISIBLE) {
                followButton.setVisibility(View.VISIBLE);
            }
        }
    }

    //关注用户
    @Override
    public void onFollowSuccess(String userId) {
        // Marks the author as followed, disables the button and passes a FollowEvent carrying the
        // author's info to b.a.a.c_2.a().c. One second later the button is hidden, re-enabled and
        // made clickable, undoing the setClickable(false) from the follow click.
        musicInfo.userInfo.setFollowed();
        followButton.setEnabled(false);
        FollowEvent event = FollowEvent.create(userId);
        event.setUserInfo(musicInfo.userInfo);
        b.a.a.c_2.a().c(event);
        StatsReporter.reportFollow(userId);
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
    public void onRequestFailed(int errCode, String tip) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 1001 is the one checkPermissions uses. If the first result is denied, the method
        // stops there; otherwise every result must be granted before startRecord runs. An empty
        // result array takes the else branch with granted still true, so recording starts.
        if (requestCode == 1001) {
            // Request for permissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Permission request was denied.
                ToastUtil.showToast(this, getString(R.string.need_permission));
                permissionGranted = false;
            } else {
                boolean granted = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }
                if (granted) {
                    permissionGranted = true;
                    startRecord();
                } else {
                    permissionGranted = false;
                    ToastUtil.showToast(this, getString(R.string.need_permission));
                }
            }
        }
    }

    @TargetApi(23)
    private void checkPermissions() {
        // Only permissions not yet granted are requested. When none are missing, the flag is set
        // and onRecordClick continues to startRecord.
        List<String> permissions = new ArrayList<>();
        for (String permission : MainTabActivity.CAMERA_PERMISSIONS) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), 1001);
        } else {
            permissionGranted = true;
        }
    }

    //Record按钮点击事件（启动RecordVideoActivity）
    private void onRecordClick() {
        // Music is stopped before recording starts or permissions are requested.
        stopMusic();

        if(Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            permissionGranted = true;
        }

        // When permissions were requested, the flag is usually still false here and
        // onRequestPermissionsResult starts recording instead; a flag left true by an earlier
        // grant starts it at once.
        if(permissionGranted) {
            startRecord();
        }
    }

    private void startRecord() {
        // Without musicInfo there is no track to attach, so nothing happens.
        if(musicInfo == null){
            return;
        }

        // If app_set.txt is absent, the root folder is created with mkdirs; the file itself is not
        // created.
        File idDir = new File(FileUtils2.ROOT_PATH + "app_set.txt"); //app_set.txt
        if (!idDir.exists()) {
            new File(FileUtils2.ROOT_PATH).mkdirs();
        }

        //检测设备
        String modelNumber = VshowApplication.deviceInfo.getModelNumber();
        // For a fixed list of device models, the hardware encoder is turned off and the hardware
        // decoder on. Two models are also passed to decoderAdaptiveList, each on its own with a
        // value of 0.
        if (!TextUtils.isEmpty(modelNumber)) {
            if (modelNumber.equals("TECNO P6") || modelNumber.equals("TECNO R5")
                    || modelNumber.equals("TECNO R8") || modelNumber.equals("itel P32")
                    || modelNumber.equals("TECNO-W5")) {
                NativeAdaptiveUtil.setHWEncoderEnable(false);
                NativeAdaptiveUtil.setHWDecoderEnable(true);
            }
            if (modelNumber.equals("TECNO-W5") || modelNumber.equals("TECNO-C9")) {
                String modeName[] = {modelNumber};
                int boarct[] = {0};
                NativeAdaptiveUtil.decoderAdaptiveList(modeName, boarct);
            }
        }

        Intent intent = new Intent(this, RecordVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // 音乐相关信息，都是必填信息
        AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
        // music_title uses the title from the edit page when there is one, and musicInfo.title
        // otherwise.
        uploadVideoInfo.music_id = musicInfo.music_id;
        if (!TextUtils.isEmpty(musicTitle)) {
            uploadVideoInfo.music_title = musicTitle;
        } else {
            uploadVideoInfo.music_title = musicInfo.title;
        }
        if(!TextUtils.isEmpty(musicInfo.picture_url)) {
            uploadVideoInfo.music_cover_url = musicInfo.picture_url;
        }
        // Without music_url there is no track to record with, so the wait message is shown and
        // recording does not start.
        if(!TextUtils.isEmpty(musicInfo.music_url)) {
            uploadVideoInfo.music_url = musicInfo.music_url;
            uploadVideoInfo.m_music_time = musicDuration;
        } else {
            ToastHelper.getInstance().show(this, getString(R.string.wait_music_download));
            return;
        }
        // Both the local path and a non-zero duration are needed. For example, tapping record
        // while the download is at 50% with no cached file leaves musicPath null and shows the
        // wait message.
        if(!TextUtils.isEmpty(musicPath)
                && musicDuration != 0) {
            // onUploadStart matches this tag to show the upload strip for uploads started here.
            uploadVideoInfo.camera_from = "music_collection";//标识来自收藏音乐

            intent.putExtra("upload_video_param", uploadVideoInfo);
            // While another video is composing only a toast is shown, but the click is still
            // reported.
            if (VshowApplication.getInstance().isComposing()) {
                ToastUtil.showToast(this, getString(R.string.aliyun_wait_video_composing));
            } else {
                startActivity(intent);
            }
            StatsReporter.report("click_record");
        } else {
            ToastHelper.getInstance().show(this, getString(R.string.wait_music_download));
        }
    }

    public void onUploadStart(AfUploadVideoInfo uploadInfo) {
        // Tracking starts only when nothing is tracked yet and the upload carries the
        // music_collection tag. A copy is kept so later events can be compared with equals; any
        // other upload leaves the strip untouched.
        if(uploadingInfo == null  && uploadInfo != null && !TextUtils.isEmpty(uploadInfo.camera_from)
                && uploadInfo.camera_from.equals("music_collection")) {
            uploadingInfo = new AfUploadVideoInfo(uploadInfo);
            uploadTipLayout.setVisibility(View.VISIBLE);
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
            ImageLoader.loadThumb(uploadProgressIcon,uploadInfo.picFile, R.color.color_1a1d2f);
            uploadHandler = new Handler();
        }
    }

    public void onEventMainThread(UploadEvent event) {
        if (event == null) {
            return;
        }

        AfUploadVideoInfo uploadInfo = event.uploadInfo;
        // Reset and progress events call onUploadStart first, so an upload already running when
        // this page opens is picked up from its next event.
        switch (event.status) {
            case -1: // 上传失败
                onUploadError(event.errorCode, event.errorMessage, uploadInfo);
                break;
            case 0: // 上传成功
                String videoId = event.getVideoId();
                onUploadSuccess(uploadInfo,videoId);

                // The finish handler runs for every successful upload event, whether or not it is
                // tracked.
                UploadResultHandler.getInstance().onUploadFinished(this, false, uploadInfo);

                break;
            case 1: // 重置进度
                onUploadStart(uploadInfo);
                onUploadReset(uploadInfo);
                break;
            case 2: // 上传进度
                onUploadStart(uploadInfo);
                onUploadProgress(event.progress, uploadInfo);
                break;
            default:
                break;
        }
    }

    public void onUploadError(int errCode, String errTip, AfUploadVideoInfo uploadInfo) {
        // An expired token is handled for any upload and leaves the strip visible. Other errors
        // show their tip and close the strip only for the tracked upload.
        if (errCode == AppConstants.ERROR_TOKEN_EXPIRED) {
            ToastHelper.getInstance().show(this, getString(R.string.token_expired));
            VshowApplication.getInstance().onTokenExpired();
        } else {
            if (uploadInfo != null && uploadInfo.equals(uploadingInfo)) {
                ToastHelper.getInstance().show(this, errTip);
                uploadTipLayout.setVisibility(View.GONE);
                uploadingInfo = null;
            }
        }
    }

    public void onUploadSuccess(AfUploadVideoInfo uploadInfo, String videoId) {
        // The strip is reset and hidden only for the tracked upload, but the success toast appears
        // for any upload while the user is signed in.
        if (uploadInfo != null && uploadInfo.equals(uploadingInfo)) {
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
            uploadTipLayout.setVisibility(View.GONE);
            uploadingInfo = null;
        }
        if(UserManager.getInstance().isLoggedIn()){
            ToastHelper.getInstance().show(this,R.string.upload_success);
        }
    }

    public void onUploadReset(AfUploadVideoInfo uploadInfo) {
        if (uploadInfo != null && uploadInfo.equals(uploadingInfo)) {
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
        }
    }

    public void onUploadProgress(int progress, AfUploadVideoInfo uploadInfo) {
        if (uploadInfo != null && uploadInfo.equals(uploadingInfo)) {
            // The view update is posted 100 ms later and reads the uploadProgress field when it
            // runs, so if 10 and then 20 arrive within that window, both runs show 20%.
            uploadProgress = progress;
            uploadInfo.setPosting();
            uploadInfo.upload_progress = progress;
            uploadHandler.postDelayed(new Runnable() {
                public void run() {
                    uploadProgressText.setText(String.valueOf(uploadProgress) + "%");
                    uploadProgressBar.setProgress(uploadProgress);
                }
            }, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 results are ignored here; permission results arrive through
        // onRequestPermissionsResult.
        if(requestCode == 1001) {
        } else if (requestCode == 99){
            if(resultCode == RESULT_OK) {
                // A non-empty name from the edit page updates the title and hides the edit button,
                // and startRecord then uses it as music_title. data is read without a null check
                // when the result is OK.
                musicTitle = data.getStringExtra("musicname");
                if(!TextUtils.isEmpty(musicTitle)) {
                    infoText.setText(musicTitle);
                    editButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action is built from the current musicInfo; buildIndexAction returns null when there
        // is no music_id or name.
        FirebaseUserActions.getInstance().a(buildIndexAction("onStart"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Built the same way as in onStart, from the musicInfo current at stop time.
        FirebaseUserActions.getInstance().b(buildIndexAction("onStop"));
    }


    /*****************************firebase深度链接配置******************************************/
    private void updateAppIndex(){
        // Indexing needs a music_id and a non-empty name. The picture is added only when URLUtil
        // accepts it as a URL.
        if(musicInfo == null || TextUtils.isEmpty(musicInfo.music_id)){
            return;
        }
        String indexName = buildIndexName();
        if(TextUtils.isEmpty(indexName)){
            return;
        }

        com.google.firebase.appindexing.a.e_2 builder=com.google.firebase.appindexing.a.d_2.c()
                .a(indexName).b(buildIndexUrl(musicInfo.music_id));
        if (URLUtil.isValidUrl(musicInfo.picture_url)) {
            builder.c(musicInfo.picture_url);
        }
        Indexable mIndexables =builder.a();
        FirebaseAppIndex.getInstance().update(mIndexables);
    }

    private String buildIndexName() {
        // Joins title and author name with a space. A title Song and an author User give Song
        // User; an empty title gives User; both empty give null, which makes both callers skip
        // indexing.
        String name = musicInfo.title;
        String userName = musicInfo.userInfo == null ? "" : musicInfo.userInfo.name;
        if (TextUtils.isEmpty(name)) {
            name = null;
        }
        if (!TextUtils.isEmpty(userName)) {
            if (!TextUtils.isEmpty(name)) {
                name += (" " + userName);
            } else {
                name = userName;
            }
        }
        return name;
    }

    private Action buildIndexAction(String source) {
        // Returns null under the same conditions that make updateAppIndex skip indexing.
        if(musicInfo == null || TextUtils.isEmpty(musicInfo.music_id)){
            return null;
        }

        String name = buildIndexName();
        if(TextUtils.isEmpty(name)) {
            return null;
        }

        return new Action.Builder("Viewed music")
                .b(name).a(buildIndexUrl(musicInfo.music_id))
                .build();
    }

    private String buildIndexUrl(String id) {
        // Appends the id unchanged to a fixed link string, so a given id always maps to the same
        // index URL.
        return "example://app.example/notify?type=web_music&muiscid=" + id;
    }
}
