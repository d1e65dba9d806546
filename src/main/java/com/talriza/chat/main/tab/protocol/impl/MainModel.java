/*
 * Applies the server's common configuration to many app-wide managers and preferences, and keeps
 * it refreshed on a repeating timer. parseCommonConfigBody reads each config section, saves the
 * raw body and restarts the timer, whose task refetches the config through CommonConfigManager.
 * The same parse can start a delayed log upload, where the log folder is zipped, uploaded and the
 * stored config's log_switch turned off on success. A nested adapter turns raw HTTP results, keyed
 * by an integer request type, into parsed objects for an AfVideoListCallback or into stored state.
 * The uploading flag, the timer task and the shared preferences are the state that these paths
 * share.
 */
package com.talriza.chat.main.tab.protocol.impl;

import ai.LogInitializer;
import logging.Logger;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tn.incentives.IncentivesManager;
import com.tn.module.push.cornerbadge.StationMessageManager;
import com.tn.module.video.api.IPopularProvider;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.score.internal.ScoreManager;
import com.talriza.chat.camera.recorder.effect.EffectLicenseManager;
import com.talriza.chat.camera.repository.PublishRepository;
import com.talriza.chat.config.CommonConfigManager;
import com.talriza.chat.config.PollTimeConfigManager;
import com.talriza.chat.data.LotteryManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.discover.tab.TabHomeManager;
import com.talriza.chat.friend.contact.provider.FriendContactProvider;
import com.talriza.chat.location.LocationManager;
import com.talriza.chat.main.tab.notification.NoticePermanentControl;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.dns.bean.DomainBean;
import com.talriza.chat.net.dns.internal.IpPool;
import com.talriza.chat.net.netTest.CloudManager;
import com.talriza.chat.net.response.BaseResponse;
import com.talriza.chat.net.response.LotteryEntryResponse;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.service.TimeSynchronizeService;
import com.talriza.chat.source.ProcessSourceManager;
import com.talriza.chat.ui.activity.home.bean.AfCodecModelInfo;
import com.talriza.chat.ui.activity.home.bean.AfMobileInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.NotificationPrefs;
import com.talriza.chat.utils.PushProcessCache;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import de.greenrobot.event.EventBus;

import networking.ResultListener;
import json.JsonUtils;

import app.data.model.EmptyCatalog;
import app.hosts.HostUrls;
import app.norvolin.ShareConfig;
import app.storage2.HandlerThreadManager;
import app.videolist.AfVideoListCallback;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import preventloss.PreventLossManager;
import keepalive.KeepAliveConfig;
import app.privacy.PermitManager;
import android.util.Pair;

public class MainModel {
    /**
     * Created in the constructor and used for the log upload, the referrer report, the share URL
     * request and the mobile info post.
     */
    private com.talriza.chat.net.UseOkHttp httpClient;
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms; fits in an int before widening to long. Used whenever no
     * positive poll interval is configured.
     */
    public static long DEFAULT_TIMER_INTERVAL = 4 * 60 * 60 * 1000;//4个小时
    /**
     * A single Timer per MainModel, so every scheduled config refetch runs on that Timer's one
     * background thread.
     */
    private Timer timer = new Timer();
    /**
     * The only pending refetch task, kept so cancelTimer can stop it before a new one is
     * scheduled.
     */
    private TimerTask timerTask;
    /**
     * Guards against a second zip-and-upload while one is running; every exit path of the upload
     * clears it again.
     */
    private boolean uploading;

    /**
     * httpClient is always null when the constructor runs, so each MainModel gets its own client.
     */
    public MainModel() {
        if (httpClient == null) {
            httpClient = new com.talriza.chat.net.UseOkHttp();
        }
    }

