/*
 * Turns an incoming deep link or notification intent into app navigation, and exposes the values
 * it carries to other code. Each lookup goes through getParam, which checks the intent's string
 * extras first, then the URI's query, then a URI stored in the "deeplink" extra. handleNavigation
 * is the entry point: it reads a numeric page id, tries routePage, which opens pages that need
 * only a context, and otherwise switches tabs on the given MainTabFragment. When a tab switch
 * fails, it records a fallback tab position and id. getExtrasBundle later copies these into the
 * bundle it builds for the next screen.
 */
package com.talriza.chat.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.tn.incentives.IncentivesDownloadAppActivity;
import com.tn.incentives.IncentivesVideoAdActivity;
import com.tn.incentives.tornetra.IncentivesTornetraVideoAdActivity;
import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.common.videoplay.TrendPlayActivity;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.duetlist.DuetListActivity;
import com.talriza.chat.camera.mvcut.list.MvCutListActivity;
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.activity.record.info.RecordParamInfo;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.collect.fragment.info.AggInfo;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.discover.explore.activity.ExplorerRankingActivity;
import com.talriza.chat.discover.tab.TabHomeManager;
import com.talriza.chat.discover.tab.bean.HomeTabBean;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.notice.MessageListActivity;
import com.talriza.chat.ui.activity.notice.NoticeActivity;
import com.talriza.chat.utils.PresetMvHelper;
import com.talriza.chat.utils.AppPreferences;

import app.norvolin.ShareConfig;

import login.LoginLauncher;

import navigation.PageRouter;

import json.JsonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

/**
 * Wraps one URI and, optionally, the intent it came from; type and source are read once at
 * construction and cached.
 */
public class DeepLinkParser {
    /**
     * Null when built from a bare URI; every extra-based getter then returns its default.
     */
    private final Intent intent;
    private final Uri uri;
    private final String type;
    private final String source;
    /**
     * Fallback tab position written by handleNavigation when selectTab or navigateToPage returns
     * false; -1 means no fallback.
     */
    private int lastPosition = -1;
    /**
     * Category id kept with lastPosition for the explore tab; null unless page 29 fell back.
     */
    private String lastTabId = null;

    public DeepLinkParser(Uri uri) {
        this(uri, null);
    }

    public DeepLinkParser(Intent intent) {
        this(intent.getData(), intent);
    }

    /**
     * type and source are captured here, so a later removeTypeExtra does not change getType();
     * they still hold the value from the time of construction.
     */
    private DeepLinkParser(Uri uri, Intent intent) {
        this.uri = uri;
        this.intent = intent;
        type = getParam("type");
        source = getParam("source");
    }

    /**
     * Without an intent, the default is returned unchanged, so URI-only parsers report false for
     * every boolean flag.
     */
    private boolean getBooleanParam(String param, boolean defValue) {
        return intent != null ? intent.getBooleanExtra(param, defValue) : defValue;
    }

    private boolean isWebVideoPost() {
        return "web_video_post".equals(type) || "web".equals(type);
    }

    public boolean isWebCorner() {
        return "web_corner".equals(getType());
    }


    /**
     * Matches case-insensitively, so a URI ending in "/Player" also counts as a player link.
     */
    private boolean isPlayerUri() {
        return "player".equalsIgnoreCase(uri != null ? uri.getLastPathSegment() : null);
    }


    boolean isFromPushSdk() {
        return getBooleanParam("extra_from_push_sdk", false);
    }

    public boolean isBitmapExtra() {
        return getBooleanParam("extra_bitmap", false);
    }

    String getRecId() {
        return getParam("recId");
    }

    String getRecAlg() {
        return getParam("recAlg");
    }


    public boolean isPermanentNotification() {
        return getBooleanParam("extra_permanent_notification", false);
    }


    public boolean isOfflineFunction() {
        return TextUtils.equals("offline_function", getType());
    }

    public boolean isOfflinePermanent() {
        return TextUtils.equals("offline_permanent", getType());
    }

    public boolean isOfflineVideo() {
        return TextUtils.equals("offline_video", getType());
    }

    public boolean isWebPage() {
        return "web_page".equals(getType()) && !TextUtils.isEmpty(getParam("pageId"));
    }

