/*
 * Runs the main screen: a five-slot tab bar whose middle slot is an empty placeholder next to a
 * record button, with home, explore, notification and me fragments shown either in a non-swipeable
 * pager or by show/hide transactions in one container. On creation it either requests phone
 * permissions on the first run or reads device info, then a 3-second delayed step applies stored
 * codec settings and checks for updates. Launch and new intents are routed to detail, profile,
 * web, music or notice screens. onEventMainThread handlers drive an upload progress banner, the
 * message badge and home refresh, and lastPosition links tab switching, saved state and onResume.
 */
package com.talriza.chat.ui.activity.maintab;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.common.utils.ToastUtil;
import com.duanqu.qupai.adaptive.NativeAdaptiveUtil;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.RecordVideoActivity;
import com.talriza.chat.camera.recorder.util.SafeClickListener;
import com.talriza.chat.camera.util.CameraResourceUtils;
import com.talriza.chat.camera.util.CameraUtil;
import com.talriza.chat.config.AppConstants;
import com.talriza.chat.data.GalasCache;
import com.talriza.chat.data.LotteryManager;
import com.talriza.chat.data.NotificationDataStore;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.events.GaidChangedEvent;
import com.talriza.chat.events.NetworkEvent;
import com.talriza.chat.events.SyncCompletedEvent;
import com.talriza.chat.events.UploadEvent;
import com.talriza.chat.glide.ImageLoader;
import com.talriza.chat.presenter.BasePresenter;
import com.talriza.chat.presenter.MainPresenter;
import com.talriza.chat.ui.activity.BaseActivity2;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.explore.ExploreFragment;
import com.talriza.chat.ui.activity.home.HomeFragment;
import com.talriza.chat.ui.activity.home.InvestDetailActivity;
import com.talriza.chat.ui.activity.home.MusicCollectActivity;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfCodecModelInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfMusicColletInfo;
import com.talriza.chat.ui.activity.home.bean.AfNotificationInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.login.LikeLoginActivity;
import com.talriza.chat.ui.activity.me.MeFragment;
import com.talriza.chat.ui.activity.me.PersonActivity;
import com.talriza.chat.ui.activity.notice.NoticeActivity;
import com.talriza.chat.ui.activity.notice.NoticeFragment;
import com.talriza.chat.ui.activity.settings.AppVersionChecker;
import com.talriza.chat.ui.customview.AfViewPager;
import com.talriza.chat.ui.view.MainView;
import com.talriza.chat.utils.BitmapUtils;
import com.talriza.chat.utils.ClickAnimator;
import com.talriza.chat.utils.DeviceStateUtils;
import com.talriza.chat.utils.FileUtils2;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.utils.NotificationHelper;
import com.talriza.chat.utils.ToastHelper;
import com.talriza.chat.utils.UploadFileManager;
import com.talriza.chat.utils.UserManager;

import org.peldelin.version.VersionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */

public class MainTabActivity extends BaseActivity2 implements TabLayout.OnTabSelectedListener, View.OnClickListener, View.OnTouchListener, MainView {
    private static final String TAG = MainTabActivity.class.getSimpleName();
    /**
     * Requested only while UserManager reports that the initial permission request has not yet
     * happened; later calls to requestRecordPermissions ask for CAMERA_PERMISSIONS instead.
     */
    public static final String[] PHONE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,};
    public static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Outcome of the latest permission check. setup forces it to false, and openRecorder reads it
     * right after calling requestRecordPermissions, so it is true there only when nothing was
     * missing, on pre-M devices, or when it was already true from an earlier check.
     */
    private boolean permissionsGranted = true;
    private ImageButton recordButton;
    private ImageView guideRecordView;
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressText;
    private RelativeLayout uploadTipLayout;
    private ImageView uploadProgressIcon;
    private ImageView uploadTaskButton;
    private Handler uploadHandler;
    /**
     * Latest progress percent. The delayed runnable in onUploadProgress reads this field when it
     * runs, so several updates inside 100 ms all display the newest value.
     */
    private int uploadProgressValue;
    /**
     * Upload that owns the progress banner. Callbacks compare the incoming info with equals and
     * ignore every other upload; null means no upload owns the banner, which is the only state in
     * which onUploadStart accepts a new one.
     */
    private AfUploadVideoInfo uploadingVideo = null;
    private VersionManager.UpdateListener versionUpdateListener;
    private MainPresenter mainPresenter;

    /**
     * When true, the next activity result goes only to meFragment and the flag is cleared; when
     * false, results go to homeFragment's child fragments.
     */
    private boolean forwardResultToMe = false;

    // start of tab related members
    public HomeFragment homeFragment;
    /**
     * Static, so the last selected tab index is shared across instances; written by the tab
     * handler and by selectTabAt.
     */
    public static int currentTab;
    private long lastBackPressTime;
    private TabRefreshListener refreshListener;
    private TabLayout tabLayout;
    /**
     * Slot 2 holds 0 because it is the placeholder under the record button; setupTabs never reads
     * index 2 of this array or of tabTitles.
     */
    private int[] tabIcons = {R.drawable.tab_home_selector,
            R.drawable.tab_explore_selector,
            0,
            R.drawable.tab_notification_selector,
            R.drawable.tab_me_selector};
    /**
     * tabTitles[0] is also written back into the home tab label when the refresh state is turned
     * off.
     */
    private int[] tabTitles = {R.string.mainTab_tab_home,
            R.string.mainTab_tab_explore,
            0,
            R.string.mainTab_tab_notification,
            R.string.mainTab_tab_me};
    /**
     * The next three views belong to tab 0 and are captured in setupTabs; the refresh state swaps
     * the tab icon for the spinning refreshIcon and its label for the refresh string.
     */
    private ImageView refreshIcon;
    private TextView refreshText;
    private View refreshTabIcon;
    /**
     * Whether tab 0 should show the refresh spinner. It is kept true while another tab hides the
     * spinner, so returning to tab 0 shows it again.
     */
    private boolean refreshVisible;
    private boolean needsHomeRefresh;
    // end of tab related members

    private View tabItemView;
    private ImageView tabIconView;
    private TextView tabTextView;
    private View messageBadgeView;
    /**
     * -1 until a tab has been chosen or restored. It is the tab hidden in showFragment, the tab
     * replayed in onResume, and it is saved under the key "lastpostion".
     */
    private int lastPosition = -1;
    private FragmentManager fragmentManager;
    public ExploreFragment exploreFragment;
    public NoticeFragment notificationFragment;
    public MeFragment meFragment;
    /**
     * Five entries in tab order, with a plain Fragment at index 2, so list indices match tab
     * positions.
     */
    private ArrayList<Fragment> fragments;

    //=============================================viewPager ================================================
    private AfViewPager viewPager;
    private MainPagerAdapter pagerAdapter;


    /**
     * initPresenter also stores the presenter in mainPresenter, which setup, initDeviceInfo and
     * delayedInit use directly.
     */
    @Override
    protected BasePresenter createPresenter() {
        return initPresenter();
    }


    @Override
    protected void setup(Bundle savedInstanceState) {
        Log.e("Profile", "main onCreate 1");
        // 该方法用于检查savedInstanceState的值, 同时移除"android:support:fragments"以避免界面重复创建，比较健壮
        if (savedInstanceState != null) {
            Logger.printBundle(savedInstanceState);
            // 移除"android:support:fragments"
            savedInstanceState.remove("android:support:fragments");
        }

        // Read before the content is built so that onResume can reselect the restored tab.
        restoreLastPosition(savedInstanceState);

        //关闭滑动退出功能
        initWindowStyle(true);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_main_tab);

        fragmentManager = getSupportFragmentManager();

        // Reset here, so any true value comes from a permission check made during this activity's
        // lifetime.
        permissionsGranted = false;
        // First run: before Android M permissions are granted at install time, so device info is
        // read at once; on M and later the phone permissions are requested and initDeviceInfo runs
        // from onRequestPermissionsResult. On later runs initDeviceInfo runs directly and reads
        // the IMSI only if READ_PHONE_STATE is held.
        if (!UserManager.getInstance().isInitialPermissionRequested()) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                initDeviceInfo();
            } else {
                requestRecordPermissions();
            }
        } else {
            initDeviceInfo();
        }

        b.a.a.c_2.a().a(this);

        // Created here but only added to VersionManager inside delayedInit, and removed in
        // onDestroy.
        versionUpdateListener = new AppVersionChecker(this, true);
        StatsReporter.reportLaunch("click_launch", BitmapUtils.getLaunchSource(this));

        mainPresenter.retryUpload();

    }

    /**
     * A missing key or a negative value (the default -1) leaves lastPosition at its initial -1.
     */
    private void restoreLastPosition(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt("lastpostion", -1);
            if (index >= 0) {
                lastPosition = index;
            }
        }
    }

    private void saveLastPosition(Bundle outState) {
        if (outState != null) {
            // The key "lastpostion" must stay spelled the same way as in restoreLastPosition.
            outState.putInt("lastpostion", lastPosition);
        }
    }

    /**
     * collectFragments must come first because both the pager adapter and showFragment read the
     * fragments list; TabModeUtils decides between pager mode and the show/hide container.
     */
    private void setupContent() {
        collectFragments();

        if(TabModeUtils.isViewPagerMode()) {
            setupViewPager();
        } else {
            showContentLayer();
        }

        setupTabs();
    }

    private void switchToTab(int selectedPosition) {
        // Passing false to setCurrentItem jumps to the page without a scroll animation.
        if(TabModeUtils.isViewPagerMode()) {
            // handle tab click listener
            viewPager.setCurrentItem(selectedPosition, false);
        } else {
            showFragment(selectedPosition);
        }
    }

    private void showContentLayer(){
        findViewById(R.id.fl_content).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.printBundle(outState);
        saveLastPosition(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.printBundle(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceStateUtils.release();
        b.a.a.c_2.a().b(this);
        VersionManager.getInstance().removeListener(versionUpdateListener);
        GalasCache.getInstance().release();
        //persist lottery data to disk
        LotteryManager.getInstance().saveDataToDisk(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is routed the same way initData routes the launch intent.
        handleLaunchIntent(intent);
    }

    /**
     * Camera resources are set up only when WRITE_EXTERNAL_STORAGE is already granted; otherwise
     * this call does nothing.
     */
    private void initCameraUtil() {
        boolean hasWriteSettingPermission = BitmapUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteSettingPermission) {
            CameraUtil cameraUtil = new CameraUtil();
            CameraResourceUtils.init(this);
            cameraUtil.init(this);
        }
    }

    /**
     * Checks the intent in this order: the recorder flag, a video id or scheme string, a typed
     * link opened after 1 second, and a push type. Only the first two return before the push
     * check, so an intent with both "type" and "push_type" triggers both. Example: type "web" with
     * userid "42" opens PersonActivity for user 42 after 1000 ms.
     */
    private boolean handleLaunchIntent(final Intent intent) {
        if (intent == null) return false;

        if (intent.getBooleanExtra("enter_video_recorder", false)) {
            resetHomeFeed();
            openRecorder();
            return true;
        }

        String vid = intent.getStringExtra("resourecebvideoid");
        if (!TextUtils.isEmpty(vid)) {
            handleSchemeUrl(vid);
            return true;
        }

        final String type = intent.getStringExtra("type");
        final String userId = intent.getStringExtra("userid");
        final String src = intent.getStringExtra("source");

        if (!TextUtils.isEmpty(type)) {
            // The 1000 ms delay starts on a Handler bound to the current thread, and the runnable
            // reads the remaining extras such as activityid from the captured intent when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // type is non-null here because the isEmpty check above rejects null.
                    if (type.equals("web")) {
                        if (!TextUtils.isEmpty(userId)) {
                            AfUserInfo userInfo = new AfUserInfo();
                            userInfo.userid = userId;
                            PersonActivity.start(MainTabActivity.this, userInfo);
                        } else if (!TextUtils.isEmpty(src)) {
                            Intent i = new Intent(MainTabActivity.this, PlayVideoListActivity.class);
                            i.putExtra("resourecebvideoid", src);
                            startActivity(i);
                        }
                    } else if (type.equals("web_activity")) {
                        String investID = intent.getStringExtra("activityid");
                        Intent i = new Intent(MainTabActivity.this, InvestDetailActivity.class);
                        AfInvestInfo info = new AfInvestInfo();
                        // Empty strings are substituted so the extras passed on are never null.
                        info.invest_id = TextUtils.isEmpty(investID) ? "" : investID;
                        i.putExtra("investinfo", info);
                        i.putExtra("investvideo", TextUtils.isEmpty(src) ? "" : src);
                        i.putExtra("investuser", TextUtils.isEmpty(userId) ? "" : userId);
                        startActivity(i);
                    } else if (type.equals("web_html")) {
                        String htmlUrl = intent.getStringExtra("html_url");
                        if (!TextUtils.isEmpty(htmlUrl)) {
                            Intent i = new Intent(MainTabActivity.this, WebViewActivity.class);
                            i.putExtra("bannerhtmlurl", htmlUrl);
                            startActivity(i);
                        }
                    } else if (type.equals("web_music")) {
                        AfMusicColletInfo musicColletInfo = new AfMusicColletInfo();
                        musicColletInfo.music_id = intent.getStringExtra("muiscid");
                        musicColletInfo.userInfo = new AfUserInfo();
                        musicColletInfo.userInfo.userid = userId;
                        Intent i = new Intent(MainTabActivity.this, MusicCollectActivity.class);
                        i.putExtra("musiccollectinfo", musicColletInfo);
                        i.putExtra("musiccollectvideo", TextUtils.isEmpty(src) ? "" : src);
                        i.putExtra("musiccollectuser", TextUtils.isEmpty(userId) ? "" : userId);
                        startActivity(i);
                    }
                }
            }, 1000L);
        }

        // A missing push_type reads as -1; any value of 0 or more opens the notice screen when
        // logged in, otherwise it opens login and the push is not handled further.
        int pushType = intent.getIntExtra("push_type", -1);
        if (pushType > -1) {
            if (isLoggedIn()) {
                handlePushType(pushType);
            } else {
                //start login
                startActivity(new Intent(this, LikeLoginActivity.class));
            }
            return true;
        }

        return false;
    }

    /**
     * Matches the string by substring tests in order, and the first match wins, so a string
     * containing both "web_activity=" and "uid=" goes to the invest branch. Anything matching none
     * of the tests is treated as a plain video id.
     */
    private void handleSchemeUrl(String url) {
        if (url.contains("web_activity=")) {
            String investID = "";
            String vid = "";
            String userId = "";
            if (url.contains("vid=")) {
                // The slicing expects "vid=" to follow the id. Example: "web_activity=77vid=9"
                // gives indexOf("vid=") = 15, so the substring is "web_activity=77", which becomes
                // "77", and vid becomes "9".
                investID = url.substring(url.indexOf("web_activity="), url.indexOf("vid="));
                investID = investID.replace("web_activity=", "");

                vid = url.substring(url.indexOf("vid="));
                vid = vid.replace("vid=", "");
            } else if (url.contains("uid=")) {
                investID = url.substring(url.indexOf("web_activity="), url.indexOf("uid="));
                investID = investID.replace("web_activity=", "");

                userId = url.substring(url.indexOf("uid="));
                userId = userId.replace("uid=", "");
            } else {
                // With neither vid nor uid, the whole string minus the marker is the invest id.
                investID = url.replace("web_activity=", "");
            }
            Intent i = new Intent(this, InvestDetailActivity.class);
            AfInvestInfo info = new AfInvestInfo();
            info.invest_id = investID;
            i.putExtra("investinfo", info);
            i.putExtra("investvideo", vid);
            i.putExtra("investuser", userId);
            startActivity(i);
        } else if (url.contains("web_music")) {
            // Query parameters are tried first (note the key "muiscid"). If that gives no music
            // id, the fallback slices an expected order "source=...&userid=...&musicid=...".
            // Example: "...source=s1&userid=u2&musicid=m3" yields m3, u2 and s1. Any exception in
            // the slicing is swallowed, and values assigned before the failure remain.
            Uri dataUri = Uri.parse(url);
            AfMusicColletInfo info = new AfMusicColletInfo();
            info.music_id = dataUri.getQueryParameter("muiscid");
            info.userInfo = new AfUserInfo();
            String userId = dataUri.getQueryParameter("userid");
            String source = dataUri.getQueryParameter("source");
            info.userInfo.userid = userId;
            if (TextUtils.isEmpty(info.music_id)) {
                try {
                    info.music_id = url.substring(url.indexOf("musicid="));
                    info.music_id = info.music_id.replace("musicid=", "");

                    // The userId found in this fallback only reaches the musiccollectuser extra;
                    // info.userInfo.userid keeps the query-parameter value set above.
                    userId = url.substring(url.indexOf("userid="), url.indexOf("&musicid"));
                    userId = userId.replace("userid=", "");

                    source = url.substring(url.indexOf("source="), url.indexOf("&userid"));
                    source = source.replace("source=", "");
                } catch (Exception e) {

                }
            }
            Intent i = new Intent(this, MusicCollectActivity.class);
            i.putExtra("musiccollectinfo", info);
            i.putExtra("musiccollectvideo", TextUtils.isEmpty(source) ? "" : source);
            i.putExtra("musiccollectuser", TextUtils.isEmpty(userId) ? "" : userId);
            startActivity(i);
        } else if (url.contains("uid=")) {
            AfUserInfo afUserInfo = new AfUserInfo();
            // The +4 skips the four characters of "uid=", so "uid=123" gives "123".
            afUserInfo.userid = url.substring(url.indexOf("uid=") + 4);
            PersonActivity.start(this, afUserInfo);
        } else if (url.contains("web_operate_activity")) {
            Uri dataUri = Uri.parse(url);
            String htmlUrl = dataUri.getQueryParameter("share_url");
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("bannerhtmlurl", htmlUrl);
            startActivity(i);
        } else if (url.contains("web_html")) {
            Uri dataUri = Uri.parse(url);
            String htmlUrl = dataUri.getQueryParameter("html_url");
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("bannerhtmlurl", htmlUrl);
            startActivity(i);
        } else {
            Intent i = new Intent(this, PlayVideoListActivity.class);
            i.putExtra("resourecebvideoid", url);
            startActivity(i);
        }
    }

    /**
     * Codes 1, 2 and 3 are reported as like, comment and follow; any other non-negative code is
     * not reported but still opens NoticeActivity. The 50 passed here is the same value that
     * onActivityResult excludes.
     */
    private void handlePushType(int pushType) {
        if (pushType == 1) {
            StatsReporter.reportEvent("click_notify", "like");
        } else if (pushType == 2) {
            StatsReporter.reportEvent("click_notify", "comment");
        } else if (pushType == 3) {
            StatsReporter.reportEvent("click_notify", "follow");
        }

        if (pushType > -1) {
            NoticeActivity.start(this, pushType, 50);
        }
    }

    /**
     * Uses request code 1001 in both cases. When nothing is missing, permissionsGranted becomes
     * true immediately. Otherwise the flag is left as it was, and the real outcome arrives later
     * in onRequestPermissionsResult, which then opens the recorder itself.
     */
    @TargetApi(23)
    private void requestRecordPermissions() {
        List<String> needRequestPresToMX = new ArrayList<>();
        if (!UserManager.getInstance().isInitialPermissionRequested()) {
            for (String pers : PHONE_PERMISSIONS) {
                if (ContextCompat.b(this, pers) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPresToMX.add(pers);
                }
            }
        } else {
            for (String pers : CAMERA_PERMISSIONS) {
                if (ContextCompat.b(this, pers) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPresToMX.add(pers);
                }
            }
        }
        if (needRequestPresToMX.size() > 0) {
            requestPermissions(needRequestPresToMX.toArray(new String[needRequestPresToMX.size()]), 1001);
        } else {
            permissionsGranted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1001) {
            if (!UserManager.getInstance().isInitialPermissionRequested()) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                // Setting the flag before initDeviceInfo means the delayedInit step it schedules
                // will also register the version listener.
                UserManager.getInstance().setInitialPermissionRequested();
                initDeviceInfo();
                permissionsGranted = false;
            } else {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ToastUtil.showToast(this, getString(R.string.need_permission));
                    permissionsGranted = false;
                } else {
                    permissionsGranted = true;

                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            permissionsGranted = false;
                        }
                    }

                    if (permissionsGranted) {
                        Intent intent = new Intent(this, RecordVideoActivity.class);
                        intent.putExtra("camera_from", "mainTab");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        StatsReporter.reportEvent("click_record");
                    } else {
                        ToastUtil.showToast(this, getString(R.string.need_permission));
                    }
                }
            }

        }
    }

    /**
     * 初始化设备信息
     */
    private void initDeviceInfo() {
        String sPcode = "none";
        TelephonyManager manager = (TelephonyManager) VshowApplication.getInstance().getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            sPcode = manager.getSimOperator();
            //初始化运营商信息
            if (!TextUtils.isEmpty(sPcode)) {
                VshowApplication.clientInfo.setSpCode(sPcode);
                VshowApplication.clientInfo.updateJsonText();
            }
        }
        if (TextUtils.isEmpty(UserManager.getInstance().getImsi())) {
            if (ActivityCompat.b(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imsi = telephonyManager.getSubscriberId();
                VshowApplication.clientInfo.setImsi(imsi);
                String imei = telephonyManager.getDeviceId();
                imei = BitmapUtils.formatDeviceId(imei);
                VshowApplication.clientInfo.setImei(imei);
                //初始化IMSI信息
                UserManager.getInstance().setImsi(imsi);
                VshowApplication.clientInfo.updateJsonText();
            }
        }
        //初始化相机
        initCameraUtil();
        //初始化应用内目录
        FileUtils2.initDirs();

        mainPresenter.pauseUpload();

        delayedInit();
    }

    /**
     * Runs 3000 ms later. Because the runnable can outlive the activity, it first gives up if the
     * lifecycle is DESTROYED. Stored codec info is applied only when its device_name equals the
     * current model: encode 1 turns the hardware encoder off and the decoder on, and decode 1 adds
     * the model to the decoder adaptive list with 0. With nothing stored, startUpload is called
     * instead.
     */
    private void delayedInit() {
        // 延迟初始化
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    Logger.printException(new Exception("activity is destroyed, abandon initialize"));
                    return;
                }

                if (TextUtils.isEmpty(VshowApplication.clientInfo.getgaid()) || TextUtils.isEmpty(VshowApplication.clientInfo.getDeviceid())) {
                    if (mainPresenter != null) {
                        mainPresenter.uploadPendingVideo();

                        Logger.info(TAG, "syncDedviceid start");
                    }
                }

                String codecName = VshowApplication.clientInfo.getModelNumber();
                AfCodecModelInfo codecModelInfo = AfCodecModelInfo.parseFromJson(UserManager.getInstance().getCodecModelInfo());
                if (codecModelInfo != null) {
                    //如果是当前机型才执行下面代码
                    if (TextUtils.equals(codecName, codecModelInfo.device_name)) {
                        if (codecModelInfo.encode == 1) {
                            NativeAdaptiveUtil.setHWEncoderEnable(false);
                            NativeAdaptiveUtil.setHWDecoderEnable(true);
                        }
                        if (codecModelInfo.decode == 1) {
                            NativeAdaptiveUtil.decoderAdaptiveList(new String[]{codecName}, new int[]{0});
                        }
                    }
                } else {
                    mainPresenter.startUpload();
                }

                // 检查是否有版本更新
                if (UserManager.getInstance().isInitialPermissionRequested()) {
                    VersionManager.getInstance().addListener(versionUpdateListener);
                    VersionManager.getInstance().checkUpdate();
                }
                DeviceStateUtils.init(getApplicationContext());

                mainPresenter.cancelUpload();

            }
        }, 3000);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        guideRecordView = (ImageView) findViewById(R.id.iv_guide_record);

        tabLayout = (TabLayout) findViewById(R.id.tab_main);

        recordButton = (ImageButton) findViewById(R.id.ib_record);
        recordButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ClickAnimator.animateClick(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animation) {
                        openRecorder();
                    }
                });
            }
        });

        uploadProgressBar = (ProgressBar) findViewById(R.id.upload_progress);
        uploadTipLayout = (RelativeLayout) findViewById(R.id.upload_video_tip);
        uploadProgressIcon = (ImageView) findViewById(R.id.upload_progress_icon);

        uploadTaskButton = (ImageView) findViewById(R.id.upload_task_btn);
        uploadTaskButton.setOnClickListener(this);
        uploadProgressText = (TextView) findViewById(R.id.upload_progress_text);

        setupContent();
    }

    /**
     * Builds five tabs from the arrays. Slot 2 gets a tab with no custom view, and its strip child
     * is made non-clickable so presses go to the record button over it. The LinearLayout cast
     * relies on the layout's first child holding one view per tab. The shared view fields are
     * overwritten on each pass, so only the references saved for tab 0 (refresh) and tab 3 (badge)
     * persist.
     */
    private void setupTabs() {
        //初始化TabLayout， 添加监听器
        tabLayout.a(this);

        for (int i = 0; i < tabIcons.length; i++) {
            //加载空布局
            tabItemView = View.inflate(getBaseContext(), R.layout.item_main_tab, null);
            if (i == 2) {
                //拍摄按钮处理逻辑
                tabLayout.a(tabLayout.a());
                LinearLayout tabStripItem = (LinearLayout) (tabLayout.getChildAt(0));
                View childView = tabStripItem.getChildAt(i);
                if (childView != null) {
                    childView.setClickable(false);
                }
            } else {
                TabLayout.Tab newTab = tabLayout.a().a(tabItemView);
                tabLayout.a(newTab);
                //Tab正常逻辑
                tabIconView = (ImageView) tabItemView.findViewById(R.id.img_home);
                tabTextView = (TextView) tabItemView.findViewById(R.id.tabs_home_txt);

                tabIconView.setBackgroundResource(tabIcons[i]);
                tabTextView.setText(tabTitles[i]);

                //刷新按钮
                if (i == 0) {
                    refreshIcon = (ImageView) tabItemView.findViewById(R.id.tabs_refresh_view);
                    refreshText = tabTextView;
                    refreshTabIcon = tabIconView;
                }

                //消息提醒白点
                if (i == 3) {
                    messageBadgeView = tabItemView.findViewById(R.id.tabs_civ_message);
                }
            }
        }
    }

    public void showRecordGuide() {
        // Brought to the front so the guide draws above the tab bar before the ani_record
        // animation starts.
        guideRecordView.bringToFront();
        guideRecordView.setVisibility(View.VISIBLE);
        TranslateAnimation recordAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.ani_record);
        guideRecordView.startAnimation(recordAnimation);
    }


    public void hideRecordGuide() {
        // Does nothing when the view is null or not visible.
        if (guideRecordView != null && guideRecordView.getVisibility() == View.VISIBLE) {
            guideRecordView.clearAnimation();
            guideRecordView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        handleLaunchIntent(getIntent());
    }

    /**
     * Reuses fragments the FragmentManager already holds, matched by type, and creates any that
     * are missing. The list is never cleared, so this expects to run once per activity; a second
     * call would append another five entries.
     */
    private void collectFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        List<Fragment> originFragments = fragmentManager.getFragments();
        if (originFragments != null) {
            for (Fragment fragment : originFragments) {
                if (fragment instanceof HomeFragment) {
                    homeFragment = (HomeFragment) fragment;
                } else if (fragment instanceof ExploreFragment) {
                    exploreFragment = (ExploreFragment) fragment;
                } else if (fragment instanceof NoticeFragment) {
                    notificationFragment = (NoticeFragment) fragment;
                } else if (fragment instanceof MeFragment) {
                    meFragment = (MeFragment) fragment;
                }
            }
        }

        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
        }

        if (exploreFragment == null) {
            exploreFragment = new ExploreFragment();
        }

        if (notificationFragment == null) {
            notificationFragment = new NoticeFragment();
        }

        if (meFragment == null) {
            meFragment = MeFragment.newInstance();
        }

        fragments.add(homeFragment);
        fragments.add(exploreFragment);
        // Placeholder under the record button, keeping indices 3 and 4 aligned with their tabs.
        fragments.add(new Fragment());
        fragments.add(notificationFragment);
        fragments.add(meFragment);
    }

    private void showFragment(int selectedPosition) {
        // The previous fragment is hidden only when lastPosition is a valid, different index.
        // Example: going from 0 to 3 shows fragments[3] and hides fragments[0]; reselecting 3
        // passes null.
        switchFragment(fragments.get(selectedPosition), (lastPosition >= 0 && lastPosition != selectedPosition) ? fragments.get(lastPosition) : null, selectedPosition);
    }

    private void switchFragment(Fragment temp, Fragment last, int selectedPosition) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // If temp.x() is true the fragment is shown; otherwise it is placed in fl_content with its
        // position as a string tag, for example "3".
        if (temp.x()) {
            fragmentTransaction.show(temp);
            temp.f(true);
        } else {
            fragmentTransaction.a(R.id.fl_content, temp, "" + selectedPosition);
        }

        if (last != null && last.x()) {
            fragmentTransaction.hide(last);
            last.f(false);
        }

        fragmentTransaction.e();
    }

    //============================================= Fragment and FragmentADAPTER and Config  ================================================

    /**
     * 初始化视图
     */
    private void setupViewPager() {

        viewPager = (AfViewPager) findViewById(R.id.mainTab_viewPager);
        //关闭滚动
        viewPager.setScrollable(false);
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of size-1 (4 for five entries) keeps every page alive, so switching tabs never
        // recreates a fragment.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
    }

    //============================================= Fragment and FragmentADAPTER and Config  ================================================


    protected MainPresenter initPresenter() {
        mainPresenter = new MainPresenter(this);
        return mainPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_task_btn:
                if (isLoggedIn()) {
                    Intent intent = new Intent(this, VideoUploadActivity.class);
                    startActivity(intent);
                }
                return;
            case R.id.tabs_refresh_view:
                break;
            default:
                return;
        }
        if (UserManager.getInstance().isRefreshGuidePending()) {
            UserManager.getInstance().clearRefreshGuidePending();
            resetUploadFlag();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 刷新消息提醒
     */
    public void refreshMessageBadge() {
        if (messageBadgeView == null) {
            return;
        }

        boolean hasUnread = NotificationDataStore.getInstance().hasUnread();
        // INVISIBLE rather than GONE keeps the badge's layout space.
        messageBadgeView.setVisibility(hasUnread ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onBackPressedSupport() {
        // Two presses within 2000 ms exit. Example: a press at t=0 shows the toast and resets the
        // home feed, a press at t=1500 exits, and a press at t=2500 would only toast again.
        // Exiting also clears the application's cached items and its started flag.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressedSupport();
            VshowApplication.cachedItems.clear();
            VshowApplication.started = false;
        } else {
            ToastHelper.getInstance().show(this, getString(R.string.presstoexit));
            lastBackPressTime = System.currentTimeMillis();

            resetHomeFeed();
        }
    }

    private void resetHomeFeed() {
        if (homeFragment != null) {
            homeFragment.resetFeed();
        }
    }

    @Override
    public void onUploadError(int code, String msg, AfUploadVideoInfo uploadInfo) {
        // An expired token logs out whichever upload reported it; other errors affect the banner
        // only for the tracked upload, and clearing uploadingVideo lets the next start claim the
        // banner.
        if (code == AppConstants.TOKEN_EXPIRED) {
            ToastHelper.getInstance().show(this, getString(R.string.token_expired));
            VshowApplication.getInstance().logout();
        } else if (uploadInfo != null && uploadInfo.equals(uploadingVideo)) {
            //上传报错
            ToastHelper.getInstance().show(this, msg);
            uploadTipLayout.setVisibility(View.GONE);
            uploadingVideo = null;
        }
    }

    private boolean isLoggedIn() {
        return UserManager.getInstance().isLogin();
    }

    @Override
    public void onUploadSuccess(AfUploadVideoInfo uploadInfo, String videoId) {
        //上传成功
        if (uploadInfo != null && uploadInfo.equals(uploadingVideo)) {
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
            uploadTipLayout.setVisibility(View.GONE);
            uploadingVideo = null;
        }

        if (isLoggedIn()) {
            ToastHelper.getInstance().show(this, R.string.upload_success);
        }
    }


    @Override
    public void onUploadCancel(AfUploadVideoInfo uploadInfo) {
        // Resets the numbers only; the banner stays visible and uploadingVideo remains set.
        if (uploadInfo != null && uploadInfo.equals(uploadingVideo)) {
            //重置进度
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
        }
    }

    @Override
    public void onUploadProgress(int uploadProgress, AfUploadVideoInfo uploadInfo) {
        // The equals check can pass only after onUploadStart has set uploadingVideo, which is also
        // where uploadHandler is created. Example: progress 40 then 55 within 100 ms posts two
        // runnables, and both show 55.
        if (uploadInfo != null && uploadInfo.equals(uploadingVideo)) {
            uploadProgressValue = uploadProgress;
            uploadInfo.setPosting();
            uploadInfo.upload_progress = uploadProgress;
            uploadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadProgressText.setText(String.valueOf(uploadProgressValue) + "%");
                    uploadProgressBar.setProgress(uploadProgressValue);
                }
            }, 100);

        }
    }


    @Override
    public void applyDeviceCodec(ArrayList<Object> infoList) {
        String codecName = VshowApplication.clientInfo.getModelNumber();
        if(!TextUtils.isEmpty(codecName)) {
            for (int i = 0; i < infoList.size(); i++) {
                AfCodecModelInfo model = (AfCodecModelInfo) infoList.get(i);
                if (model.device_name.equalsIgnoreCase(codecName)) {
                    UserManager.getInstance().setCodecModelInfo(model.toJsonString());
                    if (model.encode == 1) {
                        NativeAdaptiveUtil.setHWEncoderEnable(false);
                        NativeAdaptiveUtil.setHWDecoderEnable(true);
                    }
                    if (model.decode == 1) {
                        NativeAdaptiveUtil.decoderAdaptiveList(new String[]{codecName}, new int[]{0});
                    }
                    break;
                }
            }
        }
    }


    public void onEventMainThread(NetworkEvent event) {
        // When the network becomes active, the banner is hidden, the badge is refreshed and tab 0
        // is selected.
        if (event != null && event.isActive() && uploadTipLayout != null) {
            uploadTipLayout.setVisibility(View.GONE);
        }

        if(event != null && event.isActive()){
            // apply refresh
            refreshMessageBadge();
            selectTabAt(0, true);
        }
    }

    public void onUploadStart(AfUploadVideoInfo data) {
        // Claims the banner only when no upload owns it. The thumbnail comes from data.picFile
        // with a color placeholder, and a fresh Handler is made for progress updates.
        if (uploadingVideo == null && data != null) {
            //开始上传
            uploadingVideo = new AfUploadVideoInfo(data);

            uploadTipLayout.setVisibility(View.VISIBLE);
            uploadProgressText.setText("0%");
            uploadProgressBar.setProgress(0);
            ImageLoader.loadImage(uploadProgressIcon,
                    data.picFile,
                    R.color.color_1a1d2f);

            uploadHandler = new Handler();
        }

    }

    /**
     * Status 0 is success and deletes the upload's files; 1 starts the banner and resets its
     * numbers; -1 reports an error; 2 starts the banner and shows progress. Because onUploadStart
     * runs for 1 and 2, the banner appears even if the first event seen is mid-upload. Other
     * statuses are ignored.
     */
    public void onEventMainThread(UploadEvent event) {
        int status = -1;
        if (event == null) {
            return;
        }
        AfUploadVideoInfo uploadInfo = event.videoInfo;
        status = event.status;
        switch (status) {
            case 0:
                onUploadSuccess(uploadInfo, event.getVideoId());
                Logger.debug(TAG, "jdoe -- 上传成功开始删除文件 ");
                UploadFileManager.getInstance().deleteUploadFiles(this, false, uploadInfo);
                break;
            case 1:
                onUploadStart(uploadInfo);
                onUploadCancel(uploadInfo);
                break;
            case -1:
                int sendCode = event.code;
                String sendMsg = event.message;
                onUploadError(sendCode, sendMsg, uploadInfo);
                break;
            case 2:
                onUploadStart(uploadInfo);
                int mProgress = event.progress;
                onUploadProgress(mProgress, uploadInfo);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(SyncCompletedEvent event) {
        if (event != null) {
            refreshMessageBadge();
        }

        if (event != null && homeFragment != null) {
            homeFragment.onSyncCompleted();
        }

        // Runs even for a null event, unlike the two checks above.
        if (notificationFragment != null) {
            notificationFragment.onSyncCompleted();
        }
    }

    public void onEventMainThread(GaidChangedEvent gaidChangedEvent) {
        if (gaidChangedEvent != null && mainPresenter != null) {
            mainPresenter.uploadPendingVideo();

            Logger.info(TAG, "gaid get syncDedviceid start: " + UserManager.getInstance().getGaid());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshMessageBadge();
        DeviceStateUtils.resume();
        if (UserManager.getInstance().isLogin() || lastPosition != 4) {
            if(lastPosition >= 0){
                a(tabLayout.a(lastPosition));
            }
        } else {
            //如果没有登录，就跳转到首页
            tabLayout.a(0).e();
        }

    }

    @Override
    public void a(TabLayout.Tab tab) {
        int newPosition = tab.c();
        if (!UserManager.getInstance().isLogin() && tab.c() == 4) {
            tabLayout.a(lastPosition).e();

            //start login
            Intent intent = new Intent(VshowApplication.getInstance(), LikeLoginActivity.class);
            intent.putExtra("nocontainshowlogin", true);
            intent.putExtra("loginfromtype", "me");
            startActivity(intent);
            return;
        }

        switchToTab(newPosition);
        lastPosition = newPosition;

        if (UserManager.getInstance().isLogin()) {
            if (tab.c() == 4 && meFragment.shouldShowRecordGuide()) {
                showRecordGuide();
            } else {
                hideRecordGuide();
            }
        }

        setTabBarBackground(R.color.black_90_p);

        switch (newPosition) {
            case 0:
                if (homeFragment.getCurrentTabIndex() == 0) {
                    StatsReporter.reportTabShow(2);
                    setTabBarBackground(R.color.black_90_p);
                } else {
                    StatsReporter.reportTabShow(1);
                    setTabBarBackground(0);
                }
                if (refreshVisible) {
                    setRefreshVisible(View.VISIBLE, refreshVisible);
                }
                if (needsHomeRefresh) {
                    onHomeRefreshPending();
                }
                break;
            case 1:
                break;
            case 3:
                //消息通知逻辑
                if (notificationFragment != null) {
                    notificationFragment.refresh();    // 从其他tab点击进入 此处刷新
                }
                break;
            case 4:
                //个人中心逻辑
                if (UserManager.getInstance().isLogin()) {
                    meFragment.refresh();
                    StatsReporter.reportTabShow(3);
                }
                break;
            default:
                break;
        }

        currentTab = newPosition;
    }

    public void setTabBarBackground(int drawableId) {
        // A resource id of 0 removes the background entirely.
        tabLayout.setBackgroundResource(drawableId);
    }

    public void scrollExploreTo(int type) {
        exploreFragment.scrollToType(type);
    }


    @Override
    public void b(TabLayout.Tab tab) {
        if (tab.c() == 0) {
            if (refreshVisible) {
                setRefreshVisible(View.INVISIBLE, refreshVisible);
            }
            if (needsHomeRefresh) {
                setGuideRefreshVisibility(0, View.INVISIBLE);
            }
        }
    }

    @Override
    public void c(TabLayout.Tab tab) {

        switch (tab.c()) {
            case 0:
                setRefreshVisible(View.VISIBLE, true);
                homeFragment.refresh();
                if (refreshVisible) {
                    if (UserManager.getInstance().isRefreshGuidePending()) {
                        UserManager.getInstance().clearRefreshGuidePending();
                        resetUploadFlag();
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.debug(TAG, "" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.ib_record) {
                    //start recorder
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openRecorder();
                        }
                    }, 100);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.ib_record) {
                    v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (v.getId() == R.id.ib_record) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * On M and later permissions are rechecked; earlier versions count as granted. If app_set.txt
     * is missing, mkdirs creates appDir, not the file. The recorder does not open while a video is
     * composing, but click_record is reported either way. The guide is hidden and marked shown the
     * first time, whether or not permissions were granted.
     */
    private void openRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRecordPermissions();
        } else {
            permissionsGranted = true;
        }
        if (permissionsGranted) {
            String path = FileUtils2.appDir + "app_set.txt";
            File config = new File(path);
            if (!config.exists()) {
                // 创建目录
                config = new File(FileUtils2.appDir);
                config.mkdirs();
            }
            Intent intent = new Intent(this, RecordVideoActivity.class);
            intent.putExtra("camera_from", "mainTab");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (VshowApplication.getInstance().isVideoComposing()) {
                ToastUtil.showToast(this, getString(R.string.aliyun_wait_video_composing));
            } else {
                startActivity(intent);
            }
            StatsReporter.reportEvent("click_record");
        }

        if (!UserManager.getInstance().isRecordGuideShown() && guideRecordView != null && guideRecordView.getVisibility() == View.VISIBLE) {
            guideRecordView.clearAnimation();
            guideRecordView.setVisibility(View.GONE);
            UserManager.getInstance().setRecordGuideShown();
        }
    }

    private void selectTabAt(int index, boolean uncheckOthers) {
        // currentTab is set before selection, so it already holds the index when the tab handler
        // runs.
        currentTab = index;
        if (tabLayout != null) {
            tabLayout.a(index).e();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1001 && requestCode != 4003) {
            if (requestCode != 50) {
                super.onActivityResult(requestCode, resultCode, data);
                if (fragments != null) {
                    if (forwardResultToMe) {
                        // The flag covers one result only and is reset after forwarding.
                        if (meFragment != null) meFragment.a(requestCode, resultCode, data);
                        forwardResultToMe = false;
                    } else {
                        List<Fragment> children = homeFragment.getChildFragments();
                        if (children != null) {
                            for (Fragment fragment : children) {
                                fragment.a(requestCode, resultCode, data);
                            }
                        }
                    }
                }
            }
        } else {
            if (resultCode == RESULT_OK) {

            } else if (resultCode == RESULT_CANCELED && requestCode == 4003 && data != null) {
                String path = data.getStringExtra("svideo_thumbnail");
                if (path != null) {
                    if (meFragment != null) meFragment.refreshVideos();
                }
            }
        }
    }

    /**
     * 显示用户通知
     *
     * @param notifyList 通知列表
     */
    @Override
    public void showNotifications(List<AfNotificationInfo> notifyList) {
        // Posts one system notification per entry; an empty list posts nothing.
        if (notifyList.size() > 0) {
            for (int i = 0; i < notifyList.size(); i++) {
                NotificationHelper.showNotification(this, notifyList.get(i));
            }
        }
    }

    /**
     * setRefreshState sets refreshVisible from the visibility, then it is overwritten with
     * enabled. Example: (INVISIBLE, true) hides the spinner but leaves the flag true.
     */
    public void setRefreshVisible(int visible, boolean enabled) {
        setRefreshState(visible, refreshListener);
        refreshVisible = enabled;
    }

    /**
     * 设置刷新按钮状态
     */
    public void setRefreshState(int visible, TabRefreshListener refreshListener) {
        if (View.VISIBLE == visible) {
            refreshVisible = true;
            refreshIcon.setVisibility(visible);
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.ani_load_more);
            refreshIcon.startAnimation(animation);
            refreshTabIcon.setVisibility(View.INVISIBLE);
            refreshText.setText(R.string.refresh);
            if (UserManager.getInstance().isRefreshGuidePending()) {
                int[] location = new int[2];
                refreshIcon.getLocationOnScreen(location);
                int rightX = location[0] + refreshIcon.getMeasuredWidth() / 2;
                //判断刷新按钮是否居中
                if (rightX > DeviceStateUtils.dpToPx(getBaseContext(), 28)) {
                }
            }
            this.refreshListener = refreshListener;
        } else if (View.INVISIBLE == visible) {
            refreshVisible = false;
            refreshIcon.clearAnimation();
            refreshIcon.setVisibility(visible);
            refreshTabIcon.setVisibility(View.VISIBLE);
            refreshText.setText(tabTitles[0]);
            this.refreshListener = refreshListener;
        }
    }

    /**
     * Clears needsHomeRefresh and hides the refresh guide.
     */
    public void resetUploadFlag() {
        needsHomeRefresh = false;
        setGuideRefreshVisibility(0, View.INVISIBLE);
    }

    /**
     * Brought to the front in both cases. offsetX is applied as left padding only when the guide
     * is shown, and hiding also stops its animation.
     */
    public void setGuideRefreshVisibility(int offsetX, int visiblity) {
        View guideRefreshView = (View) findViewById(R.id.iv_guide_refresh);
        guideRefreshView.bringToFront();
        if (visiblity == View.VISIBLE) {
            TranslateAnimation animation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.ani_record);
            guideRefreshView.startAnimation(animation);
            guideRefreshView.setPadding(offsetX, 0, 0, 0);
        } else {
            guideRefreshView.clearAnimation();
        }
        guideRefreshView.setVisibility(visiblity);
    }

    public void onHomeRefreshPending() {
    }

    @Override
    public void onPageScrolled(int position, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, String videoId) {

    }


    /**
     * Callback stored by setRefreshState and called from onClick on the refresh view and from the
     * tab-0 reselect handler.
     */
    public interface TabRefreshListener {
        void onRefresh();
    }
}
