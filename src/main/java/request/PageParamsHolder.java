/*
 * Sends video, comment, like, follow, share and report requests through UseOkHttp and routes every
 * answer back to one ContentActionListener. Public methods build fastjson bodies and hand each
 * call a fresh ResultListener, which records its ANRequest in the shared requests list, drops it
 * when the result arrives and then calls dispatchResult. dispatchResult switches on the numeric
 * request code: most successful bodies are parsed to org.json on an io thread and passed to a
 * handler on the Android main thread, while a non-zero status goes to onProgress. After
 * cancelRequests nulls the list, requests are still sent but no longer tracked.
 */
package request;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.androidnetworking.common.ANRequest;
import com.google.gson.JsonObject;
import com.tn.module.video.api.IPopularProvider;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.net.AfHttpResultCancelListener;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfoUtils;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfoUtils;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;

import app.video.request.ContentActionListener;
import app.video.request.ProgressActionListener;
import app.video.request.ResultActionListener;

import executor.AppExecutors;
import json.JsonUtils;
import app.norvolin.ShareConfig;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发起视频、评论、关注等请求，并把结果分发给回调界面
 */
public class PageParamsHolder {
    /**
     * Created in the constructor and used by every public request method.
     */
    private UseOkHttp api;
    private ContentActionListener view;
    /**
     * In-flight requests, kept so cancelRequests can cancel them; null after cancelRequests, which
     * addRequest and removeRequest both check for.
     */
    private List<ANRequest> requests;
    /**
     * Resolved through ARouter when the holder is built; only case 4 of dispatchResult uses it.
     */
    private IPopularProvider popularProvider = (IPopularProvider)ARouter.getInstance().navigation(IPopularProvider.class);

    public PageParamsHolder(ContentActionListener view) {
        this.view = view;
        this.requests = new ArrayList<>();
        if (api == null) {
            api = new UseOkHttp();
        }
    }

