/*
 * Routes deep links, push messages and JSON route descriptions to app screens: user pages,
 * aggregate pages for invest and music ids, duet details, the video player, the recorder, an
 * in-app web view, an external browser and the store. There are three entry points. handleUrl
 * reads a URI's query parameters and last path segment, handleMessageType (reached through
 * dispatchMessage) switches on the parser's "type" parameter, and routeByJson maps a deserialized
 * RouterProperty onto RouterType. Recorder routes may first fetch details over the network and
 * download music before the recorder opens. uploadLog zips and uploads the log on a background
 * HandlerThread that is started lazily and kept on this instance, sharing the lazily built okHttp
 * client.
 */
package com.talriza.chat.message;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.tn.module.push.permanent.bean.PermanentNotification;
import com.transsion.updatesdk.VersionManager;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.R;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.notice.NoticeActivity;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import json.JsonUtils;

import logging.Logger2;

import login.LoginLauncher;

import permission.PermissionUtils2;

import navigation.PageRouter;

import com.google.gson.annotations.SerializedName;

import testing.MonkeyDetector;

import app.base.page.ComeFromTracker;

public class Router {
    private static final String TAG = "Router";
    /**
     * Created on first use by getOkHttp and reused for log uploads and invest or music detail
     * fetches.
     */
    private UseOkHttp okHttp;
    /**
     * handlerThread and handler are created together on the first uploadLog call, and every later
     * call posts to that same looper.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * uploadInfo, filePath and startTab are the recorder arguments that onPermissionResult passes
     * to openRecorder once request 1001 is granted.
     */
    private AfUploadVideoInfo uploadInfo = null;
    private String filePath = null;
    private String startTab;
    /**
     * onPermissionResult handles request 1001 only while this is true.
     */
    private boolean waitingPermission = false;

    /**
     * Null or empty startTab becomes "mainTab", so onPermissionResult always hands openRecorder a
     * non-empty tab name.
     */
    public Router(String startTab) {
        this.startTab = TextUtils.isEmpty(startTab) ? "mainTab" : startTab;
    }

    /**
     * A null or empty investId is replaced by "", so invest_id is never null. videoId and userId
     * go to the launcher unchanged, and handleUrl passes null for userId.
     */
    private void openInvestPage(Context context, String investId, String videoId, String userId) {
        AfInvestInfo investInfo = new AfInvestInfo();
        if (TextUtils.isEmpty(investId)) {
            investId = "";
        }
        investInfo.invest_id = investId;
        AggregatePageActivity.LAUNCHER.startFrom(context, investInfo, videoId, userId);
    }

    /**
     * duetId is stored as given, including null or empty, and the detail screen receives it
     * unchecked.
     */
    private void openDuetPage(Context context, String duetId) {
        AfDuetInfo duetInfo = new AfDuetInfo();
        duetInfo.duetVideoid = duetId;
        InvestDetailActivity.openDuetDetail(context, duetInfo);
    }

    /**
     * userInfo is always created, but userid is set only for a non-null userId. handleUrl passes
     * null here, so its music pages keep the AfUserInfo default.
     */
    private void openMusicPage(Context context, String musicId, String videoId, String userId) {
        AfMusicColletInfo musicInfo = new AfMusicColletInfo();
        musicInfo.music_id = musicId;
        musicInfo.userInfo = new AfUserInfo();
        if (null != userId) {
            musicInfo.userInfo.userid = userId;
        }
        AggregatePageActivity.LAUNCHER.startFrom(context, musicInfo, videoId, userId);
    }

    /**
     * The activity wins when both hosts are given. When neither is given, only a log line is
     * written and nothing opens. Both routes pass "RecordRouterActivity" and mark the source as
     * DEEP_LINK.
     */
    private void showRecorder(FragmentActivity fragmentActivity, Fragment fragment, AfUploadVideoInfo uploadInfo, String filePath) {
        if (null != fragmentActivity) {
            new PageRouter().openRecorder(fragmentActivity, "RecordRouterActivity", uploadInfo, filePath, ComeFrom.DEEP_LINK);
        } else if (null != fragment) {
            new PageRouter().openRecorder(fragment, "RecordRouterActivity", uploadInfo, filePath, ComeFrom.DEEP_LINK);
        } else {
            LogUtils.infoWithTag(TAG, "showRecorder error parameter");
        }
    }

    /**
     * userId may be null or empty here, for example from handleUrl when neither "userid" nor
     * "userId" is present.
     */
    private void openUserPage(Context context, String userId) {
        AfUserInfo userInfo = new AfUserInfo();
        userInfo.setUserid(userId);
        PersonActivity.start(context, userInfo);
    }