    /**
     * True for web video post types ("web_video_post" or "web") that carry a non-empty source, or
     * for any player URI whatever its type. getExtrasBundle uses it to decide whether source is
     * forwarded as a video id.
     */
    public boolean hasResourceVideoId() {
        return (isWebVideoPost() && !TextUtils.isEmpty(source)) || isPlayerUri();
    }

    String getMsgCmsType() {
        return getParam("msg_cms_type_hand");
    }

    public String getType() {
        return type;
    }

    Intent getIntent() {
        return intent;
    }

    public int getLaunchType() {
        return getIntParam("intent_launch_type", -1);
    }

    String getMessageId() {
        return getParam("extra_message_id");
    }

    public int getNotificationId() {
        return getIntParam("extra_notification_id", -1);
    }

    public String getExtraSource() {
        return getParam("extra_source");
    }

    void removeTypeExtra() {
        if (intent != null) {
            intent.removeExtra("type");
        }
    }

    /**
     * Only removes the extra when getPushType finds one; an absent push_type reads as -1 and
     * leaves the intent untouched.
     */
    void removePushTypeExtra() {
        int pushType = getPushType();
        if (-1 != pushType) {
            if (intent != null) {
                intent.removeExtra("push_type");
            }
        }
    }

    public int getPushType() {
        return getIntParam("push_type", -1);
    }

    /**
     * Launch type 5 overrides the parsed type, so such intents report "chat_msg" even when a type
     * parameter is present.
     */
    public String getMessageType() {
        if (getLaunchType() == 5) {
            return "chat_msg";
        }

        return getType();
    }