    /**
     * A body that is not valid JSON becomes an empty JSONObject instead of an error, so each
     * handler sees no "data" and takes its fallback path. Parsing runs on the io scheduler and
     * delivery on the main thread, so handlers may touch the view directly.
     */
    private Single<JSONObject> requestJson(String json) {
        return Single.just(json)
                .map(JSONObject::new)
                .onErrorReturn( e -> new JSONObject())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void dispatchResult(int what, int status, String msg, Object data, Object ext) {
        // Code 62 is dropped before anything else, even the null-view check.
        if (what == 62) return;
        if (view == null) return;
        // Code 96 ignores success or failure: status is passed on as the tick value, and views
        // that are not ProgressActionListener get nothing.
        if (what == 96) {
            if (view instanceof ProgressActionListener) {
                ((ProgressActionListener) view).onTick(status);
            }
            return;
        }
        // Only status 0 counts as success; any other status goes to onProgress with the message
        // and the request code, so the view can tell which call failed.
        if (status == 0) {
            switch (what) {
                case 9:
                    requestJson((String) data).subscribe(this::handleLikeState);
                    break;
                case 8:
                    // handleFollowList takes its list branch when ext is null;
                    // checkFollowStatusList passes null to checkIsFollow where checkFollowStatus
                    // passes the user id.
                    requestJson((String) data).subscribe(v -> handleFollowList(ext, v));
                    break;
                case 89:
                    // handleShortUrl casts ext to Integer before forwarding it to onReported.
                    requestJson((String) data).subscribe(v -> handleShortUrl(ext, v));
                    break;
                case 7:
                    // Cases 7 and 6 share the same parsing and fall back to ext as the like count;
                    // they differ only in the callback.
                    requestJson((String) data).subscribe(v -> handleLikesI(ext, v));
                    break;
                case 6:
                    requestJson((String) data).subscribe(v -> handleLikesN(ext, v));
                    break;
                case 11:
                    // The body is parsed with Gson on an executor thread rather than through
                    // requestJson, so onVideoLoaded is called from that executor, not from the
                    // main thread.
                    AppExecutors.getInstance().
                            getVsExecutor().
                            submit(() -> handleVideoInfo(data));
                    break;
                case 22:
                    requestJson((String) data).subscribe(this::handleComments);
                    break;
                case 23:
                    requestJson((String) data).subscribe(this::handleCommentInfo);
                    break;
                case 25:
                    try {
                        // Any exception thrown by the view here is swallowed.
                        view.onFinishedLoading();
                    } catch (Exception e) {
                        //ignore;
                    }
                    break;
                case 76:
                    // Parse failures, including a missing "data" after a malformed body, go to
                    // ignoreError, so onMvLoaded is not called at all on bad input.
                    requestJson((String) data)
                            .map(PageParamsHolder::parseMvDetail)
                            .subscribe(this::handleMvDetail, this::ignoreError);
                    break;
                case 113:
                    requestJson((String) data)
                            .subscribe(this::handleChatFriends);
                    break;
                case 84:
                    // The deleted comment's id.
                    view.onTagged((String)ext);
                    break;
                case 21:
                    requestJson((String) data)
                            .subscribe(this::parseShareConfig);
                    break;


                case 112:
                    // The raw body string is passed on unparsed.
                    view.onItemSelected((String) data);
                    break;
                case 4:
                    view.onCopied((String) ext);
                    // ext is parsed as fastjson: follow and unfollow pass the same userId/reqType
                    // string as both body and extra argument. reqType is unboxed to int, so ext
                    // must carry it.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(ext.toString());
                    int reqType = jsonObject.getInteger("reqType");
                    String userId = jsonObject.getString("userId");
                    //设置当前的请求类型.
                    popularProvider.setSelectedQuality(userId, reqType);
                    break;
                case 10:
                    view.onShared((String) ext);
                    break;
                case 19:
                    // The share report's video id (PlayListViewModel keeps the share count for onFollowed).
                    view.onFollowed((String) ext);
                    break;
                case 20:
                    view.onDeleted((String) ext);
                    break;
                case 111:
                    // ext is the like type: 1 like, any other integer unlike. A non-Integer ext reaches
                    // neither callback.
                    if (ext instanceof Integer) {
                        if (((Integer) ext).intValue() == 1) {
                            // A like (type 1) answers onRefreshStarted, an unlike onEmpty.
                            view.onRefreshStarted();
                        } else {
                            view.onEmpty();
                        }
                    }
                    break;
            }
        } else {
            view.onProgress(status, msg, what);
        }
    }

    /**
     * optString never throws, so either the "data" lookup fails and all four addresses stay
     * unchanged, or all four are written. The activity address always gets "?" appended, so a
     * value "X" is stored as "X?", even when the key is absent.
     */
    private void parseShareConfig(JSONObject jsonObject) throws Throwable{
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            ShareConfig.shareServerAddr = data.optString("share_server_addr");
            ShareConfig.shareResourceAddr = data.optString("share_resource_addr");
            ShareConfig.aboutUsAddr = data.optString("about_us_addr");
            ShareConfig.shareActivityServerAddr = data.optString("share_activity_server_addr") + "?";
        } catch (Exception e) {

        }
    }

    /**
     * getDuetDetail passes this and handleDuetError as method references instead of a
     * ResultListener, so duet calls skip dispatchResult and are never added to requests.
     */
    private void handleDuetInfo(AfDuetInfo afDuetInfo) {
        view.onDuetLoaded(afDuetInfo);
    }

    private void handleDuetError(int status, String msg) {
        // Reports failure through the same onProgress callback as dispatchResult, using 72 as the
        // request code.
        view.onProgress(status, msg, 72);
    }