    /**
     * CLEAR_TOP|SINGLE_TOP are OR-ed onto existing flags, so an instance of the target already on
     * the stack is brought forward instead of a new one being stacked. A missing target activity
     * is reported through LogUtils instead of being thrown to the caller.
     */
    private void startActivitySafely(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.reportThrowable(e);
        }
    }

    /**
     * Copies action, type, extras and data from the parser's original intent, so MainTabActivity
     * receives the same deep link the router got. When the parser has no intent, only its URI (if
     * any) is attached.
     */
    private void openMainTabWithIntent(FragmentActivity fragmentActivity, DeepLinkParser deepLinkParser) {
        Intent intent = new Intent(fragmentActivity, MainTabActivity.class);
        Intent from = deepLinkParser.getIntent();
        if (from != null) {
            if (from.getAction() != null) {
                intent.setAction(from.getAction());
            }
            if (from.getType() != null) {
                intent.setType(from.getType());
            }
            intent.putExtras(from);
            Uri uri = from.getData();
            if (null != uri) {
                intent.setData(uri);
            }
        } else {
            Uri uri = deepLinkParser.getUri();
            if (null != uri) {
                intent.setData(uri);
            }
        }

        // NO_ANIMATION suppresses the transition, so the hop into MainTabActivity is not visible
        // as a separate screen change.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Tags the intent as coming from a deep link so MainTabActivity's come-from tracking can
        // attribute the visit.
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, ComeFrom.DEEP_LINK);

        startActivitySafely(fragmentActivity, intent);
    }

    /**
     * Carries only the URI. Unlike openMainTabWithIntent it calls startActivity directly, so an
     * ActivityNotFoundException reaches the caller.
     */
    private void openMainTabWithUri(FragmentActivity fragmentActivity, Uri uri) {
        Intent intent = new Intent(fragmentActivity, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (null != uri) {
            intent.setData(uri);
        }
        fragmentActivity.startActivity(intent);
    }

    /**
     * Forwards the parser's extras bundle after stamping its "type" and "source" into it. When the
     * parser or its bundle is null, MainTabActivity opens with no extras.
     */
    private void openMainTabWithBundle(FragmentActivity fragmentActivity, DeepLinkParser deepLinkParser) {
        Intent intent = new Intent(fragmentActivity, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle bundle = (deepLinkParser != null) ? deepLinkParser.getExtrasBundle() : null;
        if (bundle != null) {
            bundle.putString("type", deepLinkParser.getType());
            bundle.putString("source", deepLinkParser.getSource());
            intent.putExtras(bundle);
        }
        fragmentActivity.startActivity(intent);
    }

    /**
     * The positive button dismisses and, when online, opens downloadUrl in the store. The negative
     * button only dismisses.
     */
    private void showUpgradeDialog(final Activity activity, int msgId, final String downloadUrl) {
        new AlertDialog.Builder(activity)
                .setMessage(msgId)
                .setPositiveButton(R.string.settings_upgrade, (dialog, which) -> onUpgradeConfirm(activity, downloadUrl, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onUpgradeCancel(dialog, which))
                .show();
    }

    /**
     * The store URL is built from this app's package name with the "app" and "notify" arguments,
     * so the dialog always points at this app's listing.
     */
    private void showNotifyDialog(final Activity activity, int msgId) {
        final String downloadUrl = AndroidUtils.buildGooglePlayUrl(
                activity.getPackageName(), "app", "notify", null, null, null);

        showUpgradeDialog(activity, msgId, downloadUrl);
    }

    /**
     * Lazy initialisation without locking: the first caller creates the client and every later
     * caller reuses it.
     */
    private UseOkHttp getOkHttp() {
        if (okHttp == null) {
            okHttp = new UseOkHttp();
        }
        return okHttp;
    }

    /**
     * Success callback of getInvestDetial. A null result ends the flow silently. The invest id
     * becomes the upload tag, a group id is copied only for galas activities, and camera_from is
     * fixed to "invest". With a music_url the track is downloaded before the recorder opens;
     * without one the recorder opens at once with no file.
     */
    private void openRecorderForInvest(FragmentActivity fragmentActivity, AfInvestInfo investInfo) {
        if (null == investInfo) {
            return;
        }
        AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
        uploadVideoInfo.tag = investInfo.invest_id;
        uploadVideoInfo.activity_title = investInfo.invest_title;
        //The galas activity set the group_id
        if (investInfo.isGalasActivity())
            uploadVideoInfo.icon_group_id = investInfo.getIconGroupId();
        if (!TextUtils.isEmpty(investInfo.music_id)) {
            uploadVideoInfo.music_id = investInfo.music_id;
        }

        uploadVideoInfo.camera_from = "invest";

        if (!TextUtils.isEmpty(investInfo.music_url)) {
            uploadVideoInfo.music_url = investInfo.music_url;
            downloadMusicAndRecord(fragmentActivity, uploadVideoInfo.music_url, uploadVideoInfo);
        } else {
            showRecorder(fragmentActivity, null, uploadVideoInfo, null);
        }
    }

    /**
     * Unlike the invest path, a music route cannot open the recorder without audio. An empty
     * music_url shows music_no_exist and stops. Otherwise the track is downloaded first, and the
     * recorder opens from downloadMusicAndRecord.
     */
    private void openRecorderForMusic(FragmentActivity fragmentActivity, AfMusicColletInfo musicColletInfo) {
        if (null == musicColletInfo) {
            return;
        }
        AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
        uploadVideoInfo.music_id = musicColletInfo.music_id;
        uploadVideoInfo.music_title = musicColletInfo.title;

        if (!TextUtils.isEmpty(musicColletInfo.picture_url))
            uploadVideoInfo.music_cover_url = musicColletInfo.picture_url;
        if (!TextUtils.isEmpty(musicColletInfo.music_url)) {
            uploadVideoInfo.music_url = musicColletInfo.music_url;
            downloadMusicAndRecord(fragmentActivity, uploadVideoInfo.music_url, uploadVideoInfo);
        } else {
            ToastUtils2.getInstance().show(fragmentActivity, R.string.music_no_exist);
        }

    }

    /**
     * The dialog is dismissed before the network check, so it closes even when offline. In that
     * case only a short network-unavailable toast appears and the store is not opened.
     */
    private static void onUpgradeConfirm(Activity activity, String downloadUrl, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (NetworkUtils2.isNetworkAvailable(activity)) {
            VersionManager.INSTANCE.jumpToStore(activity, downloadUrl);
        } else {
            ToastUtils2.getInstance().showShort(activity, R.string.base_network_unavailable);
        }
    }

    private static void onUpgradeCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. setFlags replaces all flags with
     * NEW_TASK, which allows a non-activity context. startActivitySafely then adds
     * CLEAR_TOP|SINGLE_TOP on top.
     */
    private void openBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.infoWithTag(TAG, "url is empty");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    /**
     * The in-app web view receives the URL under the "bannerhtmlurl" extra. An empty URL is logged
     * and nothing opens.
     */
    private void openWebPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.infoWithTag(TAG, "url is empty");
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("bannerhtmlurl", url);
        startActivitySafely(context, intent);
    }

    /**
     * The video id goes under "resourecebvideoid", and the permanent notification is attached only
     * when present. The parser's extras bundle (or a new one) gets page_type 4. Because putExtras
     * runs after putExtra, a same-named key in that bundle replaces the id set above.
     */
    public void openPlayer(Context context, String videoId, PermanentNotification notification, DeepLinkParser deepLinkParser) {

        Intent intent = new Intent(context, NewPlayVideoListActivity.class);
        intent.putExtra("resourecebvideoid", videoId);

        if (null != notification) {
            intent.putExtra("permanent_data", notification);
        }

        Bundle bundle = (deepLinkParser == null) ? new Bundle() : deepLinkParser.getExtrasBundle();
        bundle.putInt("page_type", 4);

        intent.putExtras(bundle);
        startActivitySafely(context, intent);

    }

    /**
     * Without a parser the bundle holds only page_type 4 besides the video id and optional
     * notification.
     */
    public void openVideoPlayer(Context context, String videoId, PermanentNotification permanentNotification) {
        openPlayer(context, videoId, permanentNotification, null);
    }

    /**
     * Each constant accepts both its long name and a short alternate in JSON, so "user" and
     * "user_homepage" both yield USER_HOMEPAGE. NONE has no serialized name and lands in
     * routeByJson's default branch.
     */
    @Keep
    public enum RouterType {
        @SerializedName(value = "user_homepage", alternate = {"user"})
        USER_HOMEPAGE,
        @SerializedName(value = "activity_homepage", alternate = {"activity"})
        ACTIVITY_HOMEPAGE,
        @SerializedName(value = "music_homepage", alternate = {"music"})
        MUSIC_HOMEPAGE,
        @SerializedName(value = "duet_homepage", alternate = {"duet"})
        DUET_HOMEPAGE,
        @SerializedName(value = "video_player", alternate = {"player"})
        VIDEO_PLAYER,
        @SerializedName(value = "video_recorder", alternate = {"recorder"})
        VIDEO_RECORDER,
        NONE
    }

    /**
     * JSON shape read by routeByJson. Each id accepts several key spellings as listed. "source"
     * also feeds videoId, and "muiscid" is accepted for musicId as written.
     */
    @Keep
    class RouterProperty {
        @SerializedName(value = "userId", alternate = {"user_id", "userid"})
        private String userId = "";

        @SerializedName(value = "activityId", alternate = {"activity_id", "activityid"})
        private String activityId = "";

        @SerializedName(value = "videoId", alternate = {"video_id", "source"})
        private String videoId = "";

        @SerializedName(value = "musicId", alternate = {"music_id", "muiscid"})
        private String musicId = "";

        @SerializedName(value = "stickerId", alternate = {"sticker_id"})
        private String stickerId = "";

        @SerializedName(value = "duetId", alternate = {"duet_id"})
        private String duetId = "";

        private RouterType type = RouterType.NONE;

        public RouterType getType() {
            return type;
        }

        public String getActivityId() {
            return activityId;
        }

        public String getUserId() {
            return userId;
        }

        public String getVideoId() {
            return videoId;
        }

        String getDuetId() {
            return duetId;
        }

        String getMusicId() {
            return musicId;
        }

        String getStickerId() {
            return stickerId;
        }

    }

    /**
     * Each call posts one job to a single background thread, so jobs run one at a time in call
     * order. A zip already ending in "vs.zip" is sent first, without requestParam, and that job
     * stops there. Only when none is left is http_log.txt renamed to up_log.txt and zipped as
     * "<lannetro id>-<millis>vs.zip", for example "abc-12345vs.zip", or "-12345vs.zip" with no
     * cached user. It is then uploaded with requestParam. A zip is deleted only on success, so a
     * failed one is retried by the next call.
     */
    public void uploadLog(String requestParam) {
        if (null == handler) {
            handlerThread = new HandlerThread("uploadlog");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                File file = FileUtils2.getExternalFilesDirOrNull();
                if (null == file) {
                    return;
                }
                String fileName = "";
                String[] files = file.list();
                // Takes the first match in directory listing order; any other leftover zips wait
                // for later calls.
                for (String file1 : files) {
                    if (file1.endsWith("vs.zip")) {
                        fileName = new File(file, file1).getAbsolutePath();
                        break;
                    }
                }
                // a zip left over from an earlier attempt is uploaded first
                if (!TextUtils.isEmpty(fileName)) {
                    // The anonymous callback can only capture effectively final locals, and
                    // fileName is reassigned above, so its value is copied here.
                    final String pendingName = fileName;
                    getOkHttp().uploadLog(fileName, null, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String responseString) {
                            super.onSuccess(responseString);
                            File file = new File(pendingName);
                            file.delete();
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            super.onError(errCode, msg);
                        }
                    }, "file");
                    return;
                }
                try {
                    File httpFile = new File(file, "http_log.txt");
                    if (httpFile.exists()) {
                        // After the rename, http_log.txt no longer exists and the zip is built
                        // from up_log.txt, which is deleted as soon as the archive is written.
                        String upPath = file.getAbsolutePath() + File.separator + "up_log.txt";
                        String skitId = "";
                        if (CacheManager.getInstance().getUserInfo() != null)
                            skitId = CacheManager.getInstance().getUserInfo().getLannetroId();
                        String desName = file.getAbsolutePath() + File.separator + skitId + "-" + System.currentTimeMillis() + "vs.zip";
                        File upFile = new File(upPath);
                        httpFile.renameTo(upFile);
                        ZipUtils.zipFile(upPath, file.getAbsolutePath(), desName);
                        upFile.delete();
                        getOkHttp().uploadLog(desName, requestParam, new HttpUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String responseString) {
                                super.onSuccess(responseString);
                                LogUtils.info("uploadLog result:" + responseString);
                                File zipFile = new File(desName);
                                zipFile.delete();
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                LogUtils.info("uploadLog result:" + errCode + msg);
                                super.onError(errCode, msg);
                            }
                        }, "file");
                    }
                } catch (Exception e) {
                    // Any failure while renaming, zipping or starting the upload is only printed,
                    // and nothing is uploaded on this call.
                    e.printStackTrace();
                }
            }
        });
    }

    public void handleUrl(FragmentActivity fragmentActivity, final String uri, int type) {

        if (uri == null || fragmentActivity == null) {
            LogUtils.infoWithTag(TAG, "parameter is null");
            return;
        }
        Uri url = Uri.parse(uri);
        // "userid" takes precedence; "userId" is read only when the lowercase key is absent.
        String userId = url.getQueryParameter("userid");
        if (userId == null) {
            userId = url.getQueryParameter("userId");
        }
        String activityId = url.getQueryParameter("activityid");
        String musicId = url.getQueryParameter("musicid");
        String duetId = url.getQueryParameter("duetVideoId");
        String videoid = url.getQueryParameter("videoid");
        String jumpPoint = url.getLastPathSegment();

        // isDoubleType chooses between opening the player directly (with the URL wrapped in a
        // DeepLinkParser) and handing the whole URI to MainTabActivity.
        if ("player".equalsIgnoreCase(jumpPoint)) {
            if (HttpTimeOutConfig.getInstance().isDoubleType()) {
                PushIntentHandler.getInstance().setPendingId(10);
                openPlayer(fragmentActivity, videoid, null, new DeepLinkParser(url));
            } else {
                openMainTabWithUri(fragmentActivity, url);
            }
            return;
        }
        // Activity id beats music id, which beats sticker id. Activity and music routes fetch
        // details over the network first, while the sticker route opens the recorder directly.
        // With none of the three present, nothing happens.
        if ("recorder".equalsIgnoreCase(jumpPoint)) {
            String sticerid = url.getQueryParameter("stickerid");
            if (!TextUtils.isEmpty(activityId)) {
                PushIntentHandler.getInstance().setPendingId(4);
                openRecorderWithActivity(fragmentActivity, activityId);
            } else if (!TextUtils.isEmpty(musicId)) {
                PushIntentHandler.getInstance().setPendingId(4);
                openRecorderWithMusic(fragmentActivity, musicId);
            } else if (!TextUtils.isEmpty(sticerid)) {
                PushIntentHandler.getInstance().setPendingId(4);
                showRecorderWithSticker(fragmentActivity, sticerid);
            }
            return;
        }
        if ("user".equalsIgnoreCase(jumpPoint)) {
            PushIntentHandler.getInstance().setPendingId(16);
            openUserPage(fragmentActivity, userId);
            return;
        }
        if ("music".equalsIgnoreCase(jumpPoint)) {
            PushIntentHandler.getInstance().setPendingId(31);
            openMusicPage(fragmentActivity, musicId, videoid, null);
            return;
        }
        if ("activity".equalsIgnoreCase(jumpPoint)) {
            PushIntentHandler.getInstance().setPendingId(6);
            openInvestPage(fragmentActivity, activityId, videoid, null);
            return;
        }
        if ("duet".equalsIgnoreCase(jumpPoint)) {
            PushIntentHandler.getInstance().setPendingId(48);
            openDuetPage(fragmentActivity, duetId);
            return;
        }
        if ("web_page".equalsIgnoreCase(jumpPoint)) {
            PushIntentHandler.getInstance().setPendingId(1000);
            String htmlUrl = url.getQueryParameter("html_url");
            openWebPage(fragmentActivity, htmlUrl);
            return;
        }
        // Unlike web_page, the browser and upgrade_app routes set no pending id before leaving the
        // app.
        if ("browser".equalsIgnoreCase(jumpPoint)) {
            String htmlUrl = url.getQueryParameter("html_url");
            openBrowser(fragmentActivity, htmlUrl);
            return;
        }
        if ("upgrade_app".equalsIgnoreCase(jumpPoint)) {
            String htmlUrl = url.getQueryParameter("html_url");
            VersionManager.INSTANCE.jumpToStore(fragmentActivity, htmlUrl);
            return;
        }

        // Reached when the segment matched none of the names above. The order of these checks
        // decides which page wins when several ids are present.
        if (!TextUtils.isEmpty(activityId)) {
            PushIntentHandler.getInstance().setPendingId(6);
            openInvestPage(fragmentActivity, activityId, videoid, null);
            return;
        }
        if (!TextUtils.isEmpty(musicId)) {
            PushIntentHandler.getInstance().setPendingId(31);
            openMusicPage(fragmentActivity, musicId, videoid, null);
            return;
        }
        if (!TextUtils.isEmpty(duetId)) {
            PushIntentHandler.getInstance().setPendingId(48);
            openDuetPage(fragmentActivity, duetId);
            return;
        }

        if (!TextUtils.isEmpty(videoid)) {
            PushIntentHandler.getInstance().setPendingId(10);
            openVideoPlayer(fragmentActivity, videoid, null);
            return;
        }
    }

    /**
     * A type of 0 or more requires login. A logged-out user is sent to login and false is
     * returned. A logged-in user opens the notice screen for a result, with type and id, and gets
     * true. A negative type returns false and sends an empty report of 100012 unless the previous
     * page id is 999.
     */
    public boolean handleNoticePush(Activity activity, int type, int id, String msgId, boolean isFcmNotice, DeepLinkParser deepLinkParser) {
        if (type > -1) {
            if (!AppPreferences.getInstance().isLoggedIn()) {
                LoginLauncher.startLikeLoginIfOnline(activity, "notice_push");
                return false;
            } else {
                NoticeActivity.startNoticeActivityForResult(activity, type, id);
                return true;
            }
        } else {
            if (StatisticsManager.getPreviousPageId() != 999) {
                StatisticsManager.getInstance().onEmptyReport(100012, "2", "", "");
            }

            LogUtils.warnWithTag(TAG, "is not notice push type: " + type);
            return false;
        }
    }

    /**
     * Returns false only for a null activity, a missing type or an unknown type, which lets
     * dispatchMessage show its unsupported-version dialog. Every listed case returns true,
     * including "fcm", which does nothing, and the notice cases whose handleNoticePush result is
     * ignored.
     */
    public boolean handleMessageType(FragmentActivity fragmentActivity, DeepLinkParser deepLinkParser, int id) {
        if (null == fragmentActivity) {
            return false;
        }
        String pushType = deepLinkParser.getParam("type");
        if (TextUtils.isEmpty(pushType)) {
            LogUtils.warnWithTag(TAG, "can not find type from intent");
            return false;
        }

        String messageId = deepLinkParser.getParam("extra_message_id");
        String userId = deepLinkParser.getParam("userid");
        // The parser's source is the default target id for the video, duet, activity and music
        // cases below.
        String sourceId = deepLinkParser.getSource();
        switch (pushType) {
            case "web_view_msg":
            case "web_video_post": {
                PushIntentHandler.getInstance().setPendingId(10);
                // For both post types the source id is played as the video.
                openVideoPlayer(fragmentActivity, sourceId, null);
                break;
            }
            case "fcm": {
                break;
            }
            case "web_duet": {
                // A non-empty duet_video_id replaces the source id as the duet to open.
                String id_ = deepLinkParser.getParam("duet_video_id");
                if (!TextUtils.isEmpty(id_))
                    sourceId = id_;
                PushIntentHandler.getInstance().setPendingId(48);
                openDuetPage(fragmentActivity, sourceId);
                break;
            }
            case "web_activity": {
                PushIntentHandler.getInstance().setPendingId(6);
                // Here the source id is passed as the video id of the invest page, and userId is
                // forwarded as well.
                String investId = deepLinkParser.getParam("activityid");
                openInvestPage(fragmentActivity, investId, sourceId, userId);
                break;
            }
            case "web_music": {
                PushIntentHandler.getInstance().setPendingId(31);
                // The "muiscid" key is checked first, and "musicid" is used only when that is
                // empty.
                String musicId = deepLinkParser.getParam("muiscid");
                if (TextUtils.isEmpty(musicId))
                    musicId = deepLinkParser.getParam("musicid");
                openMusicPage(fragmentActivity, musicId, sourceId, userId);
                break;
            }
            case "web_like_msg": {
                PushIntentHandler.getInstance().setPendingId(22);
                // Each notice message maps to a fixed notice type for handleNoticePush: like 1,
                // comment 2, follow 3, comment like 7, duet 8.
                handleNoticePush(fragmentActivity, 1, id, messageId, false, deepLinkParser);
                break;
            }
            case "web_follow_msg": {
                PushIntentHandler.getInstance().setPendingId(24);
                handleNoticePush(fragmentActivity, 3, id, messageId, false, deepLinkParser);
                break;
            }
            case "web_comment_msg": {
                PushIntentHandler.getInstance().setPendingId(23);
                handleNoticePush(fragmentActivity, 2, id, messageId, false, deepLinkParser);
                break;
            }
            case "web_comment_like_msg": {
                PushIntentHandler.getInstance().setPendingId(22);
                handleNoticePush(fragmentActivity, 7, id, messageId, false, deepLinkParser);
                break;
            }
            case "web_duet_msg": {
                PushIntentHandler.getInstance().setPendingId(50);
                handleNoticePush(fragmentActivity, 8, id, messageId, false, deepLinkParser);
                break;
            }
            case "web_shoot": {
                PushIntentHandler.getInstance().setPendingId(77);
                // The sticker id comes from the "chartletid" parameter; an empty value still opens
                // the recorder without a sticker.
                String stickerid = deepLinkParser.getParam("chartletid");
                showRecorderWithSticker(fragmentActivity, stickerid);
                break;
            }
            case "web_html": {
                PushIntentHandler.getInstance().setPendingId(1000);
                String htmlUrl = deepLinkParser.getParam("html_url");
                openWebPage(fragmentActivity, htmlUrl);
                break;
            }
            case "web_page": {
                // handleNavigation gets the first chance at a web-page link and returns true when
                // it took it. Otherwise the full original intent is replayed into MainTabActivity.
                if (deepLinkParser.isWebPage()) {
                    if (deepLinkParser.handleNavigation(null, fragmentActivity,
                            VshowApplication.getInstance().getApplicationContext())) {
                        return true;
                    }
                    openMainTabWithIntent(fragmentActivity, deepLinkParser);
                    break;
                }
                // without a link it opens the sticker recorder like web_corner
            }
            case "web_corner": {
                PushIntentHandler.getInstance().setPendingId(4);
                String stickerid = deepLinkParser.getParam("chartletid");
                showRecorderWithSticker(fragmentActivity, stickerid);
                break;
            }
            case "web_app_download": {
                String htmlUrl = deepLinkParser.getParam("html_url");
                // The store is opened with html_url as given, and no pending id is set for this
                // route.
                VersionManager.INSTANCE.jumpToStore(fragmentActivity, htmlUrl);
                break;
            }
            case "web_other_app":
            case "web_browser": {
                String htmlUrl = deepLinkParser.getParam("html_url");
                openBrowser(fragmentActivity, htmlUrl);
                break;
            }

            case "web": {
                // A user id wins over the source. Both empty does nothing, yet the method still
                // returns true.
                if (!TextUtils.isEmpty(userId)) {
                    PushIntentHandler.getInstance().setPendingId(16);
                    openUserPage(fragmentActivity, userId);
                } else if (!TextUtils.isEmpty(sourceId)) {
                    // With a source, isDoubleType opens the player directly. Otherwise
                    // MainTabActivity gets the URI when the parser has one, or the extras bundle
                    // when it does not.
                    if (HttpTimeOutConfig.getInstance().isDoubleType()) {
                        PushIntentHandler.getInstance().setPendingId(10);
                        openPlayer(fragmentActivity, sourceId, deepLinkParser.getPermanentNotification(), deepLinkParser);
                    } else if (deepLinkParser.getUri() != null) {
                        openMainTabWithUri(fragmentActivity, deepLinkParser.getUri());
                    } else {
                        openMainTabWithBundle(fragmentActivity, deepLinkParser);
                    }
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    //dispatch event
    public void dispatchMessage(FragmentActivity fragmentActivity, DeepLinkParser deepLinkParser,
                                int id, String channel, boolean isFcmNotice) {
        // Empty or "web_text" types return before anything else, so neither removeTypeExtra nor
        // the notification sync runs for them. FCM notices skip routing entirely. A routing
        // failure shows the unsupported-version dialog, unless the user is detected as a monkey
        // tester or there is no activity.
        String pushType = deepLinkParser.getType();
        if (TextUtils.isEmpty(pushType)) {
            LogUtils.warnWithTag(TAG, "can not find type from intent");
            return;
        } else if (TextUtils.equals(pushType, "web_text")) {
            LogUtils.warnWithTag(TAG, "type=web_text not to jump");
            return;
        }
        if (!isFcmNotice && !handleMessageType(fragmentActivity, deepLinkParser, id)) {
            if (!MonkeyDetector.isUserMonkey()) {
                if (null != fragmentActivity) {
                    showNotifyDialog(fragmentActivity, R.string.settings_version_not_support);
                }
            }
        }
        // Runs after routing, whether or not it succeeded, so the type extra is cleared for every
        // non-empty, non-"web_text" message.
        deepLinkParser.removeTypeExtra();

        // A notification id other than -1 triggers a permanent-notification request, passing
        // whether this notification was permanent.
        if (deepLinkParser.getNotificationId() != -1) {
            boolean isObtainP = deepLinkParser.isPermanentNotification();
            Logger2.instance.info(TAG, "getPermanentNotification isPermanent= " + isObtainP
                    + " threadId= " + Thread.currentThread().getId());
            SyncManager.getInstance().requestPermanentNotification(isObtainP);
        }
    }

    public void dispatchMessageDefault(FragmentActivity fragmentActivity, DeepLinkParser deepLinkParser,
                                       int id, String channel) {
        // The same dispatch with isFcmNotice false, so handleMessageType always runs.
        dispatchMessage(fragmentActivity, deepLinkParser, id, channel, false);
    }

    /**
     * A null parse result or a null type is logged and ignored, and NONE reaches the default
     * warning. For example, {"type":"music","music_id":"5","source":"9"} opens the music page for
     * 5 with video 9. Unlike handleUrl, no pending id is set on any route.
     */
    public void routeByJson(FragmentActivity fragmentActivity, String routerJson) {
        RouterProperty routerProperty = JsonUtils.fromJson(routerJson, RouterProperty.class);
        if (routerProperty == null || routerProperty.getType() == null) {
            LogUtils.infoWithTag(TAG, "not invalid json");
            return;
        }

        switch (routerProperty.getType()) {
            case USER_HOMEPAGE: {
                openUserPage(fragmentActivity, routerProperty.getUserId());
                break;
            }
            case ACTIVITY_HOMEPAGE: {
                openInvestPage(fragmentActivity, routerProperty.getActivityId(),
                        routerProperty.getVideoId(), routerProperty.getUserId());
                break;
            }
            case MUSIC_HOMEPAGE: {
                openMusicPage(fragmentActivity, routerProperty.getMusicId(),
                        routerProperty.getVideoId(), routerProperty.getUserId());
                break;
            }
            case DUET_HOMEPAGE: {
                openDuetPage(fragmentActivity, routerProperty.getDuetId());
                break;
            }
            case VIDEO_PLAYER: {
                openVideoPlayer(fragmentActivity, routerProperty.getVideoId(), null);
                break;
            }
            case VIDEO_RECORDER: {
                // Same priority as handleUrl's recorder route: activity, then music, then sticker.
                // With none set, nothing opens.
                if (!TextUtils.isEmpty(routerProperty.getActivityId())) {
                    openRecorderWithActivity(fragmentActivity, routerProperty.getActivityId());
                } else if (!TextUtils.isEmpty(routerProperty.getMusicId())) {
                    openRecorderWithMusic(fragmentActivity, routerProperty.getMusicId());
                } else if (!TextUtils.isEmpty(routerProperty.getStickerId())) {
                    showRecorderWithSticker(fragmentActivity, routerProperty.getStickerId());
                }
                break;
            }
            default: {
                LogUtils.warnWithTag(TAG, "illegal router type");
                break;
            }
        }
    }

    public boolean onPermissionResult(FragmentActivity fragmentActivity, int requestCode, String[] permissions,
                                      int[] grantResults, ComeFrom comeFrom) {
        // Only request 1001 is claimed, and only while waitingPermission is set; any other code
        // returns false. Once claimed, true is returned even when the permission was denied. In
        // that case a toast tied to the activity lifecycle replaces the recorder.
        boolean handled = false;
        switch (requestCode) {
            case 1001:
                if (!waitingPermission) break;
                handled = true;
                if (PermissionUtils2.verifyPermissions(grantResults)) {
                    new PageRouter().openRecorder(fragmentActivity, startTab, uploadInfo, filePath, comeFrom);
                } else {
                    ToastUtils2.getInstance().showWithLifecycle(fragmentActivity.getLifecycle(), fragmentActivity, R.string.create_file_error);
                }
                break;

            default:
                break;
        }
        return handled;
    }

    /**
     * The sticker id travels in showRecorder's filePath slot, with no upload info.
     */
    private void showRecorderWithSticker(FragmentActivity fragmentActivity, String stickerId) {
        showRecorder(fragmentActivity, null, null, stickerId);
    }

    /**
     * Asynchronous: the recorder opens from the success callback. onInvestError has an empty body,
     * so a failed fetch ends the flow with no message to the user.
     */
    private void openRecorderWithActivity(final FragmentActivity fragmentActivity, String activityId) {
        getOkHttp().getInvestDetial(activityId, result -> openRecorderForInvest(fragmentActivity, result), (errCode, msg) -> onInvestError(errCode, msg));
    }


    private static void onInvestError(int errCode, String msg) {

    }

    /**
     * Mirrors openRecorderWithActivity for music. Errors go to the empty onMusicError, so nothing
     * opens on failure.
     */
    private void openRecorderWithMusic(final FragmentActivity fragmentActivity, String musicId) {
        getOkHttp().getMusicCollectDetial(musicId, result -> openRecorderForMusic(fragmentActivity, result), (errCode, msg) -> onMusicError(errCode, msg));
    }

    private static void onMusicError(int errCode, String msg) {
    }

    /**
     * Only onComplete acts. Start, progress and error callbacks are empty, so a failed download
     * never opens the recorder. On completion the url-to-local-path map in the "music_download"
     * preference gains or replaces this url's entry. For example, {"u1":"/a.mp3"} plus u2 saved at
     * /b.mp3 becomes {"u1":"/a.mp3","u2":"/b.mp3"}.
     */
    private void downloadMusicAndRecord(final FragmentActivity fragmentActivity, final String url, final AfUploadVideoInfo uploadInfo) {
        FileDownloadManager.getInstance().download(url, new DownloadListener() {
            @Override
            public void onTaskStart(AsyncTask task) {

            }

            @Override
            public void onProgress(long max, long value, long userData) {

            }

            @Override
            public void onComplete(File path) {
                String download = AppPreferences.getInstance().getString("music_download", "");
                Map<String, String> musicDownload = JsonUtils.fromJsonToMap(download, String.class, String.class);
                // A missing or unparsable preference yields null, so a fresh map is started
                // instead.
                if (null == musicDownload) {
                    musicDownload = new HashMap<>();
                }
                musicDownload.put(url, path.getAbsolutePath());
                String musicDownloadJson = JsonUtils.toJson(musicDownload);
                AppPreferences.getInstance().putString("music_download", musicDownloadJson);
                uploadInfo.music_url = url;
                // The media duration of the downloaded file is cast to int before it is stored on
                // the upload info.
                uploadInfo.m_music_time = (int) CommonUtils.getMediaDuration(fragmentActivity, path.getAbsolutePath());
                showRecorder(fragmentActivity, null, uploadInfo, null);
            }

            @Override
            public void onErrorCode(int i) {
            }
        });

    }
}
