/*
 * Turns app actions into HTTP calls: most public methods assemble a URL from a HostUrls base plus
 * a path and query, or build a JSON or form body, and hand it to the HttpUtils singleton with a
 * callback. Session values are read from AppPreferences at call time. Many methods first copy them
 * into the token and Userid fields, and getServiceUrl, getServiceUrlBuilder and createPostParams
 * add them in three different shapes. Callbacks either forward to a ResultListener with a numeric
 * function type, or parse the body and feed a ResponseCallback and an ErrorCallback. The private
 * get and postJson helpers also pass the returned ANRequest to listeners that implement
 * AfHttpResultCancelListener.
 */
package com.talriza.chat.net;

import logging.Logger2;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tn.module.video.api.IPopularProvider;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.upload.photo.bean.PhotoPerViewMusic;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.StatisticsMmkv;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.OperationActivityInfo;
import com.talriza.chat.data.bean.Photo;
import com.talriza.chat.data.bean.PopularReqInfo;
import com.talriza.chat.data.bean.UploadPhotoBody;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.bean.AfCollectInfo;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.net.response.BaseResponse;
import com.talriza.chat.net.response.FileUploadStatus;
import com.talriza.chat.net.response.FunctionConfigData;
import com.talriza.chat.net.response.PhotoAlbumsResponse;
import com.talriza.chat.net.response.PhotoThumbnaiResponse;
import com.talriza.chat.net.response.PhotoUploadResponse;
import com.talriza.chat.net.response.RecommendUsersResponse;
import com.talriza.chat.net.response.SaveVideoResponse;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.net.response.VideoUploadStatus;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.ui.activity.home.bean.AFDuetInfoUtils;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserPortrait;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.CreatorCenterInfo;
import com.talriza.chat.ui.activity.home.bean.MentionList;
import com.talriza.chat.ui.activity.home.bean.SelectedContentLabelGroup;
import com.talriza.chat.utils.AppPreferences;

import com.androidnetworking.interfaces.UploadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import networking.ResponseCallback;
import im.callback.ErrorCallback;
import networking.ResultListener;
import json.JsonUtils;

import app.toast.ToastUtil2;

import music.MusicCollectParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.data2.SearchPageKey;
import app.hosts.HostUrls;
import app.norvolin.ShareConfig;
import share.StringRes;

import app.util2.AesCipher;
import app.util2.AndroidUtils;
import app.util2.CryptoHelper;
import app.util2.NetworkUtils2;

/**
 * Builds the app's server requests. Most calls report through ResultListener.AfOnResult with a fixed
 * function type per endpoint. On success that is code 0 and the body; on failure it is the error
 * code, the message and a null body. The caller's tag is echoed on both outcomes.
 */
public class UseOkHttp {
    /**
     * Path segments meant to follow a HostUrls base URL, written without a leading slash. Several
     * methods below write these same paths as literals, so renaming a constant does not move those
     * calls.
     */
    public static final String ADVERT_CONFIG_URL = "lannetro/advert/config";
    public static final String COMMON_CONFIG_URL = "lannetro/common/config";
    public static final String CONFIG_PULL_URL = "lannetro/mps/common/config/pull";
    public static final String MESSAGE_FCM_REPORT_URL = "lannetro/msg/fcm/report";
    public static final String MESSAGE_FOLLOWING_LATEST_URL = "lannetro/msg/message/following/latest";
    public static final String MESSAGE_LATEST_URL = "lannetro/msg/message/latest";
    public static final String MESSAGE_OFFICIAL_NEWS_URL = "lannetro/msg/official/news/list";
    public static final String MESSAGE_UNREAD_NUM = "lannetro/msg/message/unread/num";
    public static final String MESSAGE_V2_PULL_URL = "lannetro/mps/message/v2/pull";
    public static final String SHOOT_CONFIG_URL = "lannetro/video/shoot/config";
    private static final String TAG = "UseOkHttp";
    /**
     * Holds the same ten strings as the constants above, in a different order and as separate
     * literals, so editing a constant leaves this array unchanged.
     */
    public static String[] segments = {"lannetro/mps/common/config/pull", "lannetro/advert/config", "lannetro/common/config",
            "lannetro/mps/message/v2/pull", "lannetro/video/shoot/config", "lannetro/msg/message/latest",
            "lannetro/msg/official/news/list", "lannetro/msg/message/following/latest", "lannetro/msg/message/unread/num",
            "lannetro/msg/fcm/report"};
    /**
     * Scratch copies of the session user id and token. Many methods overwrite them from
     * AppPreferences just before building a URL, so they hold the values of the latest such call.
     * Methods that declare a local Userid or token read that local instead and leave the field as
     * it was.
     */
    private String Userid;
    private String token;