    /**
     * Called only after a zip was written; each early return clears uploading so a later config
     * parse can try again.
     */
    private void uploadLog(String zipPath) {
        if (TextUtils.isEmpty(zipPath)) {
            uploading = false;
            return;
        }
        // Without a network the zip is deleted at once instead of being kept for a retry.
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            uploading = false;
            deleteZipFiles(zipPath);
            return;
        }
        String url = "trace";
        // Both outcomes route back into this class, where they clear uploading and delete the zip.
        HttpUtils.HttpCallback httpCallback = new HttpUtils.BaseResponseCallback(response -> onUploadSuccess(zipPath, response), (code, msg) -> onUploadFailure(zipPath, code, msg));
        httpClient.uploadLog(zipPath, null, httpCallback, url);
    }

    /**
     * Runs 40 seconds after each config parse that carries a primitive log_switch; the delayed
     * work is moved to the IO scheduler because it zips and deletes files.
     */
    private void scheduleLogUpload(final boolean enabled) {
        Logger.Companion.d("MainModel", "logSwitch= " + enabled);
        Observable.timer(40, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        String logs = LogInitializer.INSTANCE.getLogDir(VshowApplication.getInstance());
                        File file = new File(logs);
                        if (!file.exists()) {
                            return;
                        }

                        // When enabled but an upload is already running, the else branch runs, so
                        // only week-old logs are pruned and no second zip is made.
                        if (enabled && !uploading) {
                            uploading = true;

                            String deviceid = VshowApplication.osInfo.getDeviceid();
                            File parentFile = file.getParentFile();
                            // The zip sits beside the log folder, not inside it, named
                            // <deviceId>_<currentMillis>.zip, so it is not zipped into a later
                            // archive.
                            String logZipPath = parentFile + File.separator + deviceid + "_" + System.currentTimeMillis() + ".zip";
                            try {
                                ZipUtils.zip(logs, logZipPath);
                                // Zipping must finish before the upload starts, since uploadLog
                                // reads the file at this path.
                                uploadLog(logZipPath);
                            } catch (Exception e) {
                                Logger.Companion.d("MainModel", "日志压缩失败");
                                e.printStackTrace();
                                // A failed zip leaves no upload running, so the flag is cleared
                                // and any partial zip removed.
                                uploading = false;
                                deleteZipFiles(logZipPath);
                            }
                        } else {
                            // With logging disabled the folder is only pruned by age, nothing is
                            // uploaded.
                            deleteOldLogs(logs);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.Companion.d("MainModel", "error msg= " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Rewrites the stored config body with log_switch set to false, leaving every other field as
     * stored.
     */
    private void disableLogSwitch() {
        String body = getCommonConfigBody();
        JsonObject jsonObject = JsonUtils.parseObject(body);
        jsonObject.addProperty("log_switch", false);
        String newBody = jsonObject.toString();
        saveCommonConfigBody(newBody);
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, which is why startTimer always builds a new
     * task after this.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Deletes entries directly in the log folder whose last change is older than one week; newer
     * ones stay.
     */
    private void deleteOldLogs(String directory) {
        if (directory == null) {
            return;
        }
        File logs = new File(directory);
        if (!logs.exists()) {
            return;
        }
        final File[] files = logs.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        //1 week
        long expiration = 7 * 24 * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        for (File file : files) {
            String name = file.getName();
            // Example: a file changed eight days ago gives now - lastModified of about
            // 691,200,000, which exceeds the limit and is deleted.
            if (now - file.lastModified() > expiration) {
                if (file.delete()) {
                    Logger.Companion.d("MainModel", "删除日志" + name);
                }
            }
        }
    }

    /**
     * Removes the given zip and then every .zip in the same folder, so leftovers from earlier
     * failed uploads go too.
     */
    private void deleteZipFiles(String zipPath) {
        if (zipPath == null) {
            return;
        }
        File zipFile = new File(zipPath);
        // Returns early when the named zip is absent, so sibling zips are only swept when the
        // named one still exists.
        if (!zipFile.exists()) {
            return;
        }
        if (zipFile.delete()) {
            Logger.Companion.d("MainModel", zipPath + " delete success");
        }
        File zipParent = zipFile.getParentFile();
        File[] files = new File(zipParent.getAbsolutePath()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".zip")) {
                file.delete();
            }
        }
    }

    /**
     * Returns null when the key is missing or holds anything but an object, such as an array, a
     * primitive or JSON null, because instanceof fails on those and on null.
     */
    private JsonObject getJsonObject(JsonObject jsonObject, String key) {
        JsonElement ele = null;
        if (jsonObject.has(key)) {
            ele = jsonObject.get(key);
        }
        return ele instanceof JsonObject ? (JsonObject) ele : null;
    }

    /**
     * On success the stored log_switch is turned off so the stored body no longer asks for an
     * upload, then the zip is removed.
     */
    private void onUploadSuccess(String zipPath, BaseResponse response) {
        Logger.Companion.d("MainModel", zipPath + "upload success");
        uploading = false;
        //上传成功 ,把开关关闭
        disableLogSwitch();
        //上传成功 ,删除文件
        deleteZipFiles(zipPath);
    }

    /**
     * A failure keeps the log switch unchanged, so the next config parse that still sends
     * log_switch true zips and uploads again.
     */
    private void onUploadFailure(String zipPath, int code, String msg) {
        Logger.Companion.d("MainModel", zipPath + "upload failed code= " + code + " msg= " + msg);
        uploading = false;
        //上传失败删除文件
        deleteZipFiles(zipPath);
    }

    /**
     * A null object, from a missing or non-object permanentConfig, leaves every notice setting
     * unchanged.
     */
    private void applyPermanentConfig(JsonObject object) {
        if (object == null) return;

        // Missing viewCount or sceneSwitch fall back to 0 and are still applied, so their earlier
        // values are overwritten.
        int viewCount = object.has("viewCount")? object.get("viewCount").getAsInt() : 0;
        int sceneSwitch = object.has("sceneSwitch") ? object.get("sceneSwitch").getAsInt() : 0;
        NoticePermanentControl.getInstance().configSceneConfig(sceneSwitch);
        NoticePermanentControl.getInstance().configPermanent(viewCount);

        // shieldTime is stored only when present; otherwise the previous interval stays.
        if (object.has("shieldTime")) {
            AppPreferences.getInstance().setPermanentShowInterval(object.get("shieldTime").getAsInt());
        }

        if (object.has("popularDisplayInterval")) {
            int popularDisplayInterval = object.get("popularDisplayInterval").getAsInt();

            // Counters reset only on a real change. Example: stored interval 60 and server sends
            // 120, so 120 is saved and the shown count and last show time go to 0; sending 60
            // again keeps both counters.
            if (NotificationPrefs.INSTANCE.getPopularDisplayInterval() != popularDisplayInterval) {
                NotificationPrefs.INSTANCE.setPopularDisplayInterval(popularDisplayInterval);
                //重置
                NotificationPrefs.INSTANCE.setPopularDisplayTimes(0);
                NotificationPrefs.INSTANCE.setPopularPermanentNoticeShowTime(0);
            }
        }

        // Count and interval changes reset the same popular counters, so changing either one
        // restarts that limit from zero.
        if (object.has("popularDisplayCount")) {
            int popularDisplayCount = object.get("popularDisplayCount").getAsInt();

            if (NotificationPrefs.INSTANCE.getPopularDisplayCount() != popularDisplayCount) {
                NotificationPrefs.INSTANCE.setPopularDisplayCount(popularDisplayCount);
                //重置
                NotificationPrefs.INSTANCE.setPopularDisplayTimes(0);
                NotificationPrefs.INSTANCE.setPopularPermanentNoticeShowTime(0);
            }
        }

        // The message limits follow the same rule as the popular ones but reset only the message
        // counters.
        if (object.has("messageDisplayCount")) {
            int messageDisplayCount = object.get("messageDisplayCount").getAsInt();

            if (NotificationPrefs.INSTANCE.getMessageDisplayCount() != messageDisplayCount) {
                NotificationPrefs.INSTANCE.setMessageDisplayCount(messageDisplayCount);
                //重置
                NotificationPrefs.INSTANCE.setMessageDisplayTimes(0);
                NotificationPrefs.INSTANCE.setMessagePermanentNoticeShowTime(0);
            }
        }

        if (object.has("messageDisplayInterval")) {
            int messageDisplayInterval = object.get("messageDisplayInterval").getAsInt();

            if (NotificationPrefs.INSTANCE.getMessageDisplayInterval() != messageDisplayInterval) {
                NotificationPrefs.INSTANCE.setMessageDisplayInterval(messageDisplayInterval);
                //重置
                NotificationPrefs.INSTANCE.setMessageDisplayTimes(0);
                NotificationPrefs.INSTANCE.setMessagePermanentNoticeShowTime(0);
            }
        }
    }

    /**
     * Interval order: a positive common interval from the parsed poll config, else a positive
     * stored interval, else the 4 hour default.
     */
    private void startTimer() {
        long timeDelay = DEFAULT_TIMER_INTERVAL;
        PollTimeConfigManager pollTimeConfigManager = PollTimeConfigManager.Companion.getGetInstance();
        if (pollTimeConfigManager.getPollTimeConfig() != null) {
            long times = pollTimeConfigManager.getPollTimeConfig().getCommonConfig();
            // Example: a poll config with common interval 0 gives times 0, which falls back to
            // 14,400,000 ms.
            if (times <= 0) {
                times = DEFAULT_TIMER_INTERVAL;
            }
            timeDelay = times;
        } else {
            timeDelay = AppPreferences.getInstance().getCommonConfigInterval();
            if (timeDelay <= 0) {
                timeDelay = DEFAULT_TIMER_INTERVAL;
            }
        }
        Logger.Companion.i("MainModel", "startTimer interval:" + timeDelay);
        // Cancelling first keeps only one repeating refetch alive, even when config is parsed many
        // times.
        cancelTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Without a network this run is skipped; the next period still fires.
                if (AndroidUtils.isNetworkAvailable()) {
                    Logger.Companion.d("MainModel", "startTimerTask");
                    CommonConfigManager.INSTANCE.fetchCommonConfig();
                }
            }
        };
        // The first refetch comes one full interval after scheduling, not immediately, and then
        // repeats at the same period.
        timer.schedule(timerTask, timeDelay, timeDelay);
    }

    /**
     * Runs only on the first launch; ddlType 1 fetches at once, any other value or a missing field
     * waits 3000 ms.
     */
    private void fetchDeferredAppLink(JsonObject jsonObject) {
        if (!AppPreferences.getInstance().isFirstUse()) {
            LogUtils.warnWithTag("MainModel", "fetchDeferredAppLinkData skip, not the first launch");
            return;
        }

        int ddlType = 0;     //0:无特殊处理 1:立即拉取
        JsonElement jsonElement = jsonObject.get("ddlType");
        if (jsonElement != null) {
            ddlType = jsonElement.getAsInt();
        }
        long delay = (ddlType == 1) ? 0 : 3000;
        // Posts to a named handler thread that the runnable releases when it is done.
        HandlerThreadManager.getInstance().obtainThread("DDL_Loop")
                .postDelayed(new FetchFacebookDDLRunnable(), delay);
    }

    /**
     * The release runs after the try block, so the thread is freed even when the fetch throws.
     */
    private static class FetchFacebookDDLRunnable implements Runnable {
        public FetchFacebookDDLRunnable() {
        }

        public void run() {
            try {
                SyncManager.getInstance().fetchDeferredAppLink(VshowApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HandlerThreadManager.getInstance().releaseThread("DDL_Loop");
        }
    }

    /**
     * Maps a request type code to the handling for its response, storing results in app state or
     * forwarding them to the wrapped callback.
     */
    private static class ApiCallbackAdapter implements ResultListener {

        private AfVideoListCallback callback;

        public ApiCallbackAdapter(AfVideoListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void AfOnResult(int type, int requestId, String message, Object data, Object param) {
            // Dispatches on the request type code. Only requestId 0 is treated as success, and
            // parse failures are mostly swallowed without calling the callback.
            switch (type) {
                case 21: {
                    if (requestId == 0) {
                        try {
                            JSONObject obj = new JSONObject((String) data);
                            JSONObject info = obj.getJSONObject("data");
                            // optString returns an empty string for a missing field, so absent
                            // addresses become empty rather than null.
                            ShareConfig.shareServerAddr = info.optString("share_server_addr");
                            ShareConfig.shareResourceAddr = info.optString("share_resource_addr");
                            ShareConfig.aboutUsAddr = info.optString("about_us_addr");
                            // The stored activity address always ends with a question mark, and is
                            // just the question mark when the field is absent.
                            ShareConfig.shareActivityServerAddr = info.optString("share_activity_server_addr") + "?";
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
                case 100: {
                    if (requestId == 0) {
                        try {
                            List<AfVideoInfo> videos = new ArrayList<>();
                            JsonObject responseData = JsonUtils.parseObject((String) data);
                            JsonArray dataArray = responseData.getAsJsonArray("data");
                            // A failure on any element drops the whole list, and the callback gets
                            // an error. The same element is parsed as both video and user, so user
                            // fields come from the same flat object.
                            for (JsonElement e : dataArray) {
                                AfVideoInfo info = JsonUtils.fromJson(e, AfVideoInfo.class);
                                AfUserInfo afUserInfo = JsonUtils.fromJson(e, AfUserInfo.class);
                                info.setUser(afUserInfo);
                                info.presetType = 1;
                                info.iSsee = false;
                                videos.add(info);
                            }
                            // The callback gets the list only after every element parsed, so it
                            // never sees a partial list.
                            callback.onVideosLoaded(videos);
                        } catch (Exception e) {
                            callback.onError(requestId, e.getMessage());
                        }
                    } else {
                        callback.onError(requestId, message);
                    }
                }

                break;
                case 29: {
                    if (requestId == 0) {
                        try {
                            List<AfCodecModelInfo> models = new ArrayList<>();
                            JsonObject responseData = JsonUtils.parseObject((String) data);
                            JsonArray dataArray = responseData.getAsJsonArray("data");
                            for (JsonElement e : dataArray) {
                                AfCodecModelInfo info = AfCodecModelInfo.parseFromJson(e.toString());
                                models.add(info);
                            }
                            // Codec models are handed over as a new list of Object, through the
                            // generic object method rather than the video one.
                            callback.onObjectsLoaded(new ArrayList<Object>(models));
                        } catch (Exception ignored) {
                        }
                    } else {
                        callback.onError(requestId, message);
                    }
                    break;
                }

                case 53: {
                    if (requestId == 0) {
                        try {
                            JSONObject obj = new JSONObject((String) data);
                            JSONObject info = obj.getJSONObject("data");
                            long timestamp = info.getLong("timestamp");
                            long curTimestamp = System.currentTimeMillis();
                            // Server minus local time. Example: server 1,000,500 and local
                            // 1,000,000 give +500, meaning the local clock is 500 ms behind.
                            long deltaTimestamp = timestamp - curTimestamp;
                            // The same offset is written to preferences and to
                            // ProcessSourceManager so both readers agree.
                            AppPreferences.getInstance().setAdjustTimeDiff(deltaTimestamp);
                            ProcessSourceManager.INSTANCE.setAdjustTimeDiff(deltaTimestamp);
                        } catch (Exception ignored) {
                        }
                    } else {
                        callback.onError(requestId, message);
                    }
                    break;
                }

                case 36: {
                    if (requestId == 0) {
                        // A null parse result counts as failure and goes to onError with the
                        // original message.
                        LotteryEntryResponse lotteryEntryResponse = LotteryEntryResponse.fromJson((String) data);
                        boolean isOk = lotteryEntryResponse != null;
                        if (isOk) {
                            LotteryManager.getInstance().setLotteryEntryInfo(lotteryEntryResponse.getData());
                            // The event is posted only after the lottery data is stored, so
                            // listeners read the new entry.
                            EventBus.getDefault().post(new EmptyCatalog());
                        } else {
                            callback.onError(requestId, message);
                        }
                    } else {
                        callback.onError(requestId, message);
                    }
                    break;
                }

                // Results of this type are accepted and ignored.
                case 61: {

                    break;
                }
            }
        }
    }

    /**
     * A new service is built for each call.
     */
    public void syncTime() {
        TimeSynchronizeService timeSynchronizeService = new TimeSynchronizeService();
        timeSynchronizeService.syncTime();
    }

    /**
     * The result reaches the callback only through the adapter's video list case.
     */
    public void fetchPopularVideoCache(AfVideoListCallback callback) {
        ApiCallbackAdapter adapter = new ApiCallbackAdapter(callback);
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/popular/full/video/cache/list";
        // Request type 100 routes to case 100 of the adapter. Errors pass the HTTP code as
        // requestId, and that case reports any nonzero value to the callback's error method.
        HttpUtils.getInstance().get(url, 100, new HttpUtils.HttpCallback() {
            @Override
            public void onError(int code, String err) {
                adapter.AfOnResult(100, code, err, null, null);
            }

            @Override
            public void onSuccess(String result) {
                // Success passes the raw body as data with an empty message.
                adapter.AfOnResult(100, 0, "", result, null);
            }
        });
    }

    /**
     * Returns an empty string when no body was ever saved.
     */
    public String getCommonConfigBody() {
        return AppPreferences.getInstance().getPrefs("common_config").getString("common_config_body", "");
    }

    /**
     * Returns the reminder type and value from the data array, or (0, 0) when no enabled type 2
     * entry exists. The body is saved and the timer restarted on every path, even when parsing
     * throws.
     */
    public Pair<Integer, Integer> parseCommonConfigBody(String body) {
        int remindType = 0;
        int value = 0;
        try {
            JsonObject object = JsonUtils.parseObject(body);
            Logger.Companion.i("NoticePermanentControlTAG", "getCommonConfig:" + body);
            JsonArray posArray = object.getAsJsonArray("data");
            // Each entry needs int type and status fields; getInt throws on a missing one, which
            // ends parsing at the outer catch and skips every later section.
            for (JsonElement jsonElement : posArray) {
                JSONObject obj = new JSONObject(jsonElement.toString());
                int type = obj.getInt("type");
                int status = obj.getInt("status");
                if (type == 1) {
                    // Type 1 stores its status as sent, whatever value it holds.
                    AppPreferences.getInstance().setLoginDialogSwitch(status);
                } else if (type == 2) {
                    if (status == 1) {
                        String data = obj.getString("data");
                        if (data != null) {
                            // Example: an entry with type 2, status 1 and data "30" yields (2,
                            // 30); a later such entry overwrites it, and non-numeric data throws
                            // into the outer catch.
                            value = Integer.parseInt(data);
                            remindType = type;
                        }
                    }
                } else if (type == 3) {
                    if (status == 1) {
                        // These flags are only ever set to true here; a status other than 1 leaves
                        // an earlier true in place.
                        VshowApplication.configType3Enabled = true;
                    }
                } else if (type == 4) {
                    if (status == 1) {
                        VshowApplication.configType4Enabled = true;
                    }
                }
            }
            // Called with the whole object so it can read ddlType itself; it returns at once after
            // the first launch.
            fetchDeferredAppLink(object);

            if (object.has("AdIntervalConfig")) {
                AdConfigHelper.getInstance().updateIntervalConfig(object.get("AdIntervalConfig"));
            }

            if (object.has("clientlog")) {
                StatisticsManager.applyReportSwitch(object.get("clientlog"));
            }

            JsonElement jsonElement = object.get("keepAliveConfig");
            if (jsonElement != null) {
                // Its own try keeps a bad keepAliveConfig from stopping the sections after it.
                try {
                    KeepAliveConfig config = JsonUtils.fromJson(jsonElement, KeepAliveConfig.class, KeepAliveConfig.DEFAULT);
                    PermitManager.getInstance().applyConfig(VshowApplication.getInstance(), config);
                    if (config != null) {
                        PushProcessCache.getInstance().savePullProcessPlan(config.getPullProcessPlan());
                    }
                } catch (Exception e) {
                    Logger.Companion.e("MainModel", "keepAliveConfig error：", e);
                }
            }

            jsonElement = object.get("googleScorePopupType");
            if (jsonElement != null) {
                // Only the exact value 1 enables the score prompt; any other number disables it.
                ScoreManager.getInstance().setEnabled(jsonElement.getAsInt() == 1);
            }

            jsonElement = object.get("cornerMarkerConfig");
            if (jsonElement != null) {
                try {
                    // Its own try means a missing enableDisplay leaves the stored flag as it was.
                    boolean ret = new JSONObject(jsonElement.toString()).getBoolean("enableDisplay");
                    AppPreferences.getInstance().setCornerMarkerTester(ret);
                } catch (Exception ignore) {
                }
            }

            JsonObject visitorJson = getJsonObject(object, "visitorModeConfig");

            if (visitorJson != null) {
                jsonElement = visitorJson.get("enableVisitorMode");
                if (jsonElement != null) {
                    AppPreferences.getInstance().setVisitorMode(jsonElement.getAsBoolean());
                }

                jsonElement = visitorJson.get("curDeviceRegistered");
                if (jsonElement != null) {
                    // A closed account on this device forces the registered flag to true, whatever
                    // the server sends.
                    if (AppPreferences.getInstance().getBoolean("login_closed_account", false)) {
                        AppPreferences.getInstance().setCurDeviceRegistered(true);
                    } else {
                        AppPreferences.getInstance().setCurDeviceRegistered(jsonElement.getAsBoolean());
                    }
                }
            }

            jsonElement = object.get("httpDNSList");
            if (jsonElement != null) {
                List<DomainBean.Domain> list = (List<DomainBean.Domain>) JsonUtils.fromJson(jsonElement.toString(), new TypeToken<List<DomainBean.Domain>>() {
                }.getType());
                if (list != null) {
                    //批量刷新Ip地址参数
                    HashMap<String, List<String>> bean = DomainBean.Companion.buildDomainData(list);
                    IpPool.INSTANCE.refreshDomainMap(bean);
                }
            }

            jsonElement = object.get("serverHost");
            if (jsonElement != null) {
                //把json对象转成String.
                String result = jsonElement.toString();
                AppPreferences.getInstance().saveFreeOperatorHost(result);
            } else {
                // A missing serverHost clears the stored host, so the stored value always matches
                // the latest config.
                AppPreferences.getInstance().saveFreeOperatorHost("");
            }
            JsonElement videoQualityConfigElement = object.get("videoQualityConfig");
            JsonElement playerConfigElement = object.get("single_media_player_cpu_config");
            IPopularProvider iPopularProvider = ARouter.getInstance().navigation(IPopularProvider.class);
            if (iPopularProvider != null) {
                // The player config is applied even when its element is null; the event is
                // reported only when both elements are present.
                iPopularProvider.getPlayerConfig().applyConfig(videoQualityConfigElement);
                if (videoQualityConfigElement != null && playerConfigElement != null) {
                    iPopularProvider.reportEvent(videoQualityConfigElement.toString(), playerConfigElement.toString());
                }
            }
            JsonElement preventLossConfig = object.get("preventLossConfig");
            // Also applied when the section is absent, passing null.
            PreventLossManager.getInstance().applyConfig(preventLossConfig);

            JsonObject firstPublishConfig = getJsonObject(object, "firstPublishConfig");
            if (firstPublishConfig != null) {
                // When the section is present testGroup must be too; otherwise get returns null,
                // the call throws and the outer catch skips the remaining sections.
                String group = firstPublishConfig.get("testGroup").getAsString();
                AppPreferences.getInstance().setFirstPublishConfig(group);
            }

            jsonElement = object.get("phone_grade");
            if (jsonElement != null) {
                int gradle = jsonElement.getAsInt();
                AppPreferences.getInstance().setPhoneGrade(gradle);
            }

            JsonObject publishConfig = getJsonObject(object, "publishPageConfig");
            if (publishConfig != null) {
                boolean enableNewVersion = publishConfig.get("enableNewVersion").getAsBoolean();
                PublishRepository.INSTANCE.savePublishType(enableNewVersion);
            }

            JsonObject firstFlowConfig = getJsonObject(object, "firstFlowLabelConfig");
            if (firstFlowConfig != null) {
                int offlineLabel = firstFlowConfig.get("offline_label").getAsInt();
                int label = firstFlowConfig.get("label").getAsInt();
                String abGroup = firstFlowConfig.get("ab_group").getAsString();

                // Only a positive offline label is stored; zero or less keeps the previous value.
                if (offlineLabel > 0) {
                    AppPreferences.getInstance().putInt("newUserOfflinelabel", offlineLabel);
                }

				// Both branches store the same label and group and differ only in the initFlags
				// bit they set: 8 when bit 4 is clear, 0x10 when it is set.
				if ((VshowApplication.initFlags & 4) != 4) {
                    VshowApplication.initFlags |= 8;
                    AppPreferences.getInstance().putInt("newUserDispatchlabel", label);
                    AppPreferences.getInstance().putString("newUserDispatchAbConfig", abGroup);
                } else {
                    VshowApplication.initFlags |= 0x10;
                    AppPreferences.getInstance().putInt("newUserDispatchlabel", label);
                    AppPreferences.getInstance().putString("newUserDispatchAbConfig", abGroup);
                }
            }

            JsonArray cloudIpArray = object.getAsJsonArray("cloudIpList");
            if (cloudIpArray != null) {
                List<String> ipList = new ArrayList<>();
                for (int i = 0; i < cloudIpArray.size(); i++) {
                    // Each element is read as a string; the whole list then replaces the cloud IP
                    // list in one call.
                    ipList.add(cloudIpArray.get(i).getAsString());
                }
                CloudManager.getInstance().setIpList(ipList);
            }

            JsonObject permanentJson = getJsonObject(object, "permanentConfig");
            // Null is passed when permanentConfig is absent, which applyPermanentConfig ignores.
            applyPermanentConfig(permanentJson);


            JsonObject cooperationConfig = getJsonObject(object, "cooperation");
            if (cooperationConfig != null) {
                // Its own try keeps a malformed cooperation section from stopping the sections
                // after it.
                try {
                    JsonObject camon18Config = getJsonObject(cooperationConfig, "camon18");
                    if (camon18Config != null) {
                        String MD5 = camon18Config.get("md5").getAsString();
                        String url = camon18Config.get("url").getAsString();
                        if (!TextUtils.isEmpty(MD5)) {
                            // The update flag is raised only for a new non-empty md5. Example:
                            // stored md5 abc and server md5 abc leave the flag untouched, server
                            // md5 def stores def and its URL.
                            if (!MD5.equals(AppPreferences.getInstance().getWebResourceUpdateMd5())) {
                                AppPreferences.getInstance().setWebResourceUpdate(true);
                                AppPreferences.getInstance().setWebResourceUpdateMd5(MD5);
                                AppPreferences.getInstance().setWebResourceUpdateUrl(url);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }


            // This inner try means failures from here on skip only the rest of this block; the
            // save and timer restart below still run.
            try {
                JsonObject pullTimeConfig = getJsonObject(object, "pollTimeConfig");
                if (pullTimeConfig != null) {
                    // Parsing must come before the read on the next line; startTimer at the end
                    // also reads this parsed config, so a new common interval takes effect on the
                    // timer restarted below.
                    PollTimeConfigManager.Companion.getGetInstance().parsePollTimeConfig(pullTimeConfig.toString());
                    SyncManager.getInstance().updatePollConfig(PollTimeConfigManager.Companion.getGetInstance().getPollTimeConfig());
                }

                JsonObject lannetroPoliciesConfig = getJsonObject(object, "lannetroPoliciesConfig");
                if (lannetroPoliciesConfig != null) {
                    String url = lannetroPoliciesConfig.get("url").getAsString();
                    AppPreferences.getInstance().setLannetroPolicies(url);
                }


                JsonObject foregroundRequestRefreshTimeConfig = getJsonObject(object, "foregroundRequestRefreshTime");
                if (foregroundRequestRefreshTimeConfig != null) {
                    int noticeMsgUnreadNum = foregroundRequestRefreshTimeConfig.get("noticeMsgUnreadNum").getAsInt();
                    // noticeMsgUnreadNum sets the station message interval and is also stored in
                    // preferences with meProfile.
                    StationMessageManager.INSTANCE.setIntervalTime(noticeMsgUnreadNum);
                    int meProfile = foregroundRequestRefreshTimeConfig.get("meProfile").getAsInt();

                    AppPreferences.getInstance().setNoticeMsgUnreadNum(noticeMsgUnreadNum);
                    AppPreferences.getInstance().setMeProfile(meProfile);
                }

                if (object.has("cacheClearConfig")) {
                    JsonElement clearJson = object.get("cacheClearConfig");
                    if (clearJson instanceof JsonObject) {
                        // Only the object form is saved; any other shape is ignored.
                        VsAutoCleanManager.Companion.getInstance().saveConfigAsync((JsonObject) clearJson);
                    }
                }

                if (object.has("log_switch")) {
                    JsonElement logSwitchElement = object.get("log_switch");
                    if (logSwitchElement.isJsonPrimitive()) {
                        // Every parse carrying a primitive log_switch schedules a new delayed
                        // upload check.
                        scheduleLogUpload(logSwitchElement.getAsBoolean());
                    }
                }

                JsonElement phoneBookConfig = object.get("phoneBookConfig");
                if (phoneBookConfig != null) {
                    // getAsJsonObject throws when the value is not an object, which ends this
                    // block.
                    FriendContactProvider.Companion.getInstance().applyConfig(phoneBookConfig.getAsJsonObject());
                }

                JsonElement recommendConfigElement = object.get("recommendFriendConfig");
                if (recommendConfigElement != null) {
                    FriendContactProvider.Companion.getInstance().saveConfig(recommendConfigElement.getAsJsonObject());
                }

                JsonElement popupConfig = object.get("lbs_pop_config");
                if (popupConfig != null) {
                    LocationManager.getInstance().configFrequency(popupConfig.getAsJsonObject());
                }

                JsonElement nearLbsPopupConfig = object.get("lbs_nearby_pop_config");
                if (nearLbsPopupConfig != null) {
                    LocationManager.getInstance().configNearbyFrequency(nearLbsPopupConfig.getAsJsonObject());
                }

                JsonElement slogan = object.get("nearby_slogan");
                if (slogan != null) {
                    TabHomeManager.getInstance().setNearbySlogan(slogan.getAsString());
                }
                JsonElement statisticsConfig = object.get("statistics_config");
                // Like the sections above, a non-object value throws here and skips the rest of
                // the block.
                if (statisticsConfig != null) StatisticsManager.getInstance().parseConfigList(statisticsConfig.getAsJsonObject());

                JsonElement license = object.get("volcano_sdk_license");
                if (license != null) EffectLicenseManager.getInstance().updateFromJson(license.getAsJsonObject());

                JsonElement adWaitInterval = object.get("android_ad_config");
                // The isJsonObject check lets a wrong shape be skipped without throwing.
                if (adWaitInterval != null && adWaitInterval.isJsonObject()) {
                    AdConfigHelper.getInstance().parseWaitInterval(adWaitInterval.getAsJsonObject());
                }

                JsonElement moneyConfig = object.get("money_h5_config");
                if (moneyConfig != null && moneyConfig.isJsonObject()) {
                    IncentivesManager.INSTANCE.processConfigJson(moneyConfig.getAsJsonObject());
                }
            } catch (Exception e) {
                com.talriza.chat.base.log.LogUtils.errorWithTag("CommonConfig", e.getMessage());
            }
        } catch (Exception e) {
            LogUtils.errorWithTag("CommonConfig", e.getMessage());
        }

        // The raw body is saved whether or not any section failed, so getCommonConfigBody returns
        // the last received body.
        saveCommonConfigBody(body);
        // Restarts polling with the interval from the body just parsed, when it carries one.
        startTimer();
        return new Pair<>(remindType, value);
    }


    /**
     * Keeps polling alive after a failed fetch and applies a null player config, as the parse path
     * does when that section is missing.
     */
    public void onParseCommonConfigError(int code, String msg) {
        Logger.Companion.i("MainModel", "parseCommonConfigBodyErr code:" + code + " msg:" + msg);
        startTimer();
        IPopularProvider iPopularProvider = ARouter.getInstance().navigation(IPopularProvider.class);
        if (iPopularProvider != null) {
            iPopularProvider.getPlayerConfig().applyConfig(null);
        }
        IncentivesManager.INSTANCE.logTaskFinishError(code, msg);
    }

    public void saveCommonConfigBody(String body) {
        // apply writes asynchronously, so the new body is visible in memory at once but may reach
        // disk later.
        AppPreferences.getInstance().getPrefs("common_config").edit().putString("common_config_body", body).apply();
    }

    public void reportGoogleUtm(String utm, AfVideoListCallback callback) {
        String referrer = AppPreferences.getInstance().getReffer();
        // The referrer is reported at most once: after the request is issued it is replaced by the
        // marker, without waiting for the result.
        if (!TextUtils.isEmpty(referrer) && !referrer.equals("sent")) {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("referrer", referrer);
            httpClient.reportGoogleUtm(referrer, new ApiCallbackAdapter(callback));
            AppPreferences.getInstance().setReffer("sent");
        }
    }

    public void fetchShareUrl(AfVideoListCallback callback) {
        // The response is handled by the adapter according to the type code it carries.
        httpClient.getShareUrl(new ApiCallbackAdapter(callback));
    }

    public void postMobileInfo(AfMobileInfo info, ResultListener httpCallback) {
        // A null info sends nothing, and the listener is never called.
        if (info != null) {
            httpClient.postMobileInfo(info.toJson(), httpCallback);
        }
    }
}