    Uri getUri() {
        return uri;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns null both when there is no intent and when the extra is absent; the stored
     * Serializable is cast directly.
     */
    public  PermanentNotification getPermanentNotification() {
        if (intent == null) {
            return null;
        }
        Serializable permanentData = intent.getSerializableExtra("permanent_data");
        return (PermanentNotification) permanentData;
    }

    /**
     * Builds the extras for the next screen from the intent's extras, or from a fresh bundle when
     * there are none, and always adds the fallback tab fields. Call it after handleNavigation so
     * those fields reflect any failed tab switch.
     */
    public Bundle getExtrasBundle() {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (null == bundle || bundle.size() <= 0) {
            bundle = new Bundle();
        }

        bundle.putInt("lastpostion", lastPosition);
        bundle.putString("last_tab_id", lastTabId);
        String resId = getSource();

        // For these three web types the bundle is returned after only the tab fields are added, so
        // neither the resource video id nor permanent_data is set.
        if (!TextUtils.isEmpty(getType()) && (getType().equals("web_activity") || getType().equals("web_music") || getType().equals("web_duet"))) { // WEB 不需要传resourcebvideoid
            return bundle;
        }

        // An existing "resourecebvideoid" entry wins over the source. Example: source "v9" with
        // type "web" is added only when the key is missing.
        if (!TextUtils.isEmpty(resId) && !bundle.containsKey("resourecebvideoid")) {
            if (hasResourceVideoId()) {
                bundle.putString("resourecebvideoid", resId);
            }
        }
        // The key is written even when getPermanentNotification returns null, so the bundle then
        // holds an explicit null for it.
        if (!bundle.containsKey("permanent_data")) {
            Serializable notification = getPermanentNotification();
            bundle.putSerializable("permanent_data", notification);
        }
        return bundle;
    }

    private int getIntParam(String param, int defValue) {
        return intent != null ? intent.getIntExtra(param, defValue) : defValue;
    }

    /**
     * Linear search over the current home tabs by tab id. Example: for tabs following, explore,
     * nearby, popular, "popular" gives 3; an unknown id gives defaultValue.
     */
    public static int findTabIndex(String tabId, int defaultValue) {
        List<HomeTabBean> tabs = TabHomeManager.Companion.getInstance().getHomeTabs();
        for (int i = 0; i < tabs.size(); ++i) {
            if (TextUtils.equals(tabs.get(i).getTab(), tabId)) {
                return i;
            }
        }
        return defaultValue;
    }

    /**
     * Accepts only record types 1, 2 or 3. Example: "2" gives 2, "5" gives 0, and "abc" or null
     * gives 0 after the caught parse exception is printed.
     */
    private int parseRecordType(String recordTypeStr) {
        int recordType = 0;
        try {
            recordType = Integer.parseInt(recordTypeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordType == 1 || recordType == 2 || recordType == 3 ? recordType : 0;
    }


    /**
     * Handles pages that can open from a context alone. Returns true when a screen was started,
     * and false when the id is unknown or the needed host is absent. Within a case, activity is
     * preferred, then tabCtrl, then context, and the cases differ in which hosts they accept.
     */
    private boolean routePage(int pageId, MainTabFragment tabCtrl, FragmentActivity activity, Context context) {
        if (activity == null && context == null && tabCtrl == null) {
            return false;
        }
        // Written before the switch, so the shared h5 source is updated for every page id,
        // including ids this method does not handle.
        ShareConfig.h5Source = getParam("t_h5_source");

        switch (pageId) {
            case 4:
                PageRouter recordRouter = new PageRouter();
                String chartletid = getParam("chartletid");
                String makeupid = getParam("makeupid");
                String recordType = getParam("recordType");
                // "all" means start with the first sticker or makeup item instead of a specific
                // one. chartletid is checked first, so when both are "all" only dockType is set.
                boolean isNoChartlet = "all".equalsIgnoreCase(chartletid);
                boolean isNoMakeup = "all".equalsIgnoreCase(makeupid);
                int recordTypeNumber = parseRecordType(recordType);
                int dockType = 0;
                int firstMakeupId = 0;
                if (isNoChartlet) {
                    dockType = -101; // 第一个贴图ID
                } else if (isNoMakeup) {
                    firstMakeupId = -102; // 第一个美妆ID
                } else if (!AndroidUtils.isAllDigits(makeupid)) {
                    try {
                        dockType = Integer.parseInt(chartletid);// 解析为chartletId
                    } catch (NumberFormatException e) { // 不可解析时直接以原始chartletid启动
                        if (activity != null) {
                            recordRouter.startRecordWithParams(activity, "deeplink", chartletid, null,
                                    AppPreferences.getInstance().isCamOn18H5Enter(),
                                    new RecordParamInfo(recordTypeNumber));
                        } else if (null != tabCtrl) {
                            recordRouter.startRecordFragmentWithParams(tabCtrl, "deeplink", chartletid, null,
                                    AppPreferences.getInstance().isCamOn18H5Enter(),
                                    new RecordParamInfo(recordTypeNumber));
                        } else {
                            return false;
                        }
                        return true;
                    }
                } else {
                    // Reached when makeupid is all digits and chartletid is not "all". Example:
                    // makeupid "12" gives firstMakeupId 12 with dockType 0.
                    firstMakeupId = Integer.parseInt(makeupid);
                }

                // Only the activity path uses the parsed ids. The fragment path passes the raw
                // chartletid string, as the parse-failure branch does.
                if (activity != null) {
                    recordRouter.startRecordWithIds(activity, "deeplink", null, dockType, firstMakeupId,
                            AppPreferences.getInstance().isCamOn18H5Enter(),
                            new RecordParamInfo(recordTypeNumber));
                } else if (null != tabCtrl) {
                    recordRouter.startRecordFragmentWithParams(tabCtrl, "deeplink", chartletid, null,
                            AppPreferences.getInstance().isCamOn18H5Enter(),
                            new RecordParamInfo(recordTypeNumber));
                } else {
                    return false;
                }
                return true;
            // With model "bind", a logged-in user goes to account binding and a logged-out user
            // sees a toast, returning true either way. Other models start login and fall through
            // to return false.
            case 28:
                if (activity != null) {
                    String model = getParam("model");
                    if (model != null && model.equals("bind")) {
                        if (LoginLauncher.isLoggedIn()) {
                            LoginLauncher.startBind(activity, "webview");
                        } else {
                            if (activity != null) {
                                ToastUtils2.getInstance().show(activity, 2131886664);
                            }
                        }
                        return true;
                    } else {
                        LoginLauncher.startLikeLoginIfOnline(activity, "webview");
                    }
                }
                return false;
            case 39:
                if (activity != null) {
                    NoticeActivity.startNoticeActivity(activity, 5);
                    return true;
                }
                if (context != null) {
                    NoticeActivity.startNoticeActivity(context, 5);
                    return true;
                }
                return false;
            case 40:
                if (activity != null) {
                    NoticeActivity.startNoticeActivity(activity, 6);
                    return true;
                }
                if (context != null) {
                    NoticeActivity.startNoticeActivity(context, 6);
                    return true;
                }
                return false;
            case 49:
                if (activity != null) {
                    DuetListActivity.start(activity);
                    return true;
                }
                if (context != null) {
                    DuetListActivity.start(context);
                    return true;
                }
                return false;
            // Opens the phone check only when a cached user exists with an empty phone. In every
            // other case, including no cached user, a toast is shown; true is returned either way.
            case 61:
                if (activity != null) {
                    AfUserInfo afUserInfo = CacheManager.getInstance().getUserInfo();
                    if (afUserInfo != null && TextUtils.isEmpty(afUserInfo.phone)) {
                        PhoneCheckActivity.start(activity, ShareConfig.entranceSource, 2);
                    } else {
                        ToastUtils2.getInstance().show(activity, 2131886665);
                    }
                    return true;
                }
                return false;
            case 71:
                if (activity != null) {
                    MvListActivity.start(activity, "deeplink", null, null, ComeFrom.DEEP_LINK);
                    return true;
                }
                if (tabCtrl != null) {
                    MvListActivity.start(tabCtrl, "deeplink", null, null, ComeFrom.DEEP_LINK);
                    return true;
                }

                return false;
            case 26:
                if (activity != null) {
                    VideoPhotoActivity.start(activity, null, "deeplink", ComeFrom.DEEP_LINK);
                    return true;
                }

                if (tabCtrl != null) {
                    VideoPhotoActivity.startFromFragment(tabCtrl, null, "deeplink", ComeFrom.DEEP_LINK);
                    return true;
                }

                return false;
            // Requires a URL that URLUtil accepts and a non-null context, because the player is
            // started with that context and the host's lifecycle.
            case 72:
                String videoUrl = getParam("html_url");
                if (!URLUtil.isValidUrl(videoUrl) || context == null) {
                    return false;
                }
                AfVideoInfo videoInfo = new AfVideoInfo();
                videoInfo.setUrl(videoUrl);
                if (activity != null) {
                    VideoPlayActivity.startVideo(activity.getLifecycle(), context, videoInfo, "from_tutorial", ComeFrom.DEEP_LINK);
                    return true;
                }
                if (tabCtrl != null) {
                    VideoPlayActivity.startVideo(tabCtrl.getLifecycle(), context, videoInfo, "from_tutorial", ComeFrom.DEEP_LINK);
                    return true;
                }

                return false;

            // Duet recording from a source video, music id and optional hashtag list. The JSON is
            // parsed into HashTagInfo items only when it is non-empty, so an empty value passes a
            // null list.
            case 78:  //跟拍
                String htmlUrl = getParam("html_url");
                String video_id = getParam("duet_video_id");
                String music_id = getParam("muiscid");
                String hashTagsJson = getParam("json");
                List<HashTagInfo> duetHashTagList = null;
                if (!TextUtils.isEmpty(hashTagsJson)) {
                    duetHashTagList = JsonUtils.parseList(hashTagsJson, HashTagInfo.class);
                }
                String width_splitStr = getParam("duetType");
                int width_splitMode = 0;
                if (!TextUtils.isEmpty(hashTagsJson)) {
                    try {
                        // duetType is reduced modulo 3. Example: "5" gives split mode 2; a
                        // non-numeric value leaves 0.
                        width_splitMode = (Integer.parseInt(width_splitStr)) % 3;
                    } catch (NumberFormatException e) {
                        width_splitMode = 0;
                    }
                }

                // Both branches need a non-null context. The activity's lifecycle is used before
                // the fragment's.
                if (activity != null && context != null) {
                    RecordDuetVideoActivity.startDuetVideoDefaultDuration(
                            activity.getLifecycle(),
                            context, htmlUrl, video_id, music_id,
                            duetHashTagList, "deeplink", 4,
                            width_splitMode, ComeFrom.DEEP_LINK);
                    return true;
                } else if (tabCtrl != null && context != null) {
                    RecordDuetVideoActivity.startDuetVideoDefaultDuration(
                            tabCtrl.getLifecycle(),
                            context, htmlUrl, video_id, music_id,
                            duetHashTagList, "deeplink",
                            4, width_splitMode,
                            ComeFrom.DEEP_LINK);
                    return true;
                } else {

                    return false;
                }

            // aggType must parse as an integer. A missing or non-numeric value throws, is caught
            // and printed, and the method returns false. The last branch launches with the plain
            // context when no activity or fragment is given.
            case 108: {
                try {
                    int aggType = Integer.parseInt(getParam("aggType"));
                    String aggId = getParam("aggId");
                    String source = getParam("source");
                    String userId = getParam("userid");
                    if (activity != null) {
                        AggregatePageActivity.LAUNCHER.launch(activity, new AggInfo(aggType, aggId), source, userId);
                    } else if (tabCtrl != null) {
                        AggregatePageActivity.LAUNCHER.launchFromFragment(tabCtrl, new AggInfo(aggType, aggId), source, userId);
                    } else {
                        AggregatePageActivity.LAUNCHER.launch(context, new AggInfo(aggType, aggId), source, userId);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            case 84: {
                if (activity != null) {
                    ExplorerRankingActivity.start(activity, "lannetro_board_tc");
                    return true;
                }
                if (context != null) {
                    ExplorerRankingActivity.start(context, "lannetro_board_tc");
                    return true;
                }
                return false;
            }
            case 85: {
                if (activity != null) {
                    ExplorerRankingActivity.start(activity, "lannetro_board_dl");
                    return true;
                }
                if (context != null) {
                    ExplorerRankingActivity.start(context, "lannetro_board_dl");
                    return true;
                }
                return false;
            }
            // Needs an activity and a non-empty modeId. Once both are present it returns true,
            // because an exception from the start is only printed.
            case 93: {
                String modeId = getParam("modeId");
                if (activity != null && !TextUtils.isEmpty(modeId)) {
                    try {
                        RecorderRouterInfo recorderRouterInfo = new RecorderRouterInfo();
                        recorderRouterInfo.setMode_id(modeId);
                        TrendPlayActivity.start(activity, recorderRouterInfo, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
            // Page 1000 is delegated entirely to openH5Page, including its offline fallback to the
            // recorder.
            case 1000: { // H5页面
                return openH5Page(tabCtrl, activity, context);
            }
            // Cases 137 to 139 always return true. resolveContext never yields null, and each
            // passes the raw taskData string on to the incentive screen.
            case 137: {
                Context startContext = resolveContext(tabCtrl, activity, context);
                Intent intent = new Intent(startContext, IncentivesTornetraVideoAdActivity.class);
                intent.putExtra("taskData", getParam("taskData"));
                startActivitySafely(startContext, intent);
                return true;
            }
            case 138: {
                Context startContext = resolveContext(tabCtrl, activity, context);
                Intent intent = new Intent(startContext, IncentivesVideoAdActivity.class);
                intent.putExtra("taskData", getParam("taskData"));
                startActivitySafely(startContext, intent);
                return true;
            }
            case 139: {
                Context startContext = resolveContext(tabCtrl, activity, context);
                Intent intent = new Intent(startContext, IncentivesDownloadAppActivity.class);
                intent.putExtra("taskData", getParam("taskData"));
                startActivitySafely(startContext, intent);
                return true;
            }

            case 51: {
                MvDetailInfo mvInfo = new MvDetailInfo();
                String mvID = getParam("mvId");
                // Uses the preset default MV id unless an mvId parameter is given. The same setup
                // appears in case 113.
                String mv_id = PresetMvHelper.getDefaultMvId();
                if (!TextUtils.isEmpty(mvID)) {
                    mv_id = mvID;
                }
                mvInfo.setMv_id(mv_id);
                mvInfo.setOnlyMvId(false);
                mvInfo.setPushMv(true);
                if (activity != null) {
                    if (context != null) {
                        VideoPlayActivity.startMv(activity.getLifecycle(), context, mvInfo,
                                "deeplink", "from_mv_all", ComeFrom.DEEP_LINK);
                    } else {
                        return false;
                    }
                    return true;
                } else if (tabCtrl != null) {
                    if (context != null) {
                        VideoPlayActivity.startMv(tabCtrl.getLifecycle(), context, mvInfo,
                                "deeplink", "from_mv_all", ComeFrom.DEEP_LINK);
                    } else {
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            }
            // Opens the MV cut list with no extras, using whatever context resolveContext picks.
            case 117: {
                Context startContext = resolveContext(tabCtrl, activity, context);
                Intent intent = new Intent(startContext, MvCutListActivity.class);
                startActivitySafely(startContext, intent);
                return true;
            }
            case 113: {
                MvDetailInfo mvInfo = new MvDetailInfo();
                String mvID = getParam("mvId");
                String mv_id = PresetMvHelper.getDefaultMvId();
                if (!TextUtils.isEmpty(mvID)) {
                    mv_id = mvID;
                }
                mvInfo.setMv_id(mv_id);
                mvInfo.setOnlyMvId(false);
                mvInfo.setPushMv(true);
                Context startContext = resolveContext(tabCtrl, activity, context);
                MvCutPreviewActivity.start(startContext, mvInfo, "deeplink", "from_mv_all", ComeFrom.DEEP_LINK);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the context to start from in priority order: explicit context, then activity, then the
     * fragment's host context, and finally the application instance. The result is therefore never
     * null.
     */
    private Context resolveContext(MainTabFragment tabCtrl, FragmentActivity activity, Context context) {
        Context hostContext = activity;
        if (null != context) {
            hostContext = context;
        }
        if (null == hostContext && tabCtrl != null) {
            hostContext = tabCtrl.getHostContext();
        }
        if (null == hostContext) {
            // 无上下文时使用全局的Application作为上下文
            hostContext = VshowApplication.getInstance();
        }
        return hostContext;
    }

    /**
     * Starting an activity from a non-Activity context, such as the application, requires
     * FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task instead.
     */
    private void startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Chooses the H5 page source in order: a locally stored resource path when the file exists,
     * then the bundled asset page, then the built-in online address. When the device is offline
     * and only the online address is available, it opens the recorder instead of the web view.
     */
    private boolean openH5Page(MainTabFragment tabCtrl, FragmentActivity activity, Context context) {
        Intent intent = new Intent(activity == null ? context : activity, WebViewActivity.class);
        String h5Url = null;
        // The stored path comes from preferences and points at previously saved web resources; an
        // empty value or a missing file skips it.
        String localPath = AppPreferences.getInstance().getWebResourceLoadData();
        File localFileUrl = new File(localPath);
        if (TextUtils.isEmpty(localPath) || !localFileUrl.exists()) {
            String assertUrl = "file:///android_asset/dist_publish/index.html";
            if (FileUtils2.containsAssetName(activity == null ? context : activity, "dist_publish", assertUrl)) {
                h5Url = assertUrl;
            } else {
                h5Url = "https://activity.videoapp.example/marketActivity/camera-event/index.html#/"; // 默认在线
            }
        } else {
            h5Url = "file:" + localPath;
        }

        // Network state is checked against the application instance, not the passed hosts. The
        // recorder fallback applies only when the online address was chosen, so local and asset
        // pages still open offline.
        if (! NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())
                && "https://activity.videoapp.example/marketActivity/camera-event/index.html#/".equals(h5Url)) { //网络离线状态
            PageRouter recordRouter = new PageRouter();
            int dockType = -101;
            if (activity != null) {
                recordRouter.startRecordActivity(activity, "deeplink", null, dockType, 0, ComeFrom.CAMON_18_ENTER);
                return true;
            } else if (null != tabCtrl) {
                // The fragment path passes "all" as the chartlet id, while the activity path
                // passes dock type -101; both ask for the first sticker.
                recordRouter.startRecordFragment(tabCtrl, "deeplink", "all", null, ComeFrom.CAMON_18_ENTER);
                return true;
            }
        } else {
            // The web view always gets FLAG_ACTIVITY_NEW_TASK here, even when started from an
            // activity, and receives the chosen URL and click id as extras.
            intent.putExtra("bannerhtmlurl", h5Url);
            intent.putExtra("clickid", getParam("clickid"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (activity != null) {
                activity.startActivity(intent);
                return true;
            } else if (context != null) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to page 1 when pageId is missing or not an integer. Example: no pageId, or "abc",
     * gives 1, which handleNavigation maps to the popular tab.
     */
    private int getPageId() {
        int pageId = 1;
        String param = getParam("pageId");
        try {
            if (!TextUtils.isEmpty(param)) {
                pageId = Integer.parseInt(param);
            }
        } catch (NumberFormatException e) {
            pageId = 1;
        }
        return pageId;
    }

    /**
     * Returns true when a screen or tab was opened. Without a tabCtrl, only page ids that
     * routePage handles can succeed.
     */
    public boolean handleNavigation(MainTabFragment tabCtrl, FragmentActivity activity, Context context) {
        int pageId = getPageId();
        // The pending id is recorded before routing, so it is set even when both routePage and the
        // tab switch fail.
        PushIntentHandler.getInstance().setPendingId(pageId);
        if (routePage(pageId, tabCtrl, activity, context)) {
            return true;
        }

        if (tabCtrl == null) {
            // 无其它跳转规则，且无上下文环境 忽略该跳转
            return false;
        }
        switch (pageId) {
            case 1:
                // When selectTab returns false, the wanted position is kept in lastPosition so
                // getExtrasBundle can pass it on. The default index 3 is used when no "popular"
                // tab exists.
                if (!tabCtrl.selectTab(0, findTabIndex("popular", 3))) {
                    lastPosition = 3;
                }
                return true;
            case 3:
                tabCtrl.selectTab(4, null);
                return true;
            case 21: {
                Context hostContext = tabCtrl.getHostContext();
                MessageListActivity.Companion.start(hostContext);
                return true;
            }
            // The explore fallback stores both its position and the category id, which
            // getExtrasBundle sends as "last_tab_id".
            case 29: {
                String categoryId = getParam("categoryId");
                if (!tabCtrl.navigateToPage(0,
                        findTabIndex("explore", 1), categoryId, null)) {
                    lastPosition = 1;
                    lastTabId = categoryId;
                }
                return true;
            }
            case 134:  //附近
                if (!tabCtrl.selectTab(0,
                        findTabIndex("nearby", 2))) {
                    lastPosition = 2;
                }
                return true;

            // Passes the whole URI to the second page, leaving its parameters for that page to
            // read.
            case 136:
                tabCtrl.navigateToPage(1, null, null, uri);
                return true;

            // tabIndex defaults to 1 when it is missing or non-numeric. Example: "2" selects index
            // 2 on tab 3, and "x" selects index 1.
            case 77: {
                String tab_index_s = getParam("tabIndex");
                int tab_index = 1;
                try {
                    if (!TextUtils.isEmpty(tab_index_s)) {
                        tab_index = Integer.parseInt(tab_index_s);
                    }
                } catch (NumberFormatException e) {
                    tab_index = 1;
                }

                tabCtrl.selectTab(3, tab_index);
                return true;
            }
            case 2: //跟随
                if (!tabCtrl.selectTab(0,
                        findTabIndex("following", 0))) {
                    lastPosition = 0;
                }
                return true;
        }
        return false;
    }

    /**
     * Returns the first non-empty value among the intent string extra, the URI query parameter and
     * the query of the URI in the "deeplink" extra. An empty string at one level moves the search
     * on to the next, and null is returned when none has a value.
     */
    public String getParam(String name) {
        String value = null;
        if (intent != null) {
            value = intent.getStringExtra(name);
        }
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = uri == null ? null : uri.getQueryParameter(name);
        if (TextUtils.isEmpty(value)) {
            // Any exception while parsing the stored deeplink URI is swallowed, leaving the value
            // from the URI query, which is null or empty at this point.
            try {
                String uri = intent != null ? intent.getStringExtra("deeplink") : null;
                if (!TextUtils.isEmpty(uri)) {
                    Uri pushProfile = Uri.parse(uri);
                    value = pushProfile != null ? pushProfile.getQueryParameter(name) : null;
                }
            } catch (Exception e) {
            }
        }
        return value;
    }
}