    /**
     * onFriendLoaded is called exactly once, even on error; if a friend fails to parse partway
     * through, the friends parsed before it are still delivered.
     */
    private void handleChatFriends(JSONObject jsonObject) throws Throwable{
        ChatFriendsData chatFriendsData = new ChatFriendsData();
        chatFriendsData.chatList = new ArrayList<>();
        try {

            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                if (dataJson.has("friends") && !dataJson.isNull("friends")) {
                    JSONArray friendsArray = dataJson.optJSONArray("friends");
                    if (friendsArray != null && friendsArray.length() > 0) {
                        for (int i = 0; i < friendsArray.length(); i++) {
                            JSONObject friendJson = friendsArray.getJSONObject(i);
                            AfUserInfo userInfo = AfUserInfoUtils.Companion.parseFromJson(friendJson.toString());
                            chatFriendsData.chatList.add(userInfo);
                        }
                    }
                }
            }
            view.onFriendLoaded(chatFriendsData);
        } catch (Exception e) {
            view.onFriendLoaded(chatFriendsData);
        }

    }

    /**
     * Any failure, such as a missing "data" object, delivers null instead of a comment.
     */
    private void handleCommentInfo(JSONObject jsonObject) throws Throwable{
        try {
            AfCommentInfo afCommentInfo = AfCommentInfo.parseFromJson(jsonObject.getJSONObject("data").toString());
            view.onCommentLoaded(afCommentInfo);
        } catch (Exception e) {
            view.onCommentLoaded(null);
        }
    }

    /**
     * Reads "data" as a string and decodes it with JsonUtils; throws when the key is missing,
     * which the case 76 chain routes to ignoreError.
     */
    private static MvDetailInfo parseMvDetail(JSONObject jsonObject) throws Throwable {
        return JsonUtils.fromJson(jsonObject.getString("data"), MvDetailInfo.class);
    }

    private void handleMvDetail(MvDetailInfo mvDetailInfo) throws Throwable {
        view.onMvLoaded(mvDetailInfo);
    }

    /**
     * Always ends in one onCommentsLoaded call, with whatever comments were parsed before any
     * failure.
     */
    private void handleComments(JSONObject jsonObject) throws Throwable {
        List<AfCommentInfo> commentInfoList = new ArrayList<>();
        try {
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // The total is reported only when it is positive and the view also implements
                // ResultActionListener.
                if (dataJson.has("comment_count") && !dataJson.isNull("comment_count")) {
                    int commentCount = dataJson.getInt("comment_count");
                    if (commentCount > 0) {
                        if (view instanceof ResultActionListener) {
                            ((ResultActionListener)view).onValueChanged(commentCount);
                        }
                    }
                }

                // The list is read whether or not comment_count was present.
                JSONArray commentArray = dataJson.optJSONArray("list");
                if (commentArray != null && commentArray.length() > 0) {
                    for (int i = 0; i < commentArray.length(); i++) {
                        JSONObject commentJson = commentArray.getJSONObject(i);
                        AfCommentInfo commentInfo = AfCommentInfo.parseFromJson(commentJson.toString());
                        // Replies are read only when sub_count is positive; a reply that fails to
                        // parse stops the remaining replies but keeps the ones already added, and
                        // the parent comment is still added.
                        if (commentInfo.sub_count > 0) {
                            if (commentJson.has("sub_comments") && !commentJson.isNull("sub_comments")) {
                                try {
                                    JSONArray subcommentArray = commentJson.getJSONArray("sub_comments");
                                    if (subcommentArray.length() > 0) {
                                        for (int i1 = 0; i1 < subcommentArray.length(); i1++) {
                                            AfCommentInfo subcommentInfo = AfCommentInfo.parseFromJson(subcommentArray.getJSONObject(i1).toString());
                                            commentInfo.subcommentInfoList.add(subcommentInfo);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        commentInfoList.add(commentInfo);
                    }
                }
            }

            view.onCommentsLoaded(commentInfoList);
        } catch (Exception e) {
            view.onCommentsLoaded(commentInfoList);
        }
    }

    /**
     * Any parse failure, such as a missing "data" object, means onVideoLoaded is not called at
     * all.
     */
    private void handleVideoInfo(Object data) {
        try {
            JsonObject element = JsonUtils.parseJson((String) data).getAsJsonObject("data");
            AfVideoInfo videoInfo = AfVideoInfoUtils.Companion.parseFromJson(element, false);
            view.onVideoLoaded(videoInfo);
        } catch (Exception e) {
            //ignore
        }
    }

    private void handleLikesN(Object ext, JSONObject jsonObject) throws Throwable{
        try {
            // "likes" is read as a string; on any failure the value passed as ext is used instead,
            // so a body without "data" yields onLiked(ext).
            String data = jsonObject.getJSONObject("data").getString("likes");
            view.onLiked(data);
        } catch (Exception e) {
            view.onLiked((String) ext);
        }
    }

    private void handleLikesI(Object ext, JSONObject jsonObject) throws Throwable{
        try {
            // Same fallback as handleLikesN: the ext value replaces the count when the body lacks
            // data.likes.
            String data = jsonObject.getJSONObject("data").getString("likes");
            view.onUserClicked(data);
        } catch (Exception e) {
            view.onUserClicked((String) ext);
        }
    }

    /**
     * Error consumer for the case 76 chain, so a bad body produces no callback and no error.
     */
    private void ignoreError(Throwable e) throws Throwable {
        //ignore
    }

    /**
     * All three URL keys are required; if any is missing, onReported is not called.
     */
    private void handleShortUrl(Object ext, JSONObject response) throws Throwable{
        try {
            JSONObject data = response.getJSONObject("data");
            String s_url = data.getString("short_url");
            String small = data.getString("common_water_url");
            String ins = data.getString("ins_water_url");
            view.onReported(s_url, small, ins, (Integer) ext);
        } catch (Exception e) {

        }
    }

    /**
     * Both arrays must be present, or nothing is reported. With null ext both id lists go to
     * onListsUpdated; otherwise only emptiness counts: followeds ["a"] and followers [] give
     * onStateChanged(true, false).
     */
    private void handleFollowList(Object ext, JSONObject response) throws Throwable{
        try {
            JSONObject data = response.getJSONObject("data");
            JSONArray followeds = data.getJSONArray("followeds");
            JSONArray followers = data.getJSONArray("followers");
            if (ext == null) {
                ArrayList<String> followedlists = new ArrayList<>();
                ArrayList<String> followerlists = new ArrayList<>();
                if (followeds.length() > 0) {
                    for (int i = 0; i < followeds.length(); i++) {
                        followedlists.add(followeds.get(i).toString());
                    }
                }

                if (followers.length() > 0) {
                    for (int i = 0; i < followers.length(); i++) {
                        followerlists.add(followers.get(i).toString());
                    }
                }
                view.onListsUpdated(followedlists, followerlists);
            } else {
                if (followeds.length() > 0) {
                    if (followers.length() > 0) {
                        view.onStateChanged(true, true);
                    } else {
                        view.onStateChanged(true, false);
                    }
                } else {
                    if (followers.length() > 0) {
                        view.onStateChanged(false, true);
                    } else {
                        view.onStateChanged(false, false);
                    }
                }

                ArrayList<String> followedlists = new ArrayList<>();
                if (followeds.length() > 0) {
                    for (int i = 0; i < followeds.length(); i++) {
                        followedlists.add(followeds.get(i).toString());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Calls onToggled with whether the "likes" array is non-empty; a body without data.likes
     * produces no callback.
     */
    private void handleLikeState(JSONObject response) throws Throwable{
        try {
            JSONObject data = response.getJSONObject("data");
            JSONArray likes = data.getJSONArray("likes");
            if (likes.length() > 0) {
                view.onToggled(true);
            } else {
                view.onToggled(false);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Synchronized with addRequest because results can arrive while other calls are being
     * registered; does nothing after cancelRequests.
     */
    private synchronized void removeRequest(ANRequest request) {
        if (requests != null) {
            requests.remove(request);
        }
    }

    /**
     * Null requests are not tracked, and after cancelRequests new requests are not tracked either.
     */
    private synchronized void addRequest(ANRequest request) {
        if (request != null && requests != null) {
            requests.add(request);
        }
    }

    /**
     * Passes request code 20 and the video id as extra arguments; case 20 of dispatchResult
     * forwards ext to onDeleted.
     */
    public void deleteVideo(String videoId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("videoId", videoId);
        api.DeleteVideo(jsonObject.toJSONString(), 20, videoId, new ResultListener());
    }

    public void postComment(String videoId, String parentId, String replied_user_id, String content) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("video_id", videoId);
        jsonObject.put("parent_id", parentId);
        jsonObject.put("replyed_user_id", replied_user_id);
        jsonObject.put("content", content);
        api.postCommet(jsonObject.toJSONString(), new ResultListener());
    }

    public void postCommentLike(String commentId, int req_type) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("comment_id", commentId);
        jsonObject.put("req_type", req_type);
        api.postCommetLike(jsonObject.toJSONString(), new ResultListener());
    }


    /**
     * delta is sent as given, and the video id is also passed as a separate argument.
     */
    public void reportShare(String videoId, String channel, int delta) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("videoId", videoId);
        jsonObject.put("channel", channel);
        jsonObject.put("delta", delta);
        api.shareReport(jsonObject.toJSONString(), videoId, new ResultListener());
    }

    public void deleteComment(String commentId) {
        api.deleteComment(commentId, new ResultListener());
    }

    public void dislikeVideo(String videoId) {
        api.dislikeV2(videoId, new ResultListener());
    }

    /**
     * reqType 1 marks a follow; the same JSON string goes as both body and extra argument, and
     * case 4 reads userId and reqType back from ext.
     */
    public void follow(String userId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("reqType", 1);
        api.Follow(jsonObject.toJSONString(),jsonObject.toJSONString(), new ResultListener());
    }

    /**
     * Identical to follow except reqType 0.
     */
    public void unfollow(String userId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("reqType", 0);
        api.Follow(jsonObject.toJSONString(),jsonObject.toJSONString(), new ResultListener());
    }

    public void getCommentList(String commentId, String resource_id, String user_id, int req_type, long last_cmt_id) {
        api.getCommetList(commentId, resource_id, user_id, req_type, last_cmt_id, new ResultListener());
    }

    /**
     * likeOrUnLikeV2 gets 1 here and 2 in unlikeVideo; those values are the only difference
     * between the two.
     */
    public void likeVideo(String videoId) {
        api.likeOrUnLikeV2(videoId, 1, new ResultListener());
    }

    public void unlikeVideo(String videoId) {
        api.likeOrUnLikeV2(videoId, 2, new ResultListener());
    }

    public void getVideoDetail(String videoId, int downloadType) {
        api.getVideoDetail(videoId, downloadType,  new ResultListener());
    }

    public void getMvDetail(String mvId) {
        api.mvDetail(mvId, new ResultListener());
    }

    /**
     * ShareConfig.shareWaterUrl is read when the call is made, not when the holder is built.
     */
    public void getCommonShareUrl(String videoId, int reqType) {
        api.getCommonShareUrl(videoId, reqType, ShareConfig.shareWaterUrl, new ResultListener());
    }

    public void getDuetDetail(String videoId) {
        api.getDuetDetial(videoId, this::handleDuetInfo,this::handleDuetError);
    }

    public void reportVideo(String videoId, int flag) {
        api.getReportVideo(videoId, flag, new ResultListener());
    }

    /**
     * Cancels and forgets every tracked request. The view is kept, so results that still arrive
     * are dispatched; requests started afterwards are sent but not tracked.
     */
    public void cancelRequests() {
        if (requests != null) {
            for (ANRequest request : requests) {
                request.cancel(true);
            }
            requests.clear();
            requests = null;
        }
    }

    /**
     * One id is wrapped in a userIds array, and the same id is passed as the extra argument that
     * selects handleFollowList's state branch.
     */
    public void checkFollowStatus(String userId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONArray userArray = new com.alibaba.fastjson.JSONArray();
        userArray.add(userId);
        jsonObject.put("userIds", userArray);
        api.checkIsFollow(jsonObject.toJSONString(), userId, new ResultListener());
    }

    /**
     * Sends all ids in one userIds array with a null extra argument; an empty list sends an empty
     * array.
     */
    public void checkFollowStatusList(ArrayList<String> userIds) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONArray userArray = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i<userIds.size(); i++) {
            userArray.add(userIds.get(i));
        }
        jsonObject.put("userIds", userArray);
        api.checkIsFollow(jsonObject.toJSONString(), null, new ResultListener());
    }

    /**
     * The single video id is wrapped in a videoIds array and also passed on its own.
     */
    public void checkLikeStatus(String videoId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONArray userArray = new com.alibaba.fastjson.JSONArray();
        userArray.add(videoId);
        jsonObject.put("videoIds", userArray);
        api.checkIsLike(jsonObject.toJSONString(), videoId, new ResultListener());
    }

    public void getShareUrl() {
        api.getShareUrl(new ResultListener());
    }

    public void switchVideoPin(String videoId, int pin_status) {
        api.videoSwitchPin(videoId, pin_status, new ResultListener());
    }

    /**
     * One instance per request. setResult stores and registers the ANRequest; AfOnResult removes
     * it before dispatching, so a finished request is never cancelled later.
     */
    private class ResultListener extends AfHttpResultCancelListener {
        private ANRequest request;
        @Override
        public void AfOnResult(int what, int status, String msg, Object data, Object ext) {
            PageParamsHolder.this.removeRequest(request);
            dispatchResult(what, status, msg, data, ext);
        }

        @Override
        public void setResult(ANRequest request) {
            this.request = request;
            PageParamsHolder.this.addRequest(request);
        }
    }

}
