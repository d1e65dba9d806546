/*
 * Routes an incoming Intent's deep link to a screen. handleIntent first tries resolveShortUrl,
 * which sends an asynchronous request for a query-less http(s) link under /r/ and lets its
 * callback route to the redirect Location. Otherwise handleUri matches the uri's type query
 * parameter to one of the open* launchers, then tries extractVideoId and Router.handleMessageType,
 * and handleFallback finally lets the Router dispatch by the parser's message type. The activity
 * field and a lazily created main-thread Handler are shared state: a route posted with a 400 ms
 * delay must still find the activity, so releaseLater clears it 800 ms later when a Handler
 * exists.
 */
package com.talriza.chat.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.room.ad.AdSourceManager;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 深度链接处理。
 *
 * <p>职责：
 * <ul>
 *     <li>通过 {@link DeepLinkParser} 读取 Intent / Uri 中的消息信息。</li>
 *     <li>优先尝试解析短链接并通过网络请求获取跳转地址（读取 Redirect 的 Location）。</li>
 *     <li>根据 Uri 的 type 参数打开对应的页面。</li>
 *     <li>未匹配具体规则或解析失败时，通过 {@link Router} 作为兜底。</li>
 * </ul>
 * </p>
 */
public class DeepLinkHandler {

    private static final String TAG = "MessageHelper";

    /**
     * Preferred launch host; screens started from it need no FLAG_ACTIVITY_NEW_TASK. releaseLater
     * or releaseActivity sets it to null once routing is done.
     */
    private FragmentActivity activity;
    /**
     * Used only when activity is null; intents started from it add FLAG_ACTIVITY_NEW_TASK because
     * it need not be an Activity.
     */
    private Context context;
    /**
     * Main-looper Handler created only in handleWithDelay; whether it exists decides if
     * releaseLater clears the activity at once or after a delay.
     */
    private Handler handler;

    public DeepLinkHandler(@Nullable FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * A FragmentActivity goes to activity and any other Context, including null, goes to context,
     * so at most one of the two fields is set.
     */
    public DeepLinkHandler(@Nullable Context context) {
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        } else {
            this.context = context;
        }
    }

    /**
     * The short-link check runs first: when it claims the uri it returns true before any network
     * reply, and its callback does the fallback and the release itself. Only the synchronous paths
     * below call releaseLater.
     */
    public void handleIntent(Intent intent, int notificationId, DeepLinkParser parser, Router router) {
        final Uri uri = intent.getData();
        if (resolveShortUrl(uri, parser, notificationId, router)) {
            return;
        }

        // 解析 uri type; 失败: 以message type兜底
        if (handleUri(uri, notificationId, router)) {
            // handleUri never creates the Handler, so unless an earlier call left one, this drops
            // the activity immediately.
            releaseLater();
            return;
        }
        handleFallback(parser, notificationId, router);
        // releaseLater runs after handleFallback so that, if handleWithDelay just created the
        // Handler, the activity outlives the 400 ms delayed route.
        releaseLater();
    }

    /**
     * Dispatches through the router with notification id 1 and no delay. A non-empty type goes to
     * dispatchMessage even when activity is null, while the notice-push path needs an activity and
     * then strips the push-type extra from the parser.
     */
    public void openWithRouter(DeepLinkParser parser, Router router) {
        int pushType = parser.getPushType();
        String type = parser.getType();
        String msgId = parser.getMessageId();
        if (!TextUtils.isEmpty(type)) {
            router.dispatchMessage(activity, parser, 1, msgId, true);
        } else if (activity != null) {
            router.handleNoticePush(activity, pushType, 1, msgId, true, parser);
            parser.removePushTypeExtra();
        }
    }

