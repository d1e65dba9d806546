/*
 * Backs an activity-center screen: each public request does network or disk work off the main
 * thread and hands its result to one LiveData the screen observes. Entrance status can come from a
 * preferences cache while its payload's expire time lies in the future, and a fresh status-1
 * answer refills that cache. Claim and watch-report calls check login first and post a -2 "not
 * login" response without any request when logged out. The watch report carries an MD5 signature
 * over its fields plus a salt, and loadCoverSize turns a cached image file into a half-size width
 * and height.
 */
package com.talriza.chat.ad.actioncenter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.rentevo.mvlibrary.utils.MediaFileUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.utils.AppPreferences;

import app.hosts.HostUrls;

import executor.AppExecutors;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;

import api.response.ApiResponse;
import api.response.ListResponse;
import api.response.RewardResponse;
import api.response.UserResponse;

import model.UserProfile;

import app.retry.LoopViewModel;

import json.JsonUtils;

import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.engine.cache.DiskCache;

import com.bumptech.glide.signature.ObjectKey;

import io.reactivex.rxjava3.functions.Function;

public class ActionCenterViewModel extends LoopViewModel {

    /**
     * Each LiveData carries the latest result of one request type; only the status one is handed
     * out as read-only.
     */
    private MutableLiveData<UserResponse> statusLiveData = new MutableLiveData<>();
    private MutableLiveData<ListResponse> taskLiveData = new MutableLiveData<>();
    private MutableLiveData<ApiResponse> claimLiveData = new MutableLiveData<>();
    private MutableLiveData<RewardResponse> reportLiveData = new MutableLiveData<>();
    /**
     * Holds {width, height} for the cover, never null once set.
     */
    private MutableLiveData<int[]> coverSizeLiveData = new MutableLiveData<>();

    public MutableLiveData<ApiResponse> getClaimLiveData() {
        return claimLiveData;
    }

    public MutableLiveData<ListResponse> getTaskLiveData() {
        return taskLiveData;
    }

    public MutableLiveData<RewardResponse> getReportLiveData() {
        return reportLiveData;
    }

    public MutableLiveData<int[]> getCoverSizeLiveData() {
        return coverSizeLiveData;
    }

    public LiveData<UserResponse> getStatusLiveData() {
        return statusLiveData;
    }

    public void requestEntranceStatus(int entranceType) {
        // Runs on the shared executor so the preferences read and JSON parsing stay off the
        // caller's thread.
        AppExecutors.getInstance().getVsExecutor().submit(() -> {
            queryEntranceStatus(entranceType);
        });
    }

    private void queryEntranceStatus(int entranceType) {
        // type=0 时检查缓存
        if (entranceType == 0) {
            UserResponse cached = readCache("queryStatusInfo", new TypeToken<UserResponse>() {
            }.getType());
            // The cache is used only for a status code of 0 with an expire time later than now;
            // with expire time equal to now or earlier, the request goes to the network.
            if (cached != null && cached.getStatusCode() == 0) {
                UserProfile payload = cached.getPayload();
                if (payload != null && payload.getExpireTime() > System.currentTimeMillis()) {
                    postResult(cached, statusLiveData);
                    return;
                }
            }
        }

        // The token travels in the query string, replaced by an empty value when it is null.
        String userId = AppPreferences.getInstance().getToken();
        String url = getBaseUrl() + "lannetro/operate/activity/entrance/status/query"
                + "?entranceType=" + entranceType
                + "&token=" + (userId != null ? userId : "");
        HttpUtils.getInstance().get(url, 0, new HttpUtils.HttpCallback(true) {
            @Override
            public void onError(final int code, final String msg) {
                UserResponse resp = new UserResponse(code, msg);
                postResult(resp, statusLiveData);
            }

            @Override
            public void onSuccess(final String resParams) {
                // A reply that fails to parse leaves resp null, and that null is still posted, so
                // observers must handle it.
                UserResponse resp = JsonUtils.fromJson(resParams, UserResponse.class);
                // status=1 时写入缓存
                if (resp != null && resp.getStatusCode() == 0
                        && resp.getPayload() != null && resp.getPayload().getStatus() == 1) {
                    // Saved under the same fixed key readCache reads for entrance type 0.
                    saveToCache("queryStatusInfo", resp);
                }
                postResult(resp, statusLiveData);
            }
        });
    }