    /**
     * Form-encodes with UTF-8, as for a query value, so 'a b&c' becomes 'a+b%26c'. If the charset
     * lookup throws UnsupportedEncodingException, the input comes back unchanged and callers
     * cannot tell an encoded result from a raw one. uploadVideo uses it for the title in its query
     * string.
     */
    public static String encodeStringUrl(String string) {
        try {
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Form-decodes with UTF-8, turning '+' into a space and %XX sequences into characters, so
     * 'a+b%26c' gives 'a b&c'. Here an UnsupportedEncodingException returns null, not the input.
     * URLDecoder throws IllegalArgumentException for a malformed escape such as a trailing '%',
     * and that exception is not caught here.
     */
    public static String decodeStringUrl(String string) {
        try {
            string = URLDecoder.decode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            string = null;
        }
        return string;
    }

    /**
     * Streams the file through MD5 in 1 KB reads, so memory use does not grow with file size. A
     * path that is not a regular file returns null, as does any exception while opening or
     * reading. When uploadVideo builds its query and sign, string concatenation turns that null
     * into the text 'null'.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) return null;
        MessageDigest digest = null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Closed here on success; on failure the catch closes it, so the stream is released
            // either way.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }

        // BigInteger(1, bytes) reads the 16 digest bytes as a non-negative number, and
        // toString(16) drops leading zeros. A digest whose first byte is 0x0a prints 31 hex
        // digits, so the loop below prepends one '0' to restore the 32-character width. A first
        // byte of 0x00 needs at least two.
        String md5 = new BigInteger(1, digest.digest()).toString(16);
        if (md5.length() < 32) {
            int needZero = 32 - md5.length();
            String zeroStr = "";
            for (int i = 0; i < needZero; i++) {
                zeroStr = "0" + zeroStr;
            }
            md5 = zeroStr + md5;
        }

        return md5;
    }

    /**
     * Hashes the UTF-8 bytes of mString to 32 lowercase hex digits, padded as in getFileMD5. Any
     * exception returns mString itself rather than a hash. A null argument fails inside the try
     * and so returns null. saveUploadVideo and uploadVideo use the result as the request sign.
     */
    public static String getStringMD5(String mString) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(mString.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return mString;
        }

        String md5 = new BigInteger(1, digest.digest()).toString(16);
        if (md5.length() < 32) {
            int needZero = 32 - md5.length();
            String zeroStr = "";
            for (int i = 0; i < needZero; i++) {
                zeroStr = "0" + zeroStr;
            }
            md5 = zeroStr + md5;
        }
        return md5;
    }

    /**
     * Clears the cancel flag on listeners that implement AfHttpResultCancelListener and leaves any
     * other listener untouched. The private get helper reads that flag before handing its
     * ANRequest to the listener, so after this call get no longer passes the request on.
     */
    private void cancelEnable(ResultListener result) {
        if (result instanceof AfHttpResultCancelListener) {
            ((AfHttpResultCancelListener) result).setCancelEnable(false);
        }
    }

    /**
     * Sends third-party login data as a fastjson body. Email and birthday are included only when
     * non-empty, and then only after CryptoHelper.encrypt. The other five fields are put as given.
     * Both outcomes report type 3 with obj as the tag, and result must not be null because it is
     * called without a check.
     */
    public void VShowLogin(String birlicity, String genger, String avatarurl, String name, String id,
                           String email, String birthday,
                           final Object obj, final ResultListener result) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token", birlicity);
        jsonObject.put("gender", genger);
        jsonObject.put("avatar", avatarurl);
        jsonObject.put("name", name);
        jsonObject.put("id", id);
        if (!TextUtils.isEmpty(email))
            jsonObject.put("email", CryptoHelper.INSTANCE.encrypt(email));
        if (!TextUtils.isEmpty(birthday))
            jsonObject.put("birthday", CryptoHelper.INSTANCE.encrypt(birthday));

        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/user/facebook/v2/login", jsonObject.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                result.AfOnResult(3, 0, "", result1, obj);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(3, code, errMsg, null, obj);
            }
        });
    }

    /**
     * Same flow as VShowLogin, but each of the first five fields is added only when non-null, so
     * an empty string is still sent while null omits the key. Email and birthday follow the same
     * non-empty and encrypt rule, and both outcomes use type 60.
     */
    public void googleLogin(String accessToken,String sex, String avatarUrl,
                            String name,String userId, String birthday, String email,
                            final Object obj, final ResultListener result) {

        JSONObject jsonObject = new JSONObject();
        if (accessToken != null) jsonObject.put("access_token", accessToken);
        if (sex != null) jsonObject.put("gender", sex);
        if (avatarUrl != null) jsonObject.put("avatar", avatarUrl);
        if (name != null) jsonObject.put("name", name);
        if (userId != null) jsonObject.put("id", userId);
        if (!TextUtils.isEmpty(email))
            jsonObject.put("email", CryptoHelper.INSTANCE.encrypt(email));
        if (!TextUtils.isEmpty(birthday))
            jsonObject.put("birthday", CryptoHelper.INSTANCE.encrypt(birthday));

        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/user/google/v2/login",
                jsonObject.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                result.AfOnResult(60, 0, "", result1, obj);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(60, code, errMsg, null, obj);
            }
        });
    }

    /**
     * Token and user id are read fresh and placed in the query, and info is posted unchanged as
     * the JSON body. The caller's type becomes the function type for both outcomes. The
     * five-argument postJson fills pageId and isBackgroundRequest with 0, and its chain passes
     * method 0 to HttpUtils.
     */
    public void LikeorUnLikeorView(String info, final int type, final Object obj, final ResultListener result) {
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        postJson(HostUrls.Companion.getBaseUrl() + "vshow/videos/like?token=" + token + "&userId=" + Userid, info, obj, result, type);
    }

    /**
     * The parameter token shadows the field. this.token is the session token from AppPreferences
     * and is sent as 'token', while the argument is sent as 'fbToken'. Both outcomes report type
     * 40 with a null tag, and result must be non-null.
     */
    public void reporttoken(final String token, final String fbId, final ResultListener result) {
        this.token = AppPreferences.getInstance().getToken();
        this.Userid = AppPreferences.getInstance().getUserId();
        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("token", this.token);
        jsonInfo.put("fbId", fbId);
        jsonInfo.put("fbToken", token);
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/recommend/v2/reporttoken", jsonInfo.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                result.AfOnResult(40, 0, "", result1, null);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(40, code, errMsg, null, null);
            }
        });
    }

    /**
     * The listener is called only when type is 10. For any other value the request is still
     * posted, but both outcomes are dropped without a callback. The URL ends in a bare '?' and
     * carries no token or user id.
     */
    public void View(String info, final int type, final Object obj, final ResultListener result) {
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "vshow/videos/view?", info, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                if (type == 10) {
                    result.AfOnResult(10, 0, "", result1, obj);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (type == 10) {
                    result.AfOnResult(10, code, errMsg, null, obj);
                }
            }
        });
    }

    /**
     * Uses the overload that takes a method argument and passes 3 to HttpUtils.postJson, instead
     * of the 0 used by the shorter overloads. Results report type 8 with obj as the tag.
     */
    public void checkIsFollow(String follow, final Object obj, final ResultListener result) {
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        postJson(HostUrls.Companion.getBaseUrl() + "vshow/users/checkfollow?token=" + token + "&userId=" + Userid, follow, obj, 3, result, 8);
    }

    /**
     * Same as checkIsFollow, with method 3, but against the like-check path and reporting type 9.
     */
    public void checkIsLike(String follow, final Object obj, final ResultListener result) {
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        postJson(HostUrls.Companion.getBaseUrl() + "vshow/users/checklike?token=" + token + "&userId=" + Userid, follow, obj, 3, result, 9);
    }

    /**
     * Follow with cancelable 0, so the callback is built with its flag false.
     */
    public void Follow(String follow, final Object obj, final ResultListener result) {
        Follow(follow, obj, result, 0);
    }

    /**
     * cancelable travels into postJson as isBackgroundRequest, where only the value 1 builds the
     * HttpCallback with true. cancelEnable runs on the caller's listener first. postJson then sees
     * only the wrapper below, a plain ResultListener, so it does not hand the ANRequest to the
     * caller. getServiceUrl supplies token and userId, and results report type 4 with obj as the
     * tag.
     */
    public void Follow(String follow, final Object obj, final ResultListener result, int cancelable) {
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();

        cancelEnable(result);
        // forwards to the caller only when one was given
        final ResultListener cl = new ResultListener() {

            @Override
            public void AfOnResult(int functionType, int code, String errMsg, Object obj1, Object tag) {
                if (result != null) {
                    result.AfOnResult(functionType, code, errMsg, obj1, tag);
                }
            }
        };
        postJson(getServiceUrl("vshow/user/follow", HostUrls.Companion.getBaseUrl()),
                follow, obj, cl, 4, 0, cancelable);
    }

    /**
     * get the video list for home page.
     *
     * @param pageId timestamp for paging
     * @param type   the type of video list: 1 latest, 2 following, 0 or 102 popular
     * @param obj    user object, return the object you pass.
     */
    public void AfGetVideoList(final long pageId,
                               final int type,
                               final Object obj,
                               boolean isBackground,
                               SelectedContentLabelGroup labelGroup,
                               ResultListener cl) {

        // Results go to cl.AfOnResult under the list type. A type other than
        // 1, 2, 0 or 102 sends no request and reports nothing.
        if (type == 1) {
            // The latest list sends only the page number, with no token or user id, and echoes obj
            // as the tag.
            HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl()
                    + "vshow/videos/latest?"
                            + "page=" + pageId,

                    1, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            cl.AfOnResult(type, 0, "", result, obj);
                        }

                        @Override
                        public void onError(int code, String errMsg) {
                            cl.AfOnResult(type, code, errMsg, null, obj);
                        }
                    });
        } else if (type == 2) {

            // The following list echoes isBackground, not obj, as the tag. Listeners must
            // therefore read the tag by type: obj for 1, a Boolean here, and a PopularReqInfo on
            // popular success.
            token = AppPreferences.getInstance().getToken();
            Userid = AppPreferences.getInstance().getUserId();
            HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl()
                    + "vshow/following/videolist?token=" + token
                    + "&timestamp=" + pageId + "&userId=" + Userid,
                    2, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            cl.AfOnResult(type, 0, "", result, isBackground);
                        }

                        @Override
                        public void onError(int code, String errMsg) {
                            cl.AfOnResult(type, code, errMsg, null, isBackground);
                        }
                    });
        } else if (type == 0 || type == 102) {
            // For the popular lists, the extra query parts are gathered in param, each starting
            // with '&' because page comes first. With pageId 5, obj false, no cached portrait, no
            // ddl and type 102, the URL ends in 'lannetro/v3/videos/popular?page=5&loss_type=1'.
            String param = "";
            // obj is cast to boolean here, so for types 0 and 102 the caller must pass a Boolean;
            // null or another object throws before any request is sent. True adds the stored
            // express id.
            if ((boolean) obj) {
                param += "&express_id=" + AppPreferences.getInstance().getExpressId();
            }
            // A cached user portrait, when present, is sent as URI-encoded JSON in extra. It is
            // cleared only in popularSuccess, so after a failed request the same portrait is sent
            // again on the next call.
            AfUserPortrait userPortraitInfo = CacheManager.getInstance().getUserPortrait();
            if (userPortraitInfo != null) {
                final String portraitStr = JsonUtils.toJson(userPortraitInfo.getPortrait());
                if (!TextUtils.isEmpty(portraitStr)) {
                    param += "&extra=" +  Uri.encode(portraitStr);
                }
            }
            final String ddl = AppPreferences.getInstance().getDdl();
            if (!TextUtils.isEmpty(ddl)) {
                param += "&ddl=" + Uri.encode(ddl);
            }
            // Type 102 sends loss_type=1 and type 0 sends loss_type=0. The listener still receives
            // the original 0 or 102 as the function type.
            if (type == 102) {
                param += "&loss_type=1";
            } else if (type == 0) {
                param += "&loss_type=0";
            }
            // headers ends up non-null either way, because getPopular receives it and the A/B
            // header below may be added to it. The preference-tag header carries the label group
            // as JSON only when one was given.
            Map<String, String> headers = null;
            if (labelGroup != null) {
                headers = new HashMap<>();
                headers.put("Selected-Preference-Tags", JsonUtils.toJson(labelGroup));
            }
            if (headers == null) {
                headers = new HashMap<>();
            }
            // hasDouble stays null when the popular-type switch is off. The request then carries
            // no A/B header, and the hook takes the display flag from the server's response header
            // instead.
            Boolean hasDouble = null;
            if (HttpTimeOutConfig.getInstance().isHasPopularType()) {
                JSONObject jsonObject = new JSONObject();
                hasDouble = HttpTimeOutConfig.getInstance().isDoubleType();
                jsonObject.put("popular_double_display", hasDouble);
                headers.put("Lannetro-ABTest-Profile", jsonObject.toString());
            }
            final Boolean finalIsDouble = hasDouble;
            // Start time on the elapsed-realtime clock, captured before the request. It is the
            // last timing fallback in the hook, and it is also given to getPopular and to the
            // error-time report.
            final long st = SystemClock.elapsedRealtime();
            HttpUtils.getInstance().getPopular(HostUrls.Companion.getBaseUrl()
                    + "lannetro/v3/videos/popular?"
                    + "page=" + pageId + param,
                    new HttpUtils.HttpCallback(true) {

                @Override
                public boolean onHookSuccess(Response response) {
                    if(response == null){
                        return false;
                    }
                    Request request = response.request();
                    if(request == null){
                        return false;
                    }
                    Headers headers = request.headers();
                    if(headers == null){
                        return false;
                    }
                    // The start time comes from X-Trassnet-Time on the elapsed-realtime clock,
                    // else from X-Trassnet-Time2 on the wall clock, else from the local st. The
                    // end time is read from the same clock as the chosen start, so the difference
                    // is a duration. Long.parseLong(null) throws NumberFormatException, so a
                    // missing header falls through to the next choice. Example: X-Trassnet-Time
                    // 1000 with elapsedRealtime 1350 here gives 350.
                    String requestTime = request.header("X-Trassnet-Time");
                    String requestTime2 = request.header("X-Trassnet-Time2");
                    Object requestObj = request.tag();
                    // The request tag, if any, becomes the request id in PopularReqInfo; a missing
                    // tag gives an empty string.
                    String requestId = requestObj == null ? "" : requestObj.toString();
                    long endTime = SystemClock.elapsedRealtime();
                    long startTime = 0;
                    try {
                        startTime = Long.parseLong(requestTime);
                        endTime = SystemClock.elapsedRealtime();
                    } catch (NumberFormatException e) {
                        try {
                            startTime = Long.parseLong(requestTime2);
                            endTime = System.currentTimeMillis();
                        } catch (NumberFormatException e2) {
                            startTime = st;
                            endTime = SystemClock.elapsedRealtime();
                        }
                    }
                    // Network speed comes from the JSON in the X-Trassnet-Client request header.
                    // If that header is missing, is not valid JSON, or has no integer net_speed,
                    // the hook returns false before reading the body.
                    String clientJson = headers.get("X-Trassnet-Client");
                    if(TextUtils.isEmpty(clientJson)){
                        return false;
                    }
                    JsonObject jsonObject = JsonUtils.parseJson(clientJson);
                    if(jsonObject == null){
                        return false;
                    }
                    Integer speedStatus = JsonUtils.getInteger(jsonObject, "net_speed");
                    if(speedStatus == null){
                        return false;
                    }
                    ResponseBody responseBody = response.body();
                    if(responseBody == null){
                        return false;
                    }
                    String result = "";
                    // string() consumes the response body, so the body can be read only once. An
                    // IOException leaves result empty and the hook returns false.
                    try {
                        result = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(TextUtils.isEmpty(result)){
                        return false;
                    }
                    // When the request set the display flag, that value is used. Otherwise the
                    // Lannetro-ABTest-Profile response header decides. A missing
                    // popular_double_display key makes get return null, and the resulting
                    // NullPointerException is caught, leaving false.
                    boolean isDouble = false;
                    if(finalIsDouble == null){
                            String abTestProfile = response.header("Lannetro-ABTest-Profile", "");
                            if(!TextUtils.isEmpty(abTestProfile)){
                                try {
                                    JsonObject json = JsonUtils.parseJson(abTestProfile);
                                    if(json != null){
                                        isDouble = json.get("popular_double_display").getAsBoolean();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    } else {
                        isDouble = finalIsDouble;
                    }
                    // endTime - startTime is passed in the endTime slot of popularSuccess, so
                    // PopularReqInfo receives the measured duration, not a clock reading.
                    popularSuccess("", result, speedStatus, endTime - startTime, requestId, isDouble);
                    return true;
                }

                @Override
                public void onSuccess(String result) {
                    // An empty body is ignored without any callback. This plain success path has
                    // no timing data, so speed and elapsed time are both -2, the request id is
                    // null and the display flag is false.
                    if(TextUtils.isEmpty(result)){
                        return;
                    }
                    popularSuccess("", result, -2, -2, null, false);
                }

                // Shared by both success paths. The portrait check uses the value captured before
                // the request, so the cache is cleared only if a portrait was actually sent. The
                // tag is a PopularReqInfo carrying isBackground, speed, duration, request id,
                // display flag and type.
                private void popularSuccess(String msg, String result, int speedStatus, long endTime, String requestId, boolean isDouble) {
                    if (userPortraitInfo != null) {
                        CacheManager.getInstance().clearUserPortrait();
                    }
                    cl.AfOnResult(type, 0, msg, result,
                            new PopularReqInfo(isBackground, speedStatus, endTime, requestId, isDouble, type)
                    );
                }

                @Override
                public void onError(int code, String errMsg) {
                    // Failures echo isBackground, matching the following list rather than the
                    // PopularReqInfo used on success.
                    cl.AfOnResult(type, code, errMsg, null, isBackground);
                }

                @Override
                public boolean onHookError(Response response) {
                    StatisticsManager.getInstance().reportResponseTime(100047, st,
                            response);
                    return false;
                }
            }, HttpUtils.PRIORITY, false, StringRes.isEnabledFor(type), headers, false, st);
        }
    }

    /**
     * get more comment.
     *
     * @param part_page parent comment id.
     * @param part_id   comment id to continue from, may be empty.
     * @param pageSize  the number of comment of one page.
     */
    public void getCommetList(String video_id, String part_page, String part_id, int pageSize, long userStartTime, final ResultListener cl) {
        // Parameters are joined as given, without encoding, and comment_id is added only for a
        // non-empty part_id. For example, video_id v1, parent 0, size 20, start 0 and no part_id
        // give 'commentlist?video_id=v1&parent_id=0&page_size=20&start_time=0'. The private get
        // reads through getForCache with noCache false and reports type 22.
        String url = HostUrls.Companion.getBaseUrl() + "vshow/video/v3/commentlist?video_id=" + video_id + "&parent_id=" + part_page + "&page_size=" + pageSize + "&start_time=" + userStartTime;
        if (!TextUtils.isEmpty(part_id)) {
            url += "&comment_id=" + part_id;
        }
        get(url, cl, 22);
    }

    /**
     * post comment.
     */
    public void postCommet(String body, final ResultListener result) {
        // Posts the comment body with token and user id in the query; both outcomes report type 23
        // with a null tag.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "vshow/video/comment?token=" + token + "&userId=" + Userid,
                body, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        result.AfOnResult(23, 0, "", s, null);
                    }

                    @Override
                    public void onError(int i, String s) {
                        result.AfOnResult(23, i, s, null, null);
                    }
                });
    }

    /**
     * comment like.
     */
    public void postCommetLike(String like, final ResultListener result) {
        // Same shape as postCommet, against the comment-like path and reporting type 62.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();

        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "vshow/video/commentlike?token=" + token + "&userId=" + Userid,
                like, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        result.AfOnResult(62, 0, "", s, null);
                    }

                    @Override
                    public void onError(int i, String s) {
                        result.AfOnResult(62, i, s, null, null);
                    }
                });
    }

    /**
     * Uses GET with the token and comment id in the query. commentId is echoed as the tag on both
     * outcomes under type 84, so the listener can match a result to its comment.
     */
    public void deleteComment(final String commentId, final ResultListener result) {
        token = AppPreferences.getInstance().getToken();
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "vshow/video/comment/delete?token=" + token + "&comment_id=" + commentId,
                84, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        result.AfOnResult(84, 0, "", s, commentId);
                    }

                    @Override
                    public void onError(int i, String s) {
                        result.AfOnResult(84, i, s, null, commentId);
                    }
                });
    }

    /**
     * get personal info and person video info.
     */
    public void getPersonListNum(final String otherid, ResponseCallback<AfListNumInfo> result, ErrorCallback error) {
        // An empty otherid requests the current user's own profile; otherwise otherid is appended.
        // Both forms go through DataCallback with request code 12, which parses the response into
        // AfListNumInfo for result or calls error.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        String url = "";
        if (TextUtils.isEmpty(otherid)) {
            url = HostUrls.Companion.getBaseUrl() + "lannetro/user/v4/me?token=" + token + "&userId=" + Userid;
        } else {
            url = HostUrls.Companion.getBaseUrl() + "lannetro/user/v4/me?token=" + token + "&userId=" + Userid + "&otherid=" + otherid;
        }

        HttpUtils.getInstance().get(url, 12, new HttpUtils.DataCallback(AfListNumInfo.class, result, error));
    }

    /**
     * get personal info and person video info.
     */
    public void getPersonListNumbyid(final String userid, ResponseCallback<AfListNumInfo> result, ErrorCallback error) {
        // The URL carries only user_id, not the token or user id just read. It shares request code
        // 12 and the AfListNumInfo parsing with getPersonListNum.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/v4/userid?user_id=" + userid;
        HttpUtils.getInstance().get(url, 12, new HttpUtils.DataCallback(AfListNumInfo.class, result, error));
    }

    /**
     * get the following (15) or follower (16) list of a user.
     */
    public void AfGetPersonFollowList(final long pageid, final String otherid, final int type, final Object obj, final ResultListener cl) {
        // Type 15 requests the following list and 16 the follower list, each paged by the pageid
        // timestamp. Any other type sends nothing and never calls cl. Results echo type and obj.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        String url;
        if (type == 15) {
            if (TextUtils.isEmpty(token)) {
                token = AppPreferences.getInstance().getToken();
            }
            url = HostUrls.Companion.getBaseUrl() + "vshow/users/following?token=" + token
                    + "&timestamp=" + pageid + "&userId=" + Userid + "&otherid=" + otherid;
            HttpUtils.getInstance().get(url, 15, new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    cl.AfOnResult(type, 0, "", result, obj);
                }

                @Override
                public void onError(int code, String errMsg) {
                    cl.AfOnResult(type, code, errMsg, null, obj);
                }
            });
        } else if (type == 16) {
            if (TextUtils.isEmpty(token)) {
                token = AppPreferences.getInstance().getToken();
            }
            url = HostUrls.Companion.getBaseUrl() + "vshow/users/follower?token=" + token
                    + "&timestamp=" + pageid + "&userId=" + Userid + "&otherid=" + otherid;
            HttpUtils.getInstance().get(url, 16, new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    cl.AfOnResult(type, 0, "", result, obj);
                }

                @Override
                public void onError(int code, String errMsg) {
                    cl.AfOnResult(type, code, errMsg, null, obj);
                }
            });
        }

    }

    /**
     * get the videos (13) or liked videos (14) of a user.
     */
    public void AfGetPersonVideoList(final long pageid, final String otherid, final int type, ResponseCallback<VideosResponse> result, ErrorCallback error) {
        // For type 13, an empty token returns with no request and no callback, while type 14 sends
        // even then. For 13 the body is parsed with fromJsonForMyself when otherid is the current
        // user, else with fromJson. Other types send nothing.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        String url;
        if (type == 13) {
            if (TextUtils.isEmpty(token)) {
                token = AppPreferences.getInstance().getToken();
            }
            if (TextUtils.isEmpty(token)) {
                return;
            }
            url = HostUrls.Companion.getBaseUrl() + "lannetro/video/v3/users/videos?token=" + token
                    + "&timestamp=" + pageid + "&userId=" + Userid + "&otherid=" + otherid;
            HttpUtils.getInstance().get(url, 13,
                    new HttpUtils.HttpCallback<VideosResponse>(result, error) {
                        @Override
                        public VideosResponse parseResponse(String response) {
                            if (AppPreferences.isUserId(otherid))
                                return VideosResponse.fromJsonForMyself(response);
                            return VideosResponse.fromJson(response);
                        }
            });
        } else if (type == 14) {
            if (TextUtils.isEmpty(token)) {
                token = AppPreferences.getInstance().getToken();
            }
            url = HostUrls.Companion.getBaseUrl() + "lannetro/video/v3/users/likes?token=" + token
                    + "&timestamp=" + pageid + "&userId=" + Userid + "&otherid=" + otherid;
            HttpUtils.getInstance().get(url, 14,
                    new HttpUtils.HttpCallback<VideosResponse>(result, error) {
                        @Override
                        public VideosResponse parseResponse(String response) {
                            return VideosResponse.fromJson(response);
                        }
            });
        }

    }

    /**
     * get the videos of a user by id.
     */
    public void AfGetPersonVideoListbyid(final long pageid, final String userid, ResponseCallback<VideosResponse> result, ErrorCallback error) {
        // Sends only the timestamp and otherid, with no token, and parses with the plain fromJson
        // under code 13.
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/video/v3/users/videos?timestamp=" + pageid + "&otherid=" + userid,
                13, new HttpUtils.HttpCallback<VideosResponse>(result, error) {
                    @Override
                    public VideosResponse parseResponse(String response) {
                        return VideosResponse.fromJson(response);
                    }
                });

    }

    /**
     * get the recommend users.
     *
     */
    public void getRecommendUsers(boolean type, ResponseCallback<List<AfUserInfo>> successCallback, ErrorCallback errorCallback) {
        // getServiceUrl supplies token and userId. ListDataCallback turns the response into a list
        // of AfUserInfo under code 63.
        String url = getServiceUrl("lannetro/recommend/v2/following");
        HttpUtils.getInstance().get(url, 63, new HttpUtils.ListDataCallback(AfUserInfo.class, successCallback, errorCallback));
    }

    /**
     * get the recommend users lite for home page.
     *
     */
    public void getRecommendUsersLite(String followUserIds,
                                      ResponseCallback<List<AfUserInfo>> successCallback,
                                      ErrorCallback errorCallback) {
        // getServiceUrl already ends with a query, so the follow list is joined with '&' and
        // appended as given. When RecommendUsersResponse cannot parse the body, the success
        // callback receives an empty list instead of null.
        String url = getServiceUrl("lannetro/recommend/v2/home");
        url += "&followUserId=" + followUserIds;
        HttpUtils.getInstance().get(url, 39,
                new HttpUtils.HttpCallback<List<AfUserInfo>>(successCallback, errorCallback) {
                    @Override
                    public List<AfUserInfo> parseResponse(String response) {
                        RecommendUsersResponse rsp = RecommendUsersResponse.fromJson(response);
                        if (rsp == null) {
                            return new ArrayList<>();
                        }
                        return rsp.getData();
                    }
                });
    }


    /**
     * follow a list of users.
     */
    public void FollowList(String follow, final Object obj, final ResultListener result) {
        // Posts a batch follow body; both outcomes report type 18 with obj as the tag.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "vshow/user/followlist?token=" + token + "&userId=" + Userid, follow, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                result.AfOnResult(18, 0, "", result1, obj);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(18, code, errMsg, null, obj);
            }
        });
    }

    /**
     * video report
     */
    public void getReportVideo(String videoId, int type, final ResultListener result) {
        // GET with the video id and report type in the query; results report type 25 with a null
        // tag.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        HttpUtils.getInstance().get(
                HostUrls.Companion.getBaseUrl() + "vshow/user/report?token=" + token + "&userId=" + Userid + "&video_id=" + videoId + "&report_type=" + type,
                25, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result1) {
                        result.AfOnResult(25, 0, "", result1, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        result.AfOnResult(25, code, errMsg, null, null);
                    }
                });
    }

    /**
     * video delete
     */
    public void DeleteVideo(final String info, final int type, final Object obj, final ResultListener result) {
        // As in View, only type 20 reaches the listener. Any other type still posts the delete but
        // drops both outcomes.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "vshow/users/deletevideo?token=" + token + "&userId=" + Userid, info, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                if (type == 20)
                    result.AfOnResult(20, 0, "", result1, obj);
            }

            @Override
            public void onError(int code, String errMsg) {
                if (type == 20)
                    result.AfOnResult(20, code, errMsg, null, obj);
            }
        });
    }

    /**
     * video share.
     */
    public void shareReport(String info, final Object obj, final ResultListener result) {
        // Posts share info with token and user id in the query; both outcomes report type 19 with
        // obj as the tag.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "vshow/videos/share?token=" + token + "&userId=" + Userid, info, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                result.AfOnResult(19, 0, "", result1, obj);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(19, code, errMsg, null, obj);
            }
        });
    }

    /**
     * video like or unlike.
     */
    public void likeOrUnLikeV2(String videoId, final int type, final ResultListener result) {
        // Sends token, user id, video id and req_type in a Gson body instead of the query. The
        // local Userid shadows the field, so the field keeps its old value. type is echoed as the
        // tag under function type 111, success carries the message 'ok', and a null result is
        // tolerated.
        token = AppPreferences.getInstance().getToken();
        String Userid = AppPreferences.getInstance().getUserId();
        JsonObject jsonInfo = new JsonObject();
        jsonInfo.addProperty("token", token);
        jsonInfo.addProperty("user_id", Userid);
        jsonInfo.addProperty("video_id", videoId);
        jsonInfo.addProperty("req_type", type);
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "vshow/videos/v2/like",
                jsonInfo.toString(), new HttpUtils.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (result != null) {
                            result.AfOnResult(111, 0, "ok", s, type);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        if (result != null) {
                            result.AfOnResult(111, i, s, null, type);
                        }
                    }
        });
    }

    /**
     * GET with token, user id and video id in the query. A null result is tolerated, and both
     * outcomes use type 112 with a null tag.
     */
    public void dislikeV2(String videoId, final ResultListener result) {
        token = AppPreferences.getInstance().getToken();
        String Userid = AppPreferences.getInstance().getUserId();
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "vshow/user/dislike?token=" + token + "&userId=" + Userid + "&video_id=" + videoId,
                112, new HttpUtils.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (result != null) {
                            result.AfOnResult(112, 0, "", s, null);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        if (result != null) {
                            result.AfOnResult(112, i, s, null, null);
                        }
                    }
        });
    }

    /**
     * get the activity icons of an icon group.
     */
    public void getGalasData(String activityId, final ResultListener result) {
        // The two-argument HttpCallback takes the listener and the type 28 directly, so no outcome
        // handling is written here.
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() +
                "lannetro/v2/activityicons" + "?icon_group_id=" + activityId, 28,
                new HttpUtils.HttpCallback(result, 28));
    }

    /**
     * get chat friend list
     */
    public void getChatFriend(final int pageId, final int pageIndex, final ResultListener result) {
        // pageIndex is the value sent as page_id; results go through the two-argument HttpCallback
        // under type 113.
        String url1 = HostUrls.Companion.getBaseUrl() + "vshow/users/chatfriend?page_id=" + pageIndex;
        HttpUtils.getInstance().get(url1, 113, new HttpUtils.HttpCallback(result, 113));
    }

    /**
     * The request path is the base URL itself, with only token and userId in the query, reported
     * under type 118.
     */
    public void checkIMVersion(final String version, final ResultListener result) {
        JSONObject jsonUpdate = new JSONObject();
        jsonUpdate.put("userId", version);
        token = AppPreferences.getInstance().getToken();
        String Userid = AppPreferences.getInstance().getUserId();
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "?token=" + token +
                "&userId=" + Userid,
                118, new HttpUtils.HttpCallback(result, 118));
    }

    /**
     * Posts the report as a fastjson body to the photo-album path, with token and userId from
     * getServiceUrl, and returns the ANRequest from HttpUtils. BaseResponseCallback routes the
     * outcome to result or error.
     */
    public ANRequest submitReportPhoto(int inform_type, String description, String album_id, String contact,
                                  ResponseCallback<BaseResponse> result, ErrorCallback error) {
        JSONObject jsonUpdate = new JSONObject();
        jsonUpdate.put("inform_type", inform_type);
        jsonUpdate.put("description", description);
        jsonUpdate.put("album_id", album_id);
        jsonUpdate.put("contact", contact);
        return HttpUtils.getInstance().postJson(this.getServiceUrl("vpas/photo-album/report-violation"), jsonUpdate.toString(), new HttpUtils.BaseResponseCallback(result, error));
    }

    /*** Submit report to server
     * @param inform_type  Video report type.
     * @param description Details of the report.
     * @param video_id Video ID
     **/
    public ANRequest submitReport(int inform_type, String description, String video_id, String contact, List<File> files,
                                  ResponseCallback<BaseResponse> result, ErrorCallback error) {

        // Builds a multipart form. description is always put, even when null, while video_id and
        // contact are left out when empty. files must not be null, and each file is keyed file1,
        // file2 and so on in list order. The method returns the ANRequest from postForm.
        Map<String, String> params = new HashMap<>();
        params.put("inform_type", String.valueOf(inform_type));

        params.put("description", description);
        if (!TextUtils.isEmpty(video_id)) {
            params.put("video_id", video_id);
        }

        if (!TextUtils.isEmpty(contact)) {
            params.put("contact", contact);
        }

        Map<String, File> fileParams = new HashMap<>();
        int i = 1;
        for (File file : files) {
            fileParams.put("file" + (i++), file);
        }

        return HttpUtils.getInstance().postForm(getServiceUrl("lannetro/inform/video/save"), params, "fileparam", fileParams, new HttpUtils.BaseResponseCallback(result, error));

    }

    public void postMobileInfo(String deviceInfo, ResultListener cl) {
        // Posts the device info string unchanged as the JSON body.
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/user/device-info/report", deviceInfo, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Results go through cl.AfOnResult under type 101.
                cl.AfOnResult(101, 0, "", result, null);
            }

            @Override
            public void onError(int code, String errMsg) {
                cl.AfOnResult(101, code, errMsg, null, null);
            }
        });
    }

    /**
     * get permanent notification
     */
    public void getPermanentNotification(long ver, ResponseCallback<String> success, ErrorCallback failure) {
        // Wraps the two callbacks so that either may be null. The push endpoint is joined with an
        // explicit '/', unlike the base-URL paths, and the version goes in ver.
        HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (success != null) {
                    success.onResult(result);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (failure != null) {
                    failure.onError(code, errMsg);
                }
            }
        };
        String url = HostUrls.Companion.getPushEndpoint() + "/lannetro/mps/message/permanent/v2/pull?ver=" + ver;
        // Sent through the flagged get at MEDIUM priority, with the flags false and true and no
        // headers, rather than through the coded get overload.
        HttpUtils.getInstance().get(url, callback, Priority.MEDIUM, false, true, null, false);
    }

    /**
     * reported Location
     */
    public void reportedLocation(Double lng, Double lat, final ResultListener cl) {
        String user_id = AppPreferences.getInstance().getUserId();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lng", lng);
        jsonObject.put("lat", lat);
        jsonObject.put("user_id", user_id);
        // Posted to the upgrade host, not the base host. lng and lat are boxed and put as given,
        // and the user id is read from AppPreferences at call time.
        HttpUtils.getInstance().postJson(HostUrls.Companion.getUpgradeUrl() + "lannetro/user/location/report", jsonObject.toString(), new HttpUtils.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // With a null cl nothing is reported.
                if (cl != null) {
                    cl.AfOnResult(123, 0, "", result, null);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (cl != null) {
                    cl.AfOnResult(123, code, errMsg, null, null);
                }
            }
        });
    }

    /**
     * query, pageIndex and pageSize go into the URL as given, whereas searchList encodes its
     * query. Both outcomes report type 43 with a null tag.
     */
    public void searchUser(String query, int pageSize, long pageIndex, final ResultListener result) {
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/search/v2/user?query=" + query + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize,
                43, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result1) {
                        result.AfOnResult(43, 0, "", result1, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        result.AfOnResult(43, code, errMsg, null, null);
                    }
                });
    }

    public void searchList(String query, int dataType, int pageSize, long pageIndex, final ResultListener result) {
        // The query is URL-encoded for the URL, so 'a b' is sent as 'a+b'; on an encoding failure
        // the raw text is used. The SearchPageKey is built from the raw query and echoed as the
        // tag on both outcomes under type 50. This lets the listener tell which search and page a
        // result belongs to.
        String encodedQuery = query;
        try {
            encodedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final SearchPageKey key = new SearchPageKey(query, dataType, pageSize, pageIndex);
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/search/v2/range?query=" + encodedQuery +
                        "&dataType=" + dataType + "&pageSize=" + pageSize + "&pageIndex=" + pageIndex,
                50, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result1) {
                        result.AfOnResult(50, 0, "", result1, key);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        result.AfOnResult(50, code, errMsg, null, key);
                    }
                });
    }

    public void getShareUrl(final ResultListener result) {
        // GET with no query parameters; results report type 21 with a null tag.
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "vshow/user/share/serverandresource",
                21, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result1) {
                        result.AfOnResult(21, 0, "", result1, null);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        result.AfOnResult(21, code, errMsg, null, null);
                    }
                });
    }

    @Deprecated
    public void submitFeedback(int type, String msg, String contact, List<File> files, int starScore,
                               String source, ResultListener cl) {
        // Form fields for the feedback post: score is added only when starScore is above 0, and
        // contact and source only when non-empty. files must not be null and are keyed file1,
        // file2 and so on. BaseHttpCallback reports type 24 to cl.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));

        params.put("description", msg);
        if (starScore > 0) {
            params.put("score", String.valueOf(starScore));
        }

        if (!TextUtils.isEmpty(contact)) {
            params.put("contact", contact);
        }

        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }

        Map<String, File> fileParams = new HashMap<>();
        int i = 1;
        for (File file : files) {
            fileParams.put("file" + (i++), file);
        }

        HttpUtils.getInstance().postForm(getServiceUrl("lannetro/feedback"), params, "fileparam", fileParams,
                new BaseHttpCallback(24, cl));
    }

    public void checkVideoUpload(String uniqueId, ResponseCallback<VideoUploadStatus> success,
                                 ErrorCallback failure) {
        // Asks the upload host whether a video with this client unique id already exists. The id
        // is appended after the token and userId from getServiceUrl, and DataCallback parses
        // VideoUploadStatus under code 77.
        String url = this.getServiceUrl("vshow/video/exists/check", HostUrls.Companion.getUpgradeUrl());
        String param = "&client_video_unique_id=" + uniqueId;
        url += param;
        HttpUtils.getInstance().get(url, 77,
                new HttpUtils.DataCallback(VideoUploadStatus.class, success, failure));
    }

    public void getCommonShareUrl(String shareId, int shareType,
                                  int shareH5Type, final ResultListener result) {
        // shareH5Type picks the query key that carries shareId: video_id, activity_id, music_id,
        // duet_video_id, or agg_id for the three aggregate types. Any other value leaves url as
        // the bare base URL, and that is still requested. Example: VIDEO_SHARE with id v9 and type
        // 2 gives 'common-share-info/get?video_id=v9&type=2&share_h5_type=' followed by that
        // constant's value.
        String url = HostUrls.Companion.getBaseUrl();
        if (shareH5Type == ShareConfig.VIDEO_SHARE) {
            url = HostUrls.Companion.getBaseUrl() + "lannetro/video/common-share-info/get?video_id=" + shareId +
                    "&type=" + shareType + "&share_h5_type=" + shareH5Type;
        } else if (shareH5Type == ShareConfig.ACTIVITY_SHARE) {
            url = HostUrls.Companion.getBaseUrl() + "lannetro/video/common-share-info/get?activity_id=" + shareId +
                    "&type=" + shareType + "&share_h5_type=" + shareH5Type;
        } else if (shareH5Type == ShareConfig.MUSIC_SHARE) {
            url = HostUrls.Companion.getBaseUrl() + "lannetro/video/common-share-info/get?music_id=" + shareId +
                    "&type=" + shareType + "&share_h5_type=" + shareH5Type;
        } else if (shareH5Type == ShareConfig.DUET_SHARE) {
            url = HostUrls.Companion.getBaseUrl() + "lannetro/video/common-share-info/get?duet_video_id=" + shareId +
                    "&type=" + shareType + "&share_h5_type=" + shareH5Type;
        } else if (shareH5Type == ShareConfig.AGG_SHARE_1 || shareH5Type == ShareConfig.AGG_SHARE_2 ||
                shareH5Type == ShareConfig.AGG_SHARE_3) {
            url = HostUrls.Companion.getBaseUrl() + "lannetro/video/common-share-info/get?agg_id=" + shareId +
                    "&type=" + shareType + "&share_h5_type=" + shareH5Type;
        }

        HttpUtils.getInstance().get(url, 89,
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result1) {
                        // shareType is echoed as the tag under type 89 on both outcomes.
                        result.AfOnResult(89,
                                0, "", result1, shareType);
                        LogUtils.info(TAG, "response: " + result1);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        result.AfOnResult(89,
                                code, errMsg, null, shareType);
                        // The listener is called first, and the toast is then posted to the UI
                        // thread. Code 220020 with a non-empty message shows the server's message;
                        // every other failure shows the fixed network text.
                        ThreadUtils.runOnUiThread(() -> {
                            if (code == 220020 && !TextUtils.isEmpty(errMsg)) {
                                ToastUtil2.ToastUtilCompanion.showMessage(errMsg);
                            } else {
                                ToastUtil2.ToastUtilCompanion.showMessage("Network unavailable, please try again later");
                            }
                        });
                        LogUtils.info(TAG, "call fail" + code + errMsg);
                    }
                });
    }

    public void getInvestVideoList(String videoId, int pageId, int orderType,
                                   ResponseCallback<List<AfVideoInfo>> success,
                                   ErrorCallback failure) {
        // videoId is sent as activity_id. The parsed list is the data of VideosResponse.fromJson,
        // reported under code 26.
        String url = HostUrls.Companion.getBaseUrl()
                + "lannetro/video/v3/activity/videolist?activity_id=" + videoId
                + "&page_id=" + pageId + "&order_type=" + orderType;

        HttpUtils.getInstance().get(url, 26,
                new HttpUtils.HttpCallback<List<AfVideoInfo>>(success, failure) {
                    @Override
                    public List<AfVideoInfo> parseResponse(String response) {
                        return  VideosResponse.fromJson(response).getData();
                    }
        });
    }

    public void getInvestDetial(String activityId,
                                ResponseCallback<AfInvestInfo> success,
                                ErrorCallback failure) {
        String url = HostUrls.Companion.getBaseUrl()
                + "lannetro/video/activity/detail?activity_id=" + activityId;

        HttpUtils.getInstance().get(url, 27,
                new HttpUtils.HttpCallback<AfInvestInfo>(success, failure) {
            @Override
            public AfInvestInfo parseResponse(String response) {
                // Returns null when the body is not a JSON object. Otherwise the 'data' member is
                // passed to AfInvestInfo.parseFromJson. Gson's getAsJsonObject returns null when
                // that member is absent, so the parser may receive null.
                JsonObject data = JsonUtils.parseJson(response);
                if (data == null) {
                    return null;
                }
                JsonObject info = data.getAsJsonObject("data");
                return AfInvestInfo.parseFromJson(info);
            }
        });
    }

    public void getShortShareUrl(String url, int shareType, final ResultListener result) {
        JSONObject jsonString = new JSONObject();
        jsonString.put("url", url);
        // Posts the long URL in a JSON body; shareType is echoed as the tag under type 70.
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "shorturl/get", jsonString.toString(),
                new HttpUtils.HttpCallback() {

                    @Override
                    public void onSuccess(String result1) {
                        result.AfOnResult(70, 0, "", result1, shareType);

                        LogUtils.info(TAG, "response: " + result1);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        // On failure the long url goes in the message slot in place of errMsg,
                        // which only reaches the log.
                        result.AfOnResult(70, code, url, null, shareType);
                        LogUtils.info(TAG, "call fail" + code + errMsg);
                    }
                });

    }

    public void reportGoogleUtm(String body, final ResultListener result) {
        // Posts body unchanged to the log endpoint; both outcomes report type 61 with a null tag
        // and are logged.
        HttpUtils.getInstance().postJson(HostUrls.Companion.getLogEndpoint(), body, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String result1) {
                result.AfOnResult(61, 0, "", result1, null);
                LogUtils.info(TAG, "response: " + result1);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(61, code, errMsg, null, null);
                LogUtils.info(TAG, "call fail" + code + errMsg);
            }
        });
    }

    public void checkSMSCode(String country, String phone, String code, int type, final ResultListener result) {

        // Sends country code, phone, code and type as plain fields; results report type 55 with a
        // null tag.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/sms/code/check";
        JSONObject json = new JSONObject();
        json.put("pcc", country);
        json.put("phone", phone);
        json.put("code", code);
        json.put("type", type);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(55, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(55, i, s, null, null);
            }
        });
    }

    public void getSMSCode(String country, String phone, int type, final ResultListener result) {

        // Same fields as checkSMSCode without the code, plus a fixed package name; results report
        // type 54.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/sms/code/v2/get";

        JSONObject json = new JSONObject();
        json.put("pcc", country);
        json.put("phone", phone);
        json.put("type", type);
        json.put("package", "com.talriza.chat");
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(54, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(54, i, s, null, null);
            }
        });

    }

    public void phoneCheck(String phone, String phone_pcc, int type, boolean no_sms_code, final ResultListener result) {

        // Checks whether a phone account exists, with no_sms_code sent as a boolean; results
        // report type 83.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/phone/account/check";
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("pcc", phone_pcc);
        json.put("type", type);
        json.put("no_sms_code", no_sms_code);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(83, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(83, i, s, null, null);
            }
        });
    }

    public void phoneLogin(String pcc, String phone, String password, final ResultListener result) {
        // phone and password pass through AesCipher.encrypt and AesCipher.encryptPassword before
        // sending, with is_secret set to 1, while pcc goes as given. Results report type 57.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/phone/v2/login";
        JSONObject json = new JSONObject();
        json.put("pcc", pcc);
        json.put("phone", AesCipher.encrypt(phone));
        json.put("password", AesCipher.encryptPassword(password));
        json.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(57, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(57, i, s, null, null);
            }
        });
    }

    public void phoneRegister(String name, String password, String sms_access_token,
                              final ResultListener result) {

        // password is put as given with is_secret 1, unlike phoneLogin, which encrypts here, so
        // whatever form the caller passes is sent. Results report type 56.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/phone/register";
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("password", password);
        json.put("sms_access_token", sms_access_token);
        json.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(56, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(56, i, s, null, null);
            }
        });
    }

    public void phoneResetPassword(String password, String sms_access_token,
                                   final ResultListener result) {

        // Resets the password with the SMS access token; password is put as given with is_secret
        // 1. Results report type 58.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/password/reset";
        JSONObject json = new JSONObject();
        json.put("password", password);
        json.put("sms_access_token", sms_access_token);
        json.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(58, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(58, i, s, null, null);
            }
        });
    }

    public void phoneBind(String password, String sms_access_token,
                          final ResultListener result) {
        // The token goes in the query. password and is_secret are added only for a non-empty
        // password, so binding without a password sends just the SMS access token. Results report
        // type 59.
        token = AppPreferences.getInstance().getToken();
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/phone/bind?token=" + token;
        JSONObject json = new JSONObject();
        json.put("sms_access_token", sms_access_token);
        if (!TextUtils.isEmpty(password)) {
            json.put("password", password);
            json.put("is_secret", 1);
        }
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(59, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(59, i, s, null, null);
            }
        });
    }

    public void emailCheck(String email, final ResultListener result) {

        // Posts only the email; results report type 78.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/email/account/check";
        JSONObject json = new JSONObject();
        json.put("email", email);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(78, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(78, i, s, null, null);
            }
        });
    }

    public void emailCode(String email, final ResultListener result) {

        // Requests an email code; results report type 81.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/email/code/get";
        JSONObject json = new JSONObject();
        json.put("email", email);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(81, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(81, i, s, null, null);
            }
        });
    }

    public void emailCheckCode(String email, String code, final ResultListener result) {
        // Posts email and code; results report type 87.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/email/code/check";
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("code", code);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(87, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(87, i, s, null, null);
            }
        });
    }

    public void emailRegister(String email, String password, String email_access_token,
                              final ResultListener result) {
        // name is always sent as an empty string and is_secret as 1, while password is put as
        // given. Results report type 79.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/email/register";
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("password", password);
        json.put("name", "");
        json.put("email_access_token", email_access_token);
        json.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(79, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(79, i, s, null, null);
            }
        });
    }

    public void emailLogin(String email, String password, final ResultListener result) {
        // Sends email and password with is_secret 1, the password as given; results report type
        // 80.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/email/login";
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("password", password);
        json.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(80, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(80, i, s, null, null);
            }
        });
    }

    public void emailResetPwd(String email, String password, String code,
                              String email_access_token, final ResultListener result) {

        // Sends the code and the email access token together with the new password; results report
        // type 82.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/email/password/reset";
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("password", password);
        json.put("code", code);
        json.put("email_access_token", email_access_token);
        json.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(82, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(82, i, s, null, null);
            }
        });
    }

    public void emailBind(String password, String email_access_token, String email,
                          final ResultListener result) {
        // Builds the body with Gson rather than fastjson, adding password and is_secret only for a
        // non-empty password. The token goes in the query, a null result is tolerated, and both
        // outcomes use type 105.
        token = AppPreferences.getInstance().getToken();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("email_access_token", email_access_token);
        if (!TextUtils.isEmpty(password)) {
            jsonObject.addProperty("password", password);
            jsonObject.addProperty("is_secret", 1);
        }
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() +
                        "lannetro/user/email/bind?token=" + token, jsonObject.toString(),
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        if (result != null) {
                            result.AfOnResult(105, 0, "", s, null);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        if (result != null) {
                            result.AfOnResult(105, i, s, null, null);
                        }
                    }
                });
    }

    public void correctSystemTime(final ResultListener result) {

        // GET with no parameters; results report type 53 with a null tag.
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/active/user/time/correct", 53, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String s) {
                result.AfOnResult(53, 0, "", s, null);
            }

            @Override
            public void onError(int i, String s) {
                result.AfOnResult(53, i, s, null, null);
            }
        });
    }

    public void updateBackground(String url, final ResultListener result) {
        // Posts the new background URL with no token in the query; the two-argument HttpCallback
        // reports type 97.
        String path = HostUrls.Companion.getBaseUrl() + "lannetro/user/v3/me/background/update";
        JSONObject json = new JSONObject();
        json.put("url", url);
        HttpUtils.getInstance().postJson(path, json.toString(), new HttpUtils.HttpCallback(result, 97));
    }

    public void updateMusicTitle(String musicId, String title, final ResultListener result) {
        // The token goes in the query, with the music id and new title in the body; results report
        // type 47.
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        JSONObject json = new JSONObject();
        json.put("music_id", musicId);
        json.put("title", title);
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/video/music/updatetitle?token=" + token,
                json.toJSONString(), new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        result.AfOnResult(47, 0, "", s, null);
                    }

                    @Override
                    public void onError(int i, String s) {
                        result.AfOnResult(47, i, s, null, null);
                    }
                });
    }

    public ANRequest getLotteryInfo(final ResultListener result) {
        // getServiceUrlBuilder adds only the token, and only when it is non-empty, with no userId.
        // The ANRequest is returned to the caller, and results report type 36.
        Uri.Builder builder = getServiceUrlBuilder("lannetro/operate/activity/reward/config", HostUrls.Companion.getBaseUrl());
        return HttpUtils.getInstance().get(builder.toString(), 36,
                new HttpUtils.HttpCallback(result, 36));
    }

    public ANRequest addLotteryOpportunity(int taskType, String shareId, final ResultListener result) {
        // appendQueryParameter encodes each value, so task 2 with share id 'a b' adds
        // 'task_type=2&share_id=a%20b' after the token. share_id is left out when empty. Results
        // report type 37.
        Uri.Builder builder = getServiceUrlBuilder("lannetro/operate/activity/reward/getchance", HostUrls.Companion.getBaseUrl());
        builder.appendQueryParameter("task_type", String.valueOf(taskType));
        if (!TextUtils.isEmpty(shareId)) {
            builder.appendQueryParameter("share_id", shareId);
        }
        return HttpUtils.getInstance().get(builder.toString(), 37,
                new HttpUtils.HttpCallback(result, 37));
    }

    public ANRequest getOperationActivity(ResponseCallback<OperationActivityInfo> success,
                                          ErrorCallback failure) {
        // DataCallback parses OperationActivityInfo under code 69, and the ANRequest is returned.
        Uri.Builder builder = getServiceUrlBuilder("lannetro/operate/activity/common/config", HostUrls.Companion.getBaseUrl());
        return HttpUtils.getInstance().get(builder.toString(), 69,
                new HttpUtils.DataCallback(
                        OperationActivityInfo.class,
                        success,
                        failure));
    }

    public ANRequest getFcmTopics(String language, String timeZone, String gender,
                                  String firebaseToken,
                                  ResponseCallback<List<String>> success,
                                  ErrorCallback failure) {
        // Uses the share-API host. language, timezone and firebase_token are always appended, and
        // gender only when non-empty. The response is parsed as a list of strings under code 67.
        Uri.Builder builder = getServiceUrlBuilder("lannetro/msg/fcm/config/topics", HostUrls.Companion.getShareApiUrl());
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("timezone", timeZone);
        if (!TextUtils.isEmpty(gender)) {
            builder.appendQueryParameter("gender", gender);
        }
        builder.appendQueryParameter("firebase_token", firebaseToken);
        return HttpUtils.getInstance().get(builder.toString(), 67,
                new HttpUtils.ListDataCallback(
                        String.class,
                        success,
                        failure));
    }

    public void reportFcmToken(String body, final ResultListener result) {
        // Uses the method-3 overload with a null tag and function type 0, on the share-API host
        // and the same path as MESSAGE_FCM_REPORT_URL.
        postJson(getServiceUrl("lannetro/msg/fcm/report", HostUrls.Companion.getShareApiUrl()), body, null, 3, result, 0);
    }

    public void getHelperMenu(int dataType, ResponseCallback<List<HelperInfo>> success, ErrorCallback failure) {
        // data_type follows the query from getServiceUrl, and the list of HelperInfo is requested
        // at IMMEDIATE priority.
        String url = getServiceUrl("lannetro/user/inform/config/list", HostUrls.Companion.getBaseUrl()) + "&data_type=" + dataType;
        HttpUtils.getInstance().get(url, new HttpUtils.ListDataCallback(HelperInfo.class, success, failure),
                Priority.IMMEDIATE, false, false, null, false);
    }

    /**
     * Puts val only when it is neither null nor empty, so editProfile and editBirthday leave out
     * fields the caller did not supply.
     */
    public void setJson(JSONObject json, String key, String val) {
        if (!TextUtils.isEmpty(val))
            json.put(key, val);
    }

    /**
     * 编辑个人信息
     *
     * @param callback
     */
    public void editProfile(String userBg, String userName, String gender, String userBirthday, String userDesc, String duoduoId, final HttpUtils.HttpCallback callback) {
        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        // getUserInfo() must not return null here. The cached id is sent as a number when it
        // parses as a long; a non-numeric id is logged and its key omitted. Empty profile fields
        // are skipped by setJson.
        String id = CacheManager.getInstance().getUserInfo().getId();
        String path = HostUrls.Companion.getBaseUrl() + "lannetro/user/v3/profile/update?token=" + token;
        JSONObject json = new JSONObject();
        setJson(json, "avatarUrl", userBg);
        setJson(json, "name", userName);
        setJson(json, "sex", gender);
        setJson(json, "birthday", userBirthday);
        setJson(json, "userBio", userDesc);
        setJson(json, "lannetroId", duoduoId);
        if (!TextUtils.isEmpty(id)) {
            try {
                json.put("id", Long.parseLong(id));
            } catch (NumberFormatException e) {
                LogUtils.error("UseOkHttp", "editProfile: " + e);
            }
        }
        setJson(json, "userId", Userid);
        // The caller's HttpCallback receives the outcome directly, with no ResultListener type.
        HttpUtils.getInstance().postJson(path, json.toJSONString(), callback);
    }

    /**
     * 编辑 birthday
     *
     * @param callback
     */
    public void editBirthday(String userBirthday, final HttpUtils.HttpCallback callback) {
        // Sends only the birthday, which is skipped when empty, so the body may be just '{}'.
        String path = HostUrls.Companion.getBaseUrl() + "lannetro/user/birthday/check";
        JSONObject json = new JSONObject();
        setJson(json, "birthday", userBirthday);
        HttpUtils.getInstance().postJson(path, json.toJSONString(), callback);
    }

    public void settingAllowStrangerSend(boolean permission, final HttpUtils.HttpCallback callback) {
        token = AppPreferences.getInstance().getToken();
        // permission is sent unchanged as is_block_stranger, with the token in the query.
        String path = HostUrls.Companion.getBaseUrl() + "im/stranger/block?token=" + token;
        JSONObject json = new JSONObject();
        json.put("is_block_stranger", permission);
        HttpUtils.getInstance().postJson(path, json.toJSONString(), callback);
    }

    public void getCommonConfig(boolean useGet, final HttpUtils.HttpCallback callback) {
        // An empty SIM-support reading becomes '-1'. Only '1' also fetches the virtual-SIM status;
        // otherwise vsimStatus is sent empty.
        String isDefSim = AndroidUtils.getSimoSupport();
        String isDefSimName = "";
        if (TextUtils.isEmpty(isDefSim)) {
            isDefSim = "-1";
        } else {
            if (isDefSim.equals("1")) {
                isDefSimName = AndroidUtils.getVsimStatus();
            }
        }

        // startCount is the sum of two stored counters, so 3 dispatches and 1 miss send
        // startCount=4.
        int newUserCnt = AppPreferences.getInstance().getInt("newUserDispatchCnt", 0);
        int newUserMissCnt = AppPreferences.getInstance().getInt("newUserDispatchMissCnt", 0);
        int statisticsVersion = StatisticsMmkv.INSTANCE.getConfigVersion();

        // definitionType stays -1 when the provider is missing or any step of the lookup chain
        // throws.
        int defType = -1;
        try {
            IPopularProvider popularProvider = (IPopularProvider) ARouter.getInstance().navigation(IPopularProvider.class);
            if (popularProvider != null) {
                defType = popularProvider.getPlayerConfig().getCurrentQuality().getDefinitionType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String args = "?version=" + VshowApplication.osInfo.getVersioncode() + "&simCount=" + VshowApplication.osInfo.getSimCount() + "&supportSimo=" +
                isDefSim + "&vsimStatus=" + isDefSimName + "&definitionType=" + defType + "&startCount=" + (newUserCnt + newUserMissCnt)
                + "&statistics_version=" + statisticsVersion;
        // Uses the API host rather than the base host, with all values joined into the query as
        // read.
        String url = HostUrls.Companion.getApiUrl() + "lannetro/common/config" + args;

        // useGet selects the coded get with request code 41. Otherwise the flagged get is used at
        // HttpUtils.PRIORITY with its last flag set to true.
        if (useGet) {
            HttpUtils.getInstance().get(url, 41, callback);
        } else {
            HttpUtils.getInstance().get(url, callback, HttpUtils.PRIORITY, false, false, null, true);
        }
    }

    public void checkFileUpload(String md5, ResponseCallback<FileUploadStatus> success, ErrorCallback failure) {
        // Asks the upload host whether a file with this MD5 exists; DataCallback parses
        // FileUploadStatus under code 78.
        String url = this.getServiceUrl("vshow/file/v2/check", HostUrls.Companion.getUpgradeUrl());
        String param = "&md5=" + md5;
        url += param;
        HttpUtils.getInstance().get(url,
                78,
                new HttpUtils.DataCallback(FileUploadStatus.class, success, failure));
    }

    public void saveUploadVideo(AfUploadVideoInfo info, ResponseCallback<SaveVideoResponse> success,
                                ErrorCallback failure) {
        String url = getServiceUrl("vshow/video/save", HostUrls.Companion.getUpgradeUrl());
        // ts is both sent and mixed into the sign, so the same value must be used in both places.
        long ts = System.currentTimeMillis();
        String videoTitle = info.title;
        if (videoTitle == null) {
            videoTitle = "";
        }
        int vw = info.width;
        int vh = info.height;
        long duration = info.time;
        // a square original video keeps its original size
        if (info.is_origin_video == 1) {
            int originHeight = info.origin_height;
            int originWidth = info.origin_width;
            if (originHeight == originWidth) {
                vh = originHeight;
                vw = originWidth;
            }
        }
        String token = AppPreferences.getInstance().getToken();
        String userId = AppPreferences.getInstance().getUserId();
        AfUploadVideoInfo.FileUploadInfo videoFile = info.getUploadFile("videoFile");
        AfUploadVideoInfo.FileUploadInfo coverFile = info.getUploadFile("coverFile");
        AfUploadVideoInfo.FileUploadInfo musicFile = info.getUploadFile("musicFile");
        AfUploadVideoInfo.FileUploadInfo imageFile = info.getUploadFile("imageFile");
        Map<String, Object> params = createPostParams();
        String fileMd5;
        // Two request shapes. Without an image file this is a video post, and the video and cover
        // must both have uploaded; otherwise failure gets code 1 and the method returns before
        // sending, so failure must be non-null. With an image file it is a photo post whose fields
        // come from AfUploadPhotoInfo.
        if (imageFile == null) {
            if (videoFile == null || coverFile == null) {
                Logger2.instance.warn(TAG, "music or video file not upload successfully");
                failure.onError(1, "music or video file not found");
                return;
            }
            fileMd5 = videoFile.getMd5();
            params.put("videoUrl", videoFile.getRemoteUrl());
            // Besides sending the cover URL, the remote cover URL is written back into
            // info.CoverUrl.
            info.CoverUrl = coverFile.getRemoteUrl();
            params.put("imageUrl", coverFile.getRemoteUrl());
            // A server music id takes priority over an uploaded music file. For the uploaded file,
            // the title gets the user's name appended, its remote URL is sent, and getUserInfo()
            // must be non-null. Both cases send the fixed musicDuration 15000.
            if (!TextUtils.isEmpty(info.music_id)) {
                params.put("musicId", info.music_id);
                params.put("musicTitle", info.music_title);
                params.put("musicDuration", 15000);
            } else if (musicFile != null) {
                String userName = CacheManager.getInstance().getUserInfo().getName();
                params.put("musicTitle", info.music_title + userName);
                params.put("musicDuration", 15000);
                params.put("musicUrl", musicFile.getRemoteUrl());
            }
        } else {
            Logger2.instance.warn(TAG, "upload photo");
            fileMd5 = imageFile.getMd5();
            // If info is not an AfUploadPhotoInfo, only fileMd5 is set in this branch, so neither
            // pic_album nor imageUrl is sent.
            if (info instanceof AfUploadPhotoInfo) {
                UploadPhotoBody body = new UploadPhotoBody();
                AfUploadPhotoInfo photoInfo = (AfUploadPhotoInfo) info;
                PhotoPerViewMusic perViewMusic = photoInfo.getPhotoPerViewMusic();
                if (perViewMusic != null) {
                    String musicId;
                    if (perViewMusic.getMusicId() == null) {
                        musicId = "";
                    } else {
                        musicId = perViewMusic.getMusicId();
                    }
                    body.setMusicId(musicId);
                    body.setMusicStartTime(perViewMusic.getMusicStartTime());
                    body.setMusicEndTime(perViewMusic.getMusicEndTime());
                }
                List<Photo> photos = new ArrayList<>();
                body.setPhotoList(photos);
                List<MediaInfo> mediaList = photoInfo.getMediaList();
                if (mediaList != null) {
                    for (MediaInfo media : mediaList) {
                        // Media without a remote URL are logged and skipped. Each kept photo
                        // records its local file length, which File.length() reports as 0 when the
                        // file is missing.
                        if (TextUtils.isEmpty(media.remoteUrl)) {
                            Log.e(TAG, "mediaInfo.remoteUrl is null");
                            continue;
                        }
                        long length = new File(media.filePath).length();
                        photos.add(new Photo(media.remoteUrl, media.width, media.height, length));
                    }
                }
                params.put("pic_album", body);
                // Without an uploaded cover, getCoverIndex() selects from photos, which holds only
                // media that had a remote URL; the index must be within that list.
                if (coverFile != null) {
                    params.put("imageUrl", coverFile.getRemoteUrl());
                } else {
                    params.put("imageUrl", photos.get(photoInfo.getCoverIndex()).getUrl());
                }
            }
        }
        // The sign is MD5 over token, ts, fileMd5, title, height, width, duration and userId,
        // joined with no separator. The same values are put below and must not change after this
        // line. Example: token t, ts 100, md5 m, an empty title, 1920, 1080, 15000 and user u hash
        // the string 't100m1920108015000u'. A null token or fileMd5 joins as the text 'null'.
        String sign = getStringMD5(token + ts + fileMd5 + videoTitle + vh + vw + duration + userId);
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("ts", ts);
        params.put("fileMd5", fileMd5);
        params.put("videoHeight", vh);
        params.put("videoWidth", vw);
        params.put("videoDuration", duration);
        params.put("videoTitle", videoTitle);
        // duetCameraType is sent only together with a non-empty duet video id.
        if (!TextUtils.isEmpty(info.duetVideoId)) {
            params.put("duetVideoId", info.duetVideoId);
            params.put("duetCameraType", info.duetCameraType);
        }
        if (!TextUtils.isEmpty(info.getMvId())) {
            params.put("mvId", info.getMvId());
        }
        if (!TextUtils.isEmpty(info.videoMvId)) {
            params.put("videoMvId", info.videoMvId);
        }
        CharSequence stickerId = info.getStickerId();
        if (!TextUtils.isEmpty(stickerId)) {
            params.put("chartletId", stickerId);
        }
        int frontChartletId = info.frontChartletId;
        // A front sticker id of 0 is left out.
        if (frontChartletId != 0) {
            params.put("frontChartletId", frontChartletId);
        }
        if (!TextUtils.isEmpty(info.getUploadId())) {
            params.put("clientVideoUniqueId", info.getUploadId());
        }
        if (!TextUtils.isEmpty(info.choose_flag)) {
            params.put("activityIconItemID", info.choose_flag);
        }
        List<HashTagInfo> hashTags = info.hashTags;
        // Only tag names are sent, as activityTitleList, and only when at least one tag exists.
        if (hashTags != null && hashTags.size() > 0) {
            List<Object> tagNames = new ArrayList<>();
            for (HashTagInfo tag : info.hashTags) {
                tagNames.add(tag.getName());
            }
            params.put("activityTitleList", tagNames);
        }
        List<Integer> textColorIdList = info.mTextColorIdList;
        if (textColorIdList != null) {
            params.put("textColorIdList", textColorIdList);
        }
        List<Integer> postChartletIdList = info.mPostChartletIdList;
        if (postChartletIdList != null) {
            params.put("postChartletIdList", postChartletIdList);
        }
        // These fields are put with no emptiness check, unlike the optional ones above.
        params.put("canvasBgId", info.mCanvasBgId);
        params.put("visibility", info.getVisibility());
        params.put("lng", info.lng);
        params.put("lat", info.lat);
        params.put("country_code", info.country_code);
        params.put("postal_code", info.postal_code);
        params.put("city", info.city);
        List<MentionList> mentionList = info.mention_list;
        if (mentionList != null && !mentionList.isEmpty()) {
            params.put("mention_list", info.mention_list);
        }
        // The whole map, including the nested UploadPhotoBody and lists, is serialized by
        // JsonUtils.toJson; DataCallback parses SaveVideoResponse.
        HttpUtils.getInstance().postJson(url, JsonUtils.toJson(params),
                new HttpUtils.DataCallback(SaveVideoResponse.class, success, failure));
    }

    public void uploadSavePhoto(AfUploadVideoInfo info, ResponseCallback<PhotoUploadResponse> success,
                                ErrorCallback failure) {
        // Builds one photo entry, with the token from createPostParams inside the entry, and wraps
        // it in a one-element photos array, so the top level holds only photos. url takes the
        // value of info.getPicFile(), and the reply is parsed with PhotoUploadResponse.fromJson.
        String url = this.getServiceUrl("vpas/photo-album/save", HostUrls.Companion.getBaseUrl());
        Map<String, Object> params = createPostParams();
        params.put("width", info.width);
        params.put("height", info.height);
        params.put("size", info.getVideoRealSize());
        params.put("url", info.getPicFile());
        params.put("filters", info.mFilterIdList);
        params.put("text_colors", info.mTextColorIdList);
        params.put("post_chartlets", info.mPostChartletIdList);
        params.put("front_chartlets", info.mFrontChartletIdList);
        params.put("ratio_type", info.ratioType);
        Map<String, Object> param = new HashMap<>();
        List<Map<String, Object>> paramList = new ArrayList<>();
        paramList.add(params);
        param.put("photos", paramList);
        HttpUtils.getInstance().postJson(url, JsonUtils.toJson(param),
                new HttpUtils.HttpCallback<PhotoUploadResponse>(success, failure) {
                    @Override
                    public PhotoUploadResponse parseResponse(String response) {
                        return PhotoUploadResponse.fromJson(response);
                    }
        });
    }

    @Deprecated
    public void uploadVideo(AfUploadVideoInfo info,
                            final HttpUtils.HttpCallback callback) {
        // Multipart upload that sends the video, cover and optional music files in one request and
        // every other value in the query string.
        File vFile = new File(info.videoFile);
        File pFile = new File(info.getPicFile());
        File mFile = null;

        String VideoUrl = HostUrls.Companion.getUpgradeUrl() + "vshow/v3/upload/imgAndVideo?";

        long ts = System.currentTimeMillis();
        String videoTitle = info.title;
        int vw = info.width;
        int vh = info.height;
        long duration = info.time;

        // The title is URL-encoded for the query but hashed raw below, so the sign covers the
        // unencoded text.
        String encodedTitle;
        if (!TextUtils.isEmpty(videoTitle))
            encodedTitle = encodeStringUrl(videoTitle);
        else encodedTitle = "";

        token = AppPreferences.getInstance().getToken();
        Userid = AppPreferences.getInstance().getUserId();
        String fileMd5 = getFileMD5(vFile);
        String sign;
        // With an empty title, the title is left out of the hash entirely. With title 'hi', the
        // hash input is token, ts, md5, 'hi', height, width, duration and user id joined without
        // separators.
        if (!TextUtils.isEmpty(videoTitle))
            sign = getStringMD5(token + ts + fileMd5 + videoTitle + vh + vw + duration + Userid);
        else
            sign = getStringMD5(token + ts + fileMd5 + vh + vw + duration + Userid);

        String param = "ts=" + ts + "&fileMd5=" + fileMd5 + "&token=" + token + "&userId=" + Userid +
                "&sign=" + sign + "&videoTitle=" + encodedTitle + "&videoHeight=" + vh +
                "&videoWidth=" + vw + "&videoDuration=" + duration;

        if (!TextUtils.isEmpty(info.tag)) {
            param = param + "&activityID=" + info.tag;
        }
        if(!TextUtils.isEmpty(info.choose_flag)){
            param = param + "&activityIconItemID=" + info.choose_flag;
        }
        // A server music id sends id, title and 15 * 1000 as the duration, with no music file.
        // Otherwise a chosen audio path is attached only if the file exists, titled with the
        // user's name appended. A missing file sets mFile back to null, so upload receives none.
        if (!TextUtils.isEmpty(info.music_id)) {
            param = param + "&musicId=" + info.music_id;
            param = param + "&musicTitle=" + info.music_title;
            param = param + "&musicDuration=" + 15 * 1000;
        } else if (!TextUtils.isEmpty(info.choose_audio)) {
            mFile = new File(info.choose_audio);
            if (mFile.exists()) {
                String userName = CacheManager.getInstance().getUserInfo().getName();
                param = param + "&musicTitle=" + info.music_title + userName;
                param = param + "&musicDuration=" + 15 * 1000;
            } else {
                mFile = null;
            }
        }
        if (!TextUtils.isEmpty(info.duetVideoId)) {
            param += "&duetVideoId=" + info.duetVideoId; // duet video
        }
        if (!TextUtils.isEmpty(info.getUploadId())) {
            param += "&clientVideoUniqueId=" + info.getUploadId();
        }
        if (!TextUtils.isEmpty(info.getMvId())) {
            param += "&mvId=" + info.getMvId();
        }
        if (!TextUtils.isEmpty(info.getStickerId())) {
            param += "&chartletId=" + info.getStickerId();
        }

        VideoUrl = VideoUrl + param;
        // Only the path is logged, so the query with token and sign stays out of the log.
        Log.w("HttpUtils", "video upload url:=" + Uri.parse(VideoUrl).getPath());
        HttpUtils.getInstance().upload(VideoUrl, vFile, pFile, mFile, callback);
    }

    public void uploadWithClip(AfUploadVideoInfo.FileUploadInfo info, String ticket, int size,
                               OkHttpResponseListener listener) {
        String url;
        // An imageFile part goes to the photo-album zip path and any other part to the general
        // file path, both on the message host. The MD5 follows the query from getServiceUrl, and
        // uploadFileSegment sends the file under the given ticket and segment size to listener.
        if (TextUtils.equals(info.getName(), "imageFile")) {
            url = getServiceUrl("lannetro/file/pic-album-zip/upload", HostUrls.Companion.getMessageUrl());
        } else {
            url = getServiceUrl("vshow/file/upload", HostUrls.Companion.getMessageUrl());
        }
        url += "&md5=" + info.getMd5();
        File file = new File(info.getPath());
        Logger2.instance.debug(TAG, "upload file " + ticket + " to " + Uri.parse(url).getPath());
        HttpUtils.getInstance().uploadFileSegment(url, ticket, file, info.getFileName(),
                size, listener);
    }

    /**
     * 视频置顶
     */
    public void videoSwitchPin(String videoId, int pinned, final ResultListener result) {
        // Sends the video id and pinned value as given; results use the two-argument HttpCallback
        // under type 96.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/v3/users/switch-video-pin" +
                "?video_id=" + videoId + "&pinned=" + pinned;
        HttpUtils.getInstance().get(url, 96,
                new HttpUtils.HttpCallback(result, 96));
    }

    public void getCollectList(int pageId, ResponseCallback<List<AfCollectInfo>> success,
                               ErrorCallback failure) {
        String url = HostUrls.Companion.getBaseUrl()
                + "lannetro/video/v2/aggs/aggslist?page_id=" + pageId;

        HttpUtils.getInstance().get(url, 49,
                new HttpUtils.HttpCallback<List<AfCollectInfo>>(success, failure) {
                    @Override
                    public List<AfCollectInfo> parseResponse(String response) {
                        // Starts empty, so a body that is not a JSON object yields an empty list.
                        List<AfCollectInfo> aggs = new ArrayList<>();
                        JsonObject data = JsonUtils.parseJson(response);
                        if (data != null) {
                            try {
                                // A missing data member makes getAsJsonArray return null, and the
                                // loop throws; that is caught below, so the list stays empty. An
                                // item that fails to parse stops the loop and keeps the items
                                // parsed before it.
                                JsonArray list = data.getAsJsonArray("data");
                                for (JsonElement elem : list) {
                                    AfCollectInfo info = AfCollectInfo.parseFromJson(elem);
                                    aggs.add(info);
                                }
                            } catch (Exception e) {
                                // malformed items end the list
                            }
                        }
                        return aggs;
                    }
        });
    }

    public void getAggVideoList(int aggType, String aggId, int page, int order,
                                ResponseCallback<List<AfVideoInfo>> success, ErrorCallback failure) {
        // Aggregate type, id, order and page are joined as given; the list is the data of
        // VideosResponse.fromJson under code 120.
        String url = HostUrls.Companion.getBaseUrl()
                + "lannetro/video/agg/video-list?agg_type=" + aggType + "&agg_id=" + aggId
                + "&order=" + order + "&page=" + page;
        HttpUtils.getInstance().get(url, 120,
                new HttpUtils.HttpCallback<List<AfVideoInfo>>(success, failure) {
                    @Override
                    public List<AfVideoInfo> parseResponse(String response) {
                        return VideosResponse.fromJson(response).getData();
                    }
                });
    }

    public void getBannerList(ResponseCallback<List<AfBannerInfo>> success, ErrorCallback failure) {
        // ListDataCallback parses AfBannerInfo items under code 42.
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/banner/v2/getlist", 42,
                new HttpUtils.ListDataCallback(AfBannerInfo.class, success, failure));
    }

    public void getFunctionConfig(ResponseCallback<FunctionConfigData> success, ErrorCallback failure) {
        // Joins the push endpoint, a '/' and the config-pull path under request code 0;
        // DataCallback takes an extra false flag here.
        HttpUtils.getInstance().get(HostUrls.Companion.getPushEndpoint() + "/lannetro/mps/common/config/pull", 0,
                new HttpUtils.DataCallback(FunctionConfigData.class, success, failure, false));
    }

    /**
     * 获取 mv 分类表
     *
     * @param sort sort order
     */
    public void AfGetMvCategoryList(int sort, final ResultListener result) {
        // The cache flag comes from StringRes.isEnabledFor(75). Both outcomes report type 75, and
        // the success body is logged.
        String url = HostUrls.Companion.getBaseUrl()
                + "lannetro/video/mv-category/list"
                + "?sort=" + sort;

        Logger2.instance.info(TAG, "AfGetMvCategoryList url = " + url);

        HttpUtils.getInstance().get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger2.instance.info(TAG, "AfGetMvCategoryList result = " + response);
                result.AfOnResult(75, 0, "", response, null);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(75, code, errMsg, null, null);
            }
        }, Priority.MEDIUM, false, StringRes.isEnabledFor(75), null, false);
    }

    /**
     * 获取 mv 列表
     *
     * @param mvCategoryId mv category id
     */
    public void AfGetMvList(int page, int isDeprecated, int mvCategoryId, final ResultListener result) {
        String url;
        // isDeprecated 1 requests the older list filtered by is_apply_upload and sends neither
        // page nor category. Any other value uses the paged v2 list. page is echoed as the tag
        // under type 74 on both outcomes.
        if (isDeprecated==1) {
            url = HostUrls.Companion.getBaseUrl()
                    + "lannetro/video/mv/list"
                    + "?is_apply_upload=1";
        } else {
            url = HostUrls.Companion.getBaseUrl()
                    + "lannetro/video/mv/v2/list"
                    + "?page_num=" + page + "&mv_category_id=" + mvCategoryId ;
        }
        Logger2.instance.info(TAG, "AfGetMvList url = " + url);

        HttpUtils.getInstance().get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger2.instance.info(TAG, "AfGetMvList result = " + response);
                result.AfOnResult(74, 0, "", response, page);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(74, code, errMsg, null, page);
            }
        }, Priority.MEDIUM, false, false, null, false);
    }

    /**
     * 根据合拍视频id 获取视频列表
     *
     * @param order_type 排序类型
     * @param page       页码
     */
    public void getDuetVideoList(String videoId, String videoDuetId,int page, int order_type,   ResponseCallback<List<AfVideoInfo>> success,
                                 ErrorCallback failure) {
        // The duet id, page and order go in the query; the list is the data of
        // VideosResponse.fromJson under code 73.
        String url = HostUrls.Companion.getBaseUrl()
                + "lannetro/video/duet/videolist?" +
                "duet_video_id=" + videoDuetId + "&" +
                "page_id=" + page + "&" +
                "order_type=" + order_type;
        HttpUtils.getInstance().get(url, 73,
                new HttpUtils.HttpCallback<List<AfVideoInfo>>(success, failure) {
                    @Override
                    public List<AfVideoInfo> parseResponse(String response) {
                        return  VideosResponse.fromJson(response).getData();
                    }
                });
    }

    /**
     * 获取合拍视频的详情
     *
     * @param duet_video_id 合拍视频id
     */
    public void getDuetDetial(String duet_video_id,
                                ResponseCallback<AfDuetInfo> success,
                                ErrorCallback failure) {
        String url = HostUrls.Companion.getBaseUrl()
                + "lannetro/video/duet/detail?duet_video_id=" + duet_video_id;

        HttpUtils.getInstance().get(url, 72,
                new HttpUtils.HttpCallback<AfDuetInfo>(success, failure) {
                    @Override
                    public AfDuetInfo parseResponse(String response) {
                        // Null for a non-object body; otherwise the data member, possibly null, is
                        // parsed by AFDuetInfoUtils.
                        JsonObject data = JsonUtils.parseJson(response);
                        if (data == null) {
                            return null;
                        }
                        JsonObject info = data.getAsJsonObject("data");
                        return AFDuetInfoUtils.Companion.parseFromJson(info);
                    }
                });
    }

    public void getDuetListByUser(String userId, int page, ResponseCallback<UserDuetResponse> success,
                                  ErrorCallback failure) {
        // Requests the user's duet aggregates page by page under code 96, the same number used by
        // videoSwitchPin.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/dueted-agg-list/get?user_id=" + userId + "&page=" + page;
        HttpUtils.getInstance().get(url, 96,
                new HttpUtils.HttpCallback<UserDuetResponse>(success, failure) {
                    @Override
                    public UserDuetResponse parseResponse(String response) {
                        return UserDuetResponse.fromJson(response);
                    }
                });
    }

    /**
     * 获取mv 的详情
     */
    public void mvDetail(String mvId, final ResultListener result) {
        // GET with the mv id; both outcomes report type 76 with a null tag.
        String url = HostUrls.Companion.getBaseUrl()
                + "lannetro/video/mv/detail"
                + "?mv_id=" + mvId;

        HttpUtils.getInstance().get(url, 76, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                result.AfOnResult(76, 0, "", response, null);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(76, code, errMsg, null, null);
            }
        });
    }

    public void getMusicCollectDetial(String musicId, ResponseCallback<AfMusicColletInfo> success,
                                      ErrorCallback failure) {
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/music/detail?music_id=" + musicId;
        HttpUtils.getInstance().get(url, 45,
                new HttpUtils.HttpCallback<AfMusicColletInfo>(success, failure) {
                    @Override
                    public AfMusicColletInfo parseResponse(String response) {
                        // Null for a non-object body; otherwise the data member goes to
                        // MusicCollectParser.
                        JsonObject data = JsonUtils.parseJson(response);
                        if (data == null) {
                            return null;
                        }
                        JsonObject info = data.getAsJsonObject("data");
                        return MusicCollectParser.INSTANCE.parse(info);
                    }
                });
    }

    public void getMusicCollectVideoList(String videoId, String musicId, int pageId, int orderType,
                                         ResponseCallback<List<AfVideoInfo>> success, ErrorCallback failure) {
        // Video id, music id, page and order are joined as given; the list is the data of
        // VideosResponse.fromJson under code 46.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/music/videolist?video_id=" + videoId
                + "&music_id=" + musicId + "&page_id=" + pageId + "&order_type=" + orderType;
        HttpUtils.getInstance().get(url, 46,
                new HttpUtils.HttpCallback<List<AfVideoInfo>>(success, failure) {
                    @Override
                    public List<AfVideoInfo> parseResponse(String response) {
                        return VideosResponse.fromJson(response).getData();
                    }
                });
    }

    public void uploadImage(final File file, final HttpUtils.HttpCallback cl) {
        // The realtime host URL itself is the upload target, with no path or token added.
        String url = HostUrls.Companion.getRealtimeUrl();
        HttpUtils.getInstance().uploadImage(url, file, cl);
    }

    public void getAbTestData(final ResultListener result) {
        // GET of the A/B config through the two-argument HttpCallback under type 121.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/common/config/ab";
        HttpUtils.getInstance().get(url, 121,
                new HttpUtils.HttpCallback(result, 121));
    }

    public void uploadPhoto(File file, final HttpUtils.HttpCallback cl, UploadProgressListener progress) {
        // Same target as uploadImage, sent at HIGH priority with progress reported to the
        // listener.
        String url = HostUrls.Companion.getRealtimeUrl();
        HttpUtils.getInstance().uploadPhoto(url, file, cl, Priority.HIGH, progress);
    }

    public void uploadLog(String path, String fileName, HttpUtils.HttpCallback cl, String token) {
        File file = new File(path);
        // When the file does not exist, no request is made and cl is never called.
        if (file.exists()) {
            String url = HostUrls.Companion.getUpgradeUrl() + "lannetro/error/log/upload";
            HttpUtils.getInstance().uploadLog(url, file, fileName, cl, token);
        }
    }

    /**
     * get the musicList.
     */
    public void getMusicList(int pageId, final ResultListener result, boolean noCache) {
        get(HostUrls.Companion.getBaseUrl() + "lannetro/video/music/online?page_id=" + pageId, result,
                48, noCache);
    }

    public void checkbookMusic(String musicId, final ResultListener cl) {
        // The path is appended with a leading '/'. Both outcomes report type 99 with a null tag
        // and are logged.
        String url = HostUrls.Companion.getBaseUrl() + "/lannetro/video/music/subscribed/check?music_id=" + musicId;
        HttpUtils.getInstance().get(url, 99, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String response) {
                cl.AfOnResult(99,
                        0, "", response, null);

                LogUtils.info(TAG, "response: " + response);
            }

            @Override
            public void onError(int code, String errMsg) {
                cl.AfOnResult(99,
                        code, errMsg, null, null);
                LogUtils.info(TAG, "call fail" + code + errMsg);
            }
        });
    }

    /**
     * subscribe music.
     */
    public void bookMusic(String musicid, final ResultListener result) {
        token = AppPreferences.getInstance().getToken();
        // Token and music id go in the query; both outcomes report type 90 and are logged.
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/video/music/subscribe?token=" + token + "&music_id=" + musicid,
                90, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result1) {
                        result.AfOnResult(90,
                                0, "", result1, null);
                        LogUtils.info(TAG, "response: " + result1);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        result.AfOnResult(90,
                                code, errMsg, null, null);
                        LogUtils.info(TAG, "call fail" + code + errMsg);
                    }
                });
    }

    public void deletePhoto(String albumId, final ResultListener result) {
        // Posts the album id with token and user id in the query, and the local Userid shadows the
        // field. A null result is tolerated, and both outcomes use type 114.
        JSONObject json = new JSONObject();
        json.put("album_id", albumId);
        token = AppPreferences.getInstance().getToken();
        String Userid = AppPreferences.getInstance().getUserId();
        String url = HostUrls.Companion.getBaseUrl() + "vpas/photo-album/delete?token=" + token + "&userId=" + Userid;
        HttpUtils.getInstance().postJson(url, json.toJSONString(), new HttpUtils.HttpCallback<String>() {

            @Override
            public void onSuccess(String s) {
                if (result != null) {
                    result.AfOnResult(114,
                            0, "", s, null);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (result != null) {
                    result.AfOnResult(114,
                            i, s, null, null);
                }
            }
        });
    }


    public void dislikePhoto(String albumId, final ResultListener result) {
        // Same shape as deletePhoto, against the dislike path and reporting type 117.
        JSONObject json = new JSONObject();
        json.put("album_id", albumId);
        token = AppPreferences.getInstance().getToken();
        String Userid = AppPreferences.getInstance().getUserId();
        String url = HostUrls.Companion.getBaseUrl() + "vpas/photo-album/dislike?token=" + token + "&userId=" + Userid;
        HttpUtils.getInstance().postJson(url, json.toString(), new HttpUtils.HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (result != null) {
                    result.AfOnResult(117,
                            0, "", s, null);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (result != null) {
                    result.AfOnResult(117,
                            i, s, null, null);
                }
            }
        });

    }

    public void getPhotoInfo(String albumId, final ResultListener result) {
        // GET by album id through the two-argument HttpCallback under type 115.
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "vpas/photo-album/get?album_id=" + albumId, 115,
                new HttpUtils.HttpCallback(result, 115));
    }

    public void getAlbumPhoto(String userId, String albumId, int pageSize,
                              ResponseCallback<PhotoAlbumsResponse> success,
                              ErrorCallback failure) {
        // albumId is sent in the ts parameter. The body is parsed twice: once to return null for a
        // non-object, then by PhotoAlbumsResponse.fromJson.
        String url = HostUrls.Companion.getBaseUrl() + "vpas/photo-album/list-albums?user_id=" +
                userId + "&ts=" + albumId + "&page_size=" + pageSize;
        HttpUtils.getInstance().get(url, 0,
                new HttpUtils.HttpCallback<PhotoAlbumsResponse>(success, failure) {
                    @Override
                    public PhotoAlbumsResponse parseResponse(String response) {
                        JsonObject jsonObject = JsonUtils.parseJson(response);
                        if (jsonObject == null) {
                            return null;
                        }
                        return PhotoAlbumsResponse.fromJson(response);
                    }
                });
    }

    public void getThumbnails(String userId, int pageSize,
                              ResponseCallback<PhotoThumbnaiResponse> success,
                              ErrorCallback failure) {
        // Same two-step parse as getAlbumPhoto, giving PhotoThumbnaiResponse, with request code 0.
        String url = HostUrls.Companion.getBaseUrl() + "vpas/photo-album/list-thumbnails?" +
                "user_id=" + userId + "&page_size=" + pageSize;
        HttpUtils.getInstance().get(url, 0,
                new HttpUtils.HttpCallback<PhotoThumbnaiResponse>(success, failure) {
                    @Override
                    public PhotoThumbnaiResponse parseResponse(String response) {
                        JsonObject jsonObject = JsonUtils.parseJson(response);
                        if (jsonObject == null) {
                            return null;
                        }
                        return PhotoThumbnaiResponse.fromJson(response);
                    }
                });
    }

    /**
     * get video detail.
     */
    public void getVideoDetail(String videoId, int source, final ResultListener result) {
        // source is appended only when above 0; the two-argument HttpCallback reports type 11.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/v3/videos/detail?videoId=" + videoId;
        if (source > 0) {
            url += "&source=" + source;
        }
        HttpUtils.getInstance().get(url,
                11,
                new HttpUtils.HttpCallback(result,
                        11));
    }

    public void getUserReceiveLikes(String userId,
                                    ResponseCallback<Long> success,
                                    ErrorCallback failure) {
        // user_id follows the query from getServiceUrl, and DataCallback parses the data as a
        // Long.
        String url = this.getServiceUrl("lannetro/user/receivelikes/get", HostUrls.Companion.getBaseUrl());
        String params = "&user_id=" + userId;
        url += params;
        HttpUtils.getInstance().get(url, 0,
                new HttpUtils.DataCallback(Long.class, success, failure));
    }

    public void uploadLog1Min(String deviceInfo, Map<String, String> headers, final ResultListener cl) {
        // Offline with a callback, -1 is reported under type 51 and the request is skipped.
        // Offline without a callback, the log is still posted. Results go through cl.
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()) && cl != null) {
            cl.AfOnResult(51, -1, "", null, null);
            return;
        }
        // Posted to the MUP upload host with pageId 0L, method 0, MEDIUM priority and the caller's
        // headers.
        HttpUtils.getInstance().postJson(HostUrls.Companion.getMupUploadUrl() + "lannetro/server/report/log", deviceInfo, 0L, 0, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                if (cl != null) {
                    cl.AfOnResult(51, 0, "", result1, null);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (cl != null) {
                    cl.AfOnResult(51, code, errMsg, null, null);
                }
            }
        }, Priority.MEDIUM, headers);
    }

    public void uploadLog1MinX(String deviceInfo, Map<String, String> headers, final ResultListener cl) {
        // Same network gate and type 51 as uploadLog1Min, but sent to the client log path on the
        // stats host. A listener shared by both methods cannot tell them apart by type.
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()) && cl != null) {
            cl.AfOnResult(51, -1, "", null, null);
            return;
        }
        HttpUtils.getInstance().postJson(HostUrls.Companion.getStatsUrl() + "lannetro/client/report/log", deviceInfo, 0L, 0, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                if (cl != null) {
                    cl.AfOnResult(51, 0, "", result1, null);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (cl != null) {
                    cl.AfOnResult(51, code, errMsg, null, null);
                }
            }
        }, Priority.MEDIUM, headers);
    }

    public void visitorLogin(final ResultListener result) {// 用户访客模式登陆
        // Posts an empty JSON object; a null result is tolerated and both outcomes use type 103.
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/user/visitor/login", "{}",
                new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                if (result != null) {
                    result.AfOnResult(103, 0, "", result1, null);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (result != null) {
                    result.AfOnResult(103, code, errMsg, null, null);
                }
            }
        });
    }

    public void visitorCheck(int bindType, String bindInfo, final ResultListener callback) {
        // Delegates with a null access token, which the full overload leaves out of the body.
        visitorCheck(bindType, bindInfo, null, callback);
    }

    public void visitorCheck(int bindType, String bindInfo, String accessToken,
                             final ResultListener callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("bind_type", bindType);
        jsonObject.addProperty("bind_info", bindInfo);
        // access_token is added only when non-empty. A null callback is tolerated, and both
        // outcomes use type 104.
        if (!TextUtils.isEmpty(accessToken)) {
            jsonObject.addProperty("access_token", accessToken);
        }
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/user/visitor/check-bind", jsonObject.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.AfOnResult(104, 0, "", result, null);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (callback != null) {
                    callback.AfOnResult(104, code, errMsg, null, null);
                }
            }
        });
    }

    public void facebookBind(String birlicity, String genger, String avatarurl, String name, String id, final ResultListener result) {
        // Binds a third-party account with the five fields put as given in a Gson body. A null
        // result is tolerated, and both outcomes use type 106.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("access_token", birlicity);
        jsonObject.addProperty("gender", genger);
        jsonObject.addProperty("avatar", avatarurl);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("id", id);
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/user/facebook/bind?", jsonObject.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                if (result != null) {
                    result.AfOnResult(106, 0, "", result1, null);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (result != null) {
                    result.AfOnResult(106, code, errMsg, null, null);
                }
            }
        });
    }

    public void googleBind(String birlicity, String avatarurl, String name, String id,
                           String email, final ResultListener result) {
        // Same flow as facebookBind but with email in place of gender, on its own bind path and
        // reporting type 107.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("access_token", birlicity);
        jsonObject.addProperty("avatar", avatarurl);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("email", email);
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() +
                        "lannetro/user/google/bind?", jsonObject.toString(),
                new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result1) {
                if (result != null) {
                    result.AfOnResult(107, 0, "", result1, null);
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                if (result != null) {
                    result.AfOnResult(107, code, errMsg, null, null);
                }
            }
        });
    }

    private String getServiceUrl(String segment) {
        // Uses the default base URL.
        return getServiceUrl(segment, HostUrls.Companion.getBaseUrl());
    }

    /**
     * Always returns baseUrl + segment + '?token=...&userId=...', with the values read at call
     * time and not encoded, so callers add further parameters starting with '&'. Example: base B,
     * segment 'a/b', token T and user 9 give B followed by 'a/b?token=T&userId=9'.
     */
    public static String getServiceUrl(String segment, String baseUrl) {
        String token = AppPreferences.getInstance().getToken();
        String userId = AppPreferences.getInstance().getUserId();
        String param = "token=" + token + "&userId=" + userId;
        return baseUrl + segment + "?" + param;
    }

    /**
     * Parses the base and appends segment as an already-encoded path. The token is added, encoded,
     * only when non-empty, and no user id is added. The token must not be null, since isEmpty is
     * called on it. Callers append further parameters through the returned builder.
     */
    public static Uri.Builder getServiceUrlBuilder(String segment, String baseUrl) {
        String token = AppPreferences.getInstance().getToken();
        Uri uri = Uri.parse(baseUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendEncodedPath(segment);
        if (!token.isEmpty()) {
            builder.appendQueryParameter("token", token);
        }
        return builder;
    }

    /**
     * Starts a mutable body map that holds the token when it is non-empty; callers put their own
     * fields into it. Like getServiceUrlBuilder, it needs a non-null token.
     */
    private Map<String, Object> createPostParams() {
        Map<String, Object> params = new HashMap<>();
        String token = AppPreferences.getInstance().getToken();
        if (!token.isEmpty()) {
            params.put("token", token);
        }
        return params;
    }

    /**
     * Cache-aware GET with noCache false.
     */
    private void get(String url, final ResultListener result, int request) {
        get(url, result, request, false);
    }

    private void get(String url, final ResultListener result, int request, boolean noCache) {
        // getForCache returns the ANRequest. It is handed to an AfHttpResultCancelListener only
        // while that listener's cancel flag is on, and cancelEnable turns that flag off.
        ANRequest req = HttpUtils.getInstance().getForCache(url, new HttpUtils.HttpCallback(result, request), noCache);
        if (result instanceof AfHttpResultCancelListener) {
            if (((AfHttpResultCancelListener) result).isCancelEnable()) {
                ((AfHttpResultCancelListener) result).setResult(req);
            }
        }
    }

    /**
     * Defaults pageId to 0.
     */
    private void postJson(String url, String info, final Object obj, final ResultListener result, int type) {
        postJson(url, info, obj, result, type, 0);
    }

    /**
     * Defaults isBackgroundRequest to 0.
     */
    private void postJson(String url, String info, final Object obj, final ResultListener result, int type, int pageId) {
        postJson(url, info, obj, result, type, pageId, 0);
    }

    private void postJson(String url, String info, final Object obj, final ResultListener result, int type, int pageId, final int isBackgroundRequest) {
        ANRequest ret;
        // Method is fixed at 0 for this family. isBackgroundRequest 1 builds the callback with
        // true, and both outcomes echo type and obj.
        ret = HttpUtils.getInstance().postJson(url, info, pageId, 0, new HttpUtils.HttpCallback(isBackgroundRequest == 1) {
            @Override
            public void onSuccess(String result1) {
                result.AfOnResult(type, 0, "", result1, obj);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(type, code, errMsg, null, obj);
            }
        });

        // Unlike get, this hands the ANRequest to any AfHttpResultCancelListener without checking
        // its cancel flag.
        if (result instanceof AfHttpResultCancelListener) {
            ((AfHttpResultCancelListener) result).setResult(ret);
        }
    }

    /**
     * Same chain as above, but with an explicit method passed to HttpUtils; checkIsFollow,
     * checkIsLike and reportFcmToken pass 3.
     */
    private void postJson(String url, String info, final Object obj, int method, final ResultListener result, int type) {
        postJson(url, info, obj, method, result, type, 0);
    }

    private void postJson(String url, String info, final Object obj, int method, final ResultListener result, int type, int pageId) {
        postJson(url, info, obj, method, result, type, pageId, 0);
    }


    /**
     * Identical to the method-0 variant except that method is forwarded to HttpUtils.
     */
    private void postJson(String url, String info, final Object obj, int method, final ResultListener result, int type, int pageId, final int isBackgroundRequest) {
        ANRequest ret;
        ret = HttpUtils.getInstance().postJson(url, info, pageId, method, new HttpUtils.HttpCallback(isBackgroundRequest == 1) {
            @Override
            public void onSuccess(String result1) {
                result.AfOnResult(type, 0, "", result1, obj);
            }

            @Override
            public void onError(int code, String errMsg) {
                result.AfOnResult(type, code, errMsg, null, obj);
            }
        });
        if (result instanceof AfHttpResultCancelListener) {
            ((AfHttpResultCancelListener) result).setResult(ret);
        }
    }

    public void reportInviteCode(String inviteCode, ResponseCallback<BaseResponse> success,
                                 ErrorCallback error) {
        // The token can appear twice: in the URL when non-empty, through getServiceUrlBuilder, and
        // in the body, through createPostParams. display_id is sent empty and event_type as 1.
        Uri.Builder builder = getServiceUrlBuilder("lannetro/operate/activity/week/report/user/copy", HostUrls.Companion.getBaseUrl());
        Map<String, Object> params = createPostParams();
        params.put("user_copy", inviteCode);
        params.put("event_type", 1);
        params.put("display_id", "");
        HttpUtils.getInstance().postJson(builder.toString(), JsonUtils.toJson(params),
                new HttpUtils.BaseResponseCallback(success, error));
    }


    public void addMusicCollect(String musicId, int type, final ResultListener result) {
        String token = AppPreferences.getInstance().getToken();
        // action carries type. Going through the private get means the ANRequest can reach a
        // cancel-enabled listener. Results report type 86.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/music/collect?" +
                "token=" + token
                + "&music_id=" + musicId
                + "&action=" + type;
        get(url, result, 86);
    }

    public void getCreatorCenter(ResponseCallback<CreatorCenterInfo> success, ErrorCallback failure) {
        token = AppPreferences.getInstance().getToken();
        // The token goes in the query; DataCallback parses CreatorCenterInfo under code 119.
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/user/pull-creator-center-entrance?token=" + token;
        HttpUtils.getInstance().get(url, 119,
                new HttpUtils.DataCallback(CreatorCenterInfo.class, success, failure));
    }

    /**
     * 发送第三方app广告点击事件
     */
    public void sendThirdAppClickAction(String cpsId, ResponseCallback<BaseResponse> result) {
        // Posts the click id with event_type 1 and logs the body. The error callback is null, so
        // only result is given.
        Uri.Builder builder = getServiceUrlBuilder("lannetro/advert/report/event", HostUrls.Companion.getBaseUrl());
        Map<String, Object> param = new HashMap<>();
        param.put("click_id", cpsId);
        param.put("event_type", 1);

        LogUtils.info(TAG, "click :  " + JsonUtils.toJson(param));
        HttpUtils.getInstance().postJson(builder.toString(), JsonUtils.toJson(param),
                new HttpUtils.BaseResponseCallback(result, null));
    }



    /**
     * report an activity event.
     */
    public void reportActivityEvent(int eventType, int activityType, ResponseCallback<BaseResponse> result) {
        // Posts activity and event types to the token URL from getServiceUrlBuilder. As in the
        // click report, no error callback is passed.
        Uri.Builder builder = getServiceUrlBuilder("lannetro/operate/activity/report/event", HostUrls.Companion.getBaseUrl());
        Map<String, Object> param = new HashMap<>();
        param.put("activity_type", activityType);
        param.put("event_type", eventType);

        LogUtils.info(TAG, "click :  " + JsonUtils.toJson(param));
        HttpUtils.getInstance().postJson(builder.toString(), JsonUtils.toJson(param),
                new HttpUtils.BaseResponseCallback(result, null));
    }

    /**
     * Adapts HttpUtils.HttpCallback to a ResultListener with a fixed function type and a null tag;
     * submitFeedback is its user here. As an inner class it keeps a reference to the enclosing
     * UseOkHttp.
     */
    class BaseHttpCallback extends HttpUtils.HttpCallback<String> {
        private ResultListener mResult;
        private int mRequest;

        /**
         * The listener must be non-null, since both outcomes call it without a check.
         */
        BaseHttpCallback(int mRequest, ResultListener mResult) {
            this.mResult = mResult;
            this.mRequest = mRequest;
        }

        @Override
        public void onError(int code, String errMsg) {
            mResult.AfOnResult(mRequest, code, errMsg, null, null);
        }

        @Override
        public void onSuccess(String s) {
            mResult.AfOnResult(mRequest, 0, "", s, null);
        }
    }

}