    /**
     * Returns true when the uri was consumed, which stops handleIntent from using the message-type
     * fallback. Some branches return true even when no screen opens, for example
     * type=appIndexTopic without activityid.
     */
    public boolean handleUri(Uri uri, int notificationId, Router router) {
        if (uri == null) {
            return false;
        }

        //以uir type兜底
        String uriInfoType = uri.getQueryParameter("type");
        String videoId = uri.getQueryParameter("source");
        String userId = uri.getQueryParameter("userid");
        // A type=web link matches only with a non-empty source or userid; plain ?type=web falls
        // through every branch to extractVideoId and then to the router.
        if ("web".equals(uriInfoType) && !TextUtils.isEmpty((videoId))) {
            // The video list opens directly only when HttpTimeOutConfig reports the double type;
            // otherwise the whole uri is handed to MainTabActivity as its data.
            if(HttpTimeOutConfig.getInstance().isDoubleType()) {
                openVideoList(videoId, new DeepLinkParser(uri));
            } else {
                openMainTab(uri);
            }

            return true;
        }else if("web".equals(uriInfoType) && !TextUtils.isEmpty((userId))){
            openPersonPage(userId);

            return true;
        } else if ("web_activity".equals(uriInfoType)) {
            String source = uri.getQueryParameter("source");
            String activityId = uri.getQueryParameter("activityid");
            String activityUserId = uri.getQueryParameter("userid");
            openAggregatePage(activityUserId, source, activityId);

            return true;
        } else if ("web_operate_activity".equals(uriInfoType)) {
            String shareUrl = uri.getQueryParameter("share_url");
            openWebView(shareUrl);

            return true;
        } else if ("web_html".equals(uriInfoType)) {
            String htmlUrl = uri.getQueryParameter("html_url");
            openWebView(htmlUrl);

            return  true;
        } else if ("web_music".equals(uriInfoType)) {
            String musicId = uri.getQueryParameter("muiscid");
            String musicSource = uri.getQueryParameter("source");
            String music_userId = uri.getQueryParameter("userid");

            // openMusicCollection returns without launching when the music id is empty, yet this
            // branch still reports the uri as handled.
            openMusicCollection(music_userId, musicId, musicSource);
            return true;
        } else if ("appIndexVideo".equals(uriInfoType)) {
            // 尝试2个字段: videoId和source
            String videoId1 = uri.getQueryParameter("videoId");
            // videoId overrides source: ?type=appIndexVideo&source=a&videoId=b opens b, while only
            // source=a opens a.
            if(!TextUtils.isEmpty(videoId1)) {
                videoId = videoId1;
            }
            if(!TextUtils.isEmpty(videoId)) {
                openVideoList(videoId, new DeepLinkParser(uri));
            }

            return true;
        }  else if ("appIndexTopic".equals(uriInfoType)) {
            String activityId = uri.getQueryParameter("activityid");
            if(!TextUtils.isEmpty(activityId)) {
                openAggregatePage("", "", activityId);
            }

            return true;
        } else if ("appIndexUser".equals(uriInfoType)) {
            // Me页深度链接
            String userid1 = uri.getQueryParameter("appIndexUserId");
            if(!TextUtils.isEmpty(userid1)) {
                openPersonPage(userid1);
            }

            return true;
        } else {
            // Unknown or missing type: look for a videoId= token in the last path segment instead.
            String resultVideoId = extractVideoId(uri);
            if (!TextUtils.isEmpty(resultVideoId)) {
                openVideoList(resultVideoId, new DeepLinkParser(uri));

                return true;
            }
        }

        // Last attempt: the router may map the uri's message type to a screen, which needs both an
        // activity and a router.
        if (activity != null && router != null) {
            DeepLinkParser parser = new DeepLinkParser(uri);
            if (router.handleMessageType(activity, parser, notificationId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no Handler nothing is pending, so the activity is dropped right away. With one, release
     * waits 800 ms, past the 400 ms route posted by handleWithDelay, so that task still sees the
     * activity.
     */
    public void releaseLater() {
        if (handler == null) {
            activity = null;
            return;
        }
        handler.postDelayed(this::releaseActivity, 800L);
    }

    /**
     * A non-empty type is routed through dispatchMessageDefault after 400 ms on the main thread,
     * creating the Handler on first use. An empty type goes to handleNoticePush at once, and only
     * if an activity is held.
     */
    private void handleWithDelay(DeepLinkParser parser, int notificationId, Router router,
                                 boolean isResolveUrlSuccess) {
        parser.getNotificationId();
        int pushType = parser.getPushType();
        String type = parser.getType();
        String messageId = parser.getMessageId();
        parser.isFromPushSdk();
        if (!TextUtils.isEmpty(type)) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // The lambda captures notificationId and messageId now but reads the activity field
            // only when it runs, which is why the release must come later.
            handler.postDelayed(
                    () -> routeToActivity(router, parser, notificationId, messageId), 400L);
            return;
        }
        if (activity != null) {
            router.handleNoticePush(activity, pushType,
                    notificationId, messageId, true, parser);
            parser.removePushTypeExtra();
        }
    }

    private void handleFallback(DeepLinkParser parser, int notificationId, Router router) {
        handleWithDelay(parser, notificationId, router, false);
    }

    private void routeToActivity(Router router, DeepLinkParser parser, int notificationId, String messageId) {
        router.dispatchMessageDefault(activity, parser, notificationId, messageId);
    }

    /**
     * Clears the activity and drops every pending callback on the Handler, then discards it so the
     * next handleWithDelay creates a fresh one.
     */
    private void releaseActivity() {
        activity = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Nullable
    private String extractVideoId(Uri uri) {
        if (uri == null) {
            return null;
        }

        String imageInfo = uri.getLastPathSegment();
        if (imageInfo == null) {
            return null;
        }

        if (imageInfo.contains("&")) {
            String[] params = imageInfo.split("&");
            for (String param : params) {
                if (param == null) {
                    continue;
                }
                if (param.startsWith("videoId=")) {
                    return param.substring(8);
                }
            }
        } else if (imageInfo.startsWith("videoId=")) {
            return imageInfo.substring(8);
        }
        return null;
    }

    /**
     * 处理深度链接
     */
    private boolean resolveShortUrl(Uri uri, DeepLinkParser parser, int notificationId, Router router) {
        if (uri == null || uri.getQuery() != null) {
            return false;
        }
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }

        String path = uri.getPath();
        if (path == null || !path.startsWith("/r/")) {
            return false;
        }

        // Redirects are not followed, so the 3xx response itself comes back and its Location
        // header can be read. The client connects directly, with a 5 s connect timeout and 3 s
        // read and write timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .followSslRedirects(false)
                .followRedirects(false)
                .build();

        // 创建请求对象
        final Request request = new Request.Builder().url(uri.toString()).build();

        // 创建一个Call
        final Call call = okHttpClient.newCall(request);

        // 加入okHttpClient 异步等待调度网络请求
        FirebasePerfOkHttpClient.enqueue(call,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure, fall back to the parser's message-type routing and schedule
                // the release here, since handleIntent has already returned.
                LogUtils.errorWithTag(TAG, "resolve short url error " + e.getMessage());
                handleFallback(parser, notificationId, router);
                releaseLater();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The header is read before the response is closed; isRedirect only checks the
                // status code, so it still works after close.
                String location = response.header("Location", null);
                response.close();
                if (response.isRedirect() && !TextUtils.isEmpty(location)) {
                    LogUtils.debugWithTag(TAG, "redirect location " + location);
                    // The resolved target goes to the router rather than through handleUri.
                    router.handleUrl(activity, location, notificationId);
                } else {
                    LogUtils.errorWithTag(TAG, "url is not redirect or location is null");
                    handleFallback(parser, notificationId, router);
                }
                releaseLater();
            }
        });

        // Returns true as soon as the call is queued, before any reply, so the caller must neither
        // release nor fall back itself.
        return true;
    }

    /**
     * Each opener records its own pending id with PushIntentHandler before checking for a host, so
     * the id is set even when neither activity nor context exists.
     */
    private void openAggregatePage(String from, String source, String activityId) {
        PushIntentHandler.getInstance().setPendingId(6);
        if (activity != null) {
            AfInvestInfo info = new AfInvestInfo();
            info.invest_id = activityId;
            AggregatePageActivity.LAUNCHER.start(activity, info, source, from);
        } else if (context != null) {
            AfInvestInfo info = new AfInvestInfo();
            info.invest_id = activityId;
            AggregatePageActivity.LAUNCHER.start(context, info, source, from);
        }
    }

    private void openWebView(String url) {
        PushIntentHandler.getInstance().setPendingId(1000);
        if (activity != null) {
            Intent mIntent = new Intent(activity, WebViewActivity.class);
            // The url is null when the query lacks share_url or html_url, and it is passed on as
            // the bannerhtmlurl extra as it is.
            mIntent.putExtra("bannerhtmlurl", url);
            activity.startActivity(mIntent);
        } else if (context != null) {
            Intent mIntent = new Intent(context, WebViewActivity.class);
            mIntent.putExtra("bannerhtmlurl", url);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }

    private void openMusicCollection(String userid, String musicid, String aggregateSource) {
        PushIntentHandler.getInstance().setPendingId(31);

        if(activity != null){
            AfMusicColletInfo info = new AfMusicColletInfo();
            info.music_id = musicid;
            info.userInfo = new AfUserInfo();
            info.userInfo.userid = userid;
            // An empty music id stops the launch after the pending id was already set.
            if(TextUtils.isEmpty(info.music_id))
                return;
            AggregatePageActivity.LAUNCHER.start(activity, info, aggregateSource, userid);
        } else if(context != null){
            AfMusicColletInfo info = new AfMusicColletInfo();
            info.music_id = musicid;
            info.userInfo = new AfUserInfo();
            info.userInfo.userid = userid;
            if(TextUtils.isEmpty(info.music_id))
                return;
            AggregatePageActivity.LAUNCHER.start(context, info, aggregateSource, userid);
        }
    }

    private void openVideoList(String videoId, DeepLinkParser parser) {
        PushIntentHandler.getInstance().setPendingId(10);
        if(activity != null) {
            Intent mIntent = new Intent(activity, NewPlayVideoListActivity.class);
            mIntent.putExtra("resourecebvideoid", videoId);

            Bundle fromSdkBundle = parser != null ? parser.getExtrasBundle() : null;
            if(fromSdkBundle != null) {
                // The parser's bundle is copied after the video id, so a bundle entry with the
                // same key replaces it; putSourceExtra runs last.
                mIntent.putExtras(fromSdkBundle);
            }
            putSourceExtra(mIntent);
            activity.startActivity(mIntent);
        } else if (context != null){
            Intent mIntent = new Intent(context, NewPlayVideoListActivity.class);
            mIntent.putExtra("resourecebvideoid", videoId);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle fromSdkBundle = parser != null ? parser.getExtrasBundle() : null;
            if(fromSdkBundle != null) {
                mIntent.putExtras(fromSdkBundle);
            }
            putSourceExtra(mIntent);

            context.startActivity(mIntent);
        }
    }

    private void openPersonPage(String userId) {
        PushIntentHandler.getInstance().setPendingId(16);
        if(activity != null) {
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.userid = userId;
            PersonActivity.startPersonPageDefault(activity, userInfo);
        } else if (context != null){
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.userid = userId;
            PersonActivity.startPersonPageDefault(context, userInfo);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity, which receives the uri as
     * intent data. Unlike the other openers, this one sets no pending id.
     */
    private void openMainTab(Uri uri) {
        if(activity != null) {
            Intent homeIntent = new Intent(activity, MainTabActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if(uri != null) {
                homeIntent.setData(uri);
            }
            activity.startActivity(homeIntent);
        } else if (context != null){
            Intent homeIntent = new Intent(context, MainTabActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if(uri != null) {
                homeIntent.setData(uri);
            }

            context.startActivity(homeIntent);
        }
    }

    /**
     * The video source is used once: it is copied into source_for_videos and then reset to an
     * empty string, so a later launch does not reuse it.
     */
    private void putSourceExtra(Intent mIntent) {
        if(mIntent != null && !TextUtils.isEmpty(AdSourceManager.getInstance().getVideoSource())){
            mIntent.putExtra("source_for_videos",AdSourceManager.getInstance().getVideoSource());
            AdSourceManager.getInstance().setVideoSource("");
        }
    }
}