    @SuppressLint("CheckResult")
    public void loadCoverSize(String imagePath) {
        // Image path to cache file to size, computed on an io thread and delivered on the main
        // thread.
        Observable.just(imagePath)
                .map(data -> {
                    return getCacheFile(imagePath);
                })
                .map(new Function<File, int[]>() {
                    @Override
                    public int[] apply(File file) {
                        // Starts at 44 by 44, kept when the file is missing or the size array has
                        // fewer than two entries.
                        int[] wh = new int[]{44, 44};
                        if (file.exists()) {
                            int[] sizes = BitmapFileUtils.getImageSize(file.getAbsolutePath());
                            if (sizes.length >= 2) {
                                // Halved with integer division: a 200 by 121 image gives 100 by
                                // 60.
                                wh[0] = sizes[0] / 2;
                                wh[1] = sizes[1] / 2;
                            }
                        }
                        return wh;
                    }
                })
                .onErrorReturn(throwable -> {
                    // Any exception in the file lookup or size read also falls back to 44 by 44,
                    // so observers always receive a size.
                    Log.e("yy", "ee--" + throwable.getMessage());
                    int[] wh = new int[2];
                    wh[0] = 44;
                    wh[1] = 44;
                    return wh;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wh -> coverSizeLiveData.setValue(wh));
    }

    /**
     * 用户领取任务奖励
     */
    public void claimAward() {
        // Logged-out users get a local -2 response and no request is sent.
        if (!isLoggedIn()) {
            ApiResponse resp = new ApiResponse(-2, "not login");
            postResult(resp, claimLiveData);
            return;
        }
        AppExecutors.getInstance().getVsExecutor().submit(this::claimWatchAward);
    }

    private void claimWatchAward() {
        String userId = AppPreferences.getInstance().getToken();
        String url = getBaseUrl() + "lannetro/operate/activity/watch/award/claim"
                + "?token=" + (userId != null ? userId : "");
        // The body is null; the token in the query string is the only input.
        HttpUtils.getInstance().postJson(url, null, new HttpUtils.HttpCallback(true) {
            @Override
            public void onError(final int code, final String msg) {
                ApiResponse resp = new ApiResponse(code, msg);
                postResult(resp, claimLiveData);
            }

            @Override
            public void onSuccess(final String resParams) {
                ApiResponse resp = JsonUtils.fromJson(resParams, ApiResponse.class);
                postResult(resp, claimLiveData);
            }
        });
    }

    /**
     * 用户上报观看奖励
     */
    public void reportAward(int pageIndex, int pageSize) {
        if (!isLoggedIn()) {
            // The page values are copied onto every response, including this local one, so
            // observers can match a result to its request.
            RewardResponse resp = new RewardResponse(-2, "not login");
            resp.pageIndex = pageIndex;
            resp.pageSize = pageSize;
            postResult(resp, reportLiveData);
            return;
        }
        AppExecutors.getInstance().getVsExecutor().submit(() ->
                reportWatchAward(pageIndex, pageSize));
    }

    /**
     * Receives pageIndex as activityId and pageSize as count, and echoes them back under the page
     * names.
     */
    private void reportWatchAward(int activityId, int count) {
        String userId = AppPreferences.getInstance().getToken();
        String url = getBaseUrl() + "lannetro/operate/activity/watch/award/report"
                + "?token=" + (userId != null ? userId : "");
        // JSON 参数
        JSONObject params = new JSONObject();
        String gaid = VshowApplication.osInfo.getgaid();
        String uid = AppPreferences.getInstance().getUserId();
        params.put("gaid", gaid);
        params.put("userId", uid);
        params.put("activityId", activityId);
        params.put("count", count);
        // signTime goes into params before signing because buildSign reads it; the sign itself is
        // added last so it is not part of its own input.
        long signTime = System.currentTimeMillis();
        params.put("signTime", signTime);
        String sign = buildSign(params);
        params.put("sign", sign);
        HttpUtils.getInstance().postJson(url, params.toString(), new HttpUtils.HttpCallback(true) {
            @Override
            public void onError(final int code, final String msg) {
                RewardResponse resp = new RewardResponse(code, msg);
                resp.pageIndex = activityId;
                resp.pageSize = count;
                postResult(resp, reportLiveData);
            }

            @Override
            public void onSuccess(final String resParams) {
                RewardResponse resp = JsonUtils.fromJson(resParams, RewardResponse.class);
                // Echo fields are set only on a parsed reply; a null reply is posted as is.
                if (resp != null) {
                    resp.pageIndex = activityId;
                    resp.pageSize = count;
                }
                postResult(resp, reportLiveData);
            }
        });
    }

    /**
     * Writes each field name directly followed by its value, with no separator, in the fixed order
     * gaid, userId, activityId, count, signTime, then appends the salt, URL-encodes the whole
     * string, takes its MD5 and lowercases it. Reordering fields or changing their text changes
     * the signature.
     */
    private String buildSign(JSONObject params) {
        String gaidName = new String(gaidKey);
        // Numeric values are read back as decimal text, so activityId 5 contributes the characters
        // "5".
        String gaidVal = params.getString(gaidName);

        String userIdName = new String(userIdKey);
        String userIdVal = params.getString(userIdName);

        String activityIdName = new String(activityIdKey);
        String activityIdVal = params.getString(activityIdName);

        String countName = new String(countKey);
        String countVal = params.getString(countName);

        String signTimeName = new String(signTimeKey);
        String signTimeVal = params.getString(signTimeName);

        String salt = new String(signSalt);

        StringBuilder sb = new StringBuilder();
        sb.append(gaidName).append(gaidVal);
        sb.append(userIdName).append(userIdVal);
        sb.append(activityIdName).append(activityIdVal);
        sb.append(countName).append(countVal);
        sb.append(signTimeName).append(signTimeVal);
        sb.append(salt);

        String finalUrl = sb.toString();
        String encodeUrl = UseOkHttp.encodeStringUrl(finalUrl);
        String md5 = UseOkHttp.getStringMD5(encodeUrl);
        return md5.toLowerCase();
    }

    private static final char[] signSalt = new char[]{'S', 'I', 'G', 'N', '_', 'S', 'A', 'L', 'T'};
    /**
     * Each key array must spell exactly the name used in the matching put call in
     * reportWatchAward, or the lookup in buildSign finds no value.
     */
    private static final char[] gaidKey = new char[]{'g', 'a', 'i', 'd'};
    private static final char[] userIdKey = new char[]{'u', 's', 'e', 'r', 'I', 'd'};
    private static final char[] activityIdKey = new char[]{'a', 'c', 't', 'i', 'v', 'i', 't', 'y', 'I', 'd'};
    private static final char[] countKey = new char[]{'c', 'o', 'u', 'n', 't'};
    private static final char[] signTimeKey = new char[]{'s', 'i', 'g', 'n', 'T', 'i', 'm', 'e'};

    private boolean isLoggedIn() {
        return AppPreferences.getInstance().isLoggedIn();
    }

    private String getBaseUrl() {
        return HostUrls.Companion.getBaseUrl();
    }

    private <T> T readCache(String key, Type type) {
        // Returns null for an absent or empty stored string and for any parse error, so callers
        // treat null as a cache miss.
        try {
            String json = AppPreferences.getInstance().getString(key, null);
            if (TextUtils.isEmpty(json)) return null;
            return JsonUtils.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private void saveToCache(String key, Object value) {
        try {
            // A failure to serialize or store is swallowed; the previous cached value stays.
            AppPreferences.getInstance().putString(key, JsonUtils.toJson(value));
        } catch (Exception ignored) {
        }
    }

    public void reset() {
    }

    public void saveUserCache(String cacheKey, Object bean) {
        // Serializes on an io thread and stores the JSON under cacheKey followed by the Crash
        // Report user id; with key "k" and id "42" it writes "k42". When the id is non-empty, the
        // plain "k" entry is then removed. Serialization errors are dropped without storing
        // anything.
        Single.just(bean)
                .map(d -> JsonUtils.toJson(bean))
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String jsonBody) {
                        String uid = CrashReport.getUserId();
                        AppPreferences.getInstance().putString(cacheKey + uid, jsonBody);
                        if (!TextUtils.isEmpty(uid)) {
                            AppPreferences.getInstance().removeKey(cacheKey);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Looks the media string up in Glide's disk cache folder. On a miss it returns a path under "adres" named by
     * the MD5 of the media string plus ".0", which may not exist; callers check exists().
     */
    private File getCacheFile(String strMedia) {
        // The file name comes from Glide's SafeKeyGenerator over an ObjectKey of the string, so it
        // follows Glide's disk-cache naming.
        File file = new File(new File(getAppContext().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR),
                new SafeKeyGenerator().getSafeKey(new ObjectKey(strMedia)) + ".0");

        if (!file.exists()) {
            File cacheDir = new File(MediaFileUtils.getStorageDir(VshowApplication.getContext(), false), "adres");
            if (!cacheDir.exists()) {
                // The folder is created even though only a path is returned, so a later writer can
                // save into it directly.
                cacheDir.mkdirs();
            }
            String fileName = UseOkHttp.getStringMD5(strMedia);
            file = new File(cacheDir, fileName + ".0");
        }
        return file;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
