/*
 * Loads the feed of followed users' videos, sends follow requests and checks which users are
 * already followed, posting each outcome to its own LiveData for the UI to observe. Follow and
 * follow-check requests are first submitted to the Vs executor and then sent through HttpUtils
 * callbacks. A follow made while logged out is kept in pendingFollow and a login prompt is posted;
 * onLoginResult then either repeats the follow or clears the followed flag set in advance. Feed
 * load failures go either to followResult for display or to the inherited loopRetryData for
 * another attempt, depending on the error code, network state and shouldRetry.
 */
package app.following3;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONObject;
import com.androidnetworking.common.Priority;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.request.FollowRequest;
import com.talriza.chat.recommend.following.bean.FollowListBean;
import com.talriza.chat.recommend.following.bean.UserVideosBean;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import app.following.bean.FollowingUser;
import app.hosts.HostUrls;
import app.retry.LoopViewModel;
import app.util2.AndroidUtils;
import common.objectinfo.ObjectInfo;
import executor.AppExecutors;
import json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FollowingViewModel extends LoopViewModel {

    /**
     * Feed load errors for display; position holds the request type (1 refresh, 2 load more).
     */
    private MutableLiveData<ObjectInfo> followResult = new MutableLiveData<>();
    private MutableLiveData<List<FollowingUser>> refreshList = new MutableLiveData<>();
    private MutableLiveData<List<FollowingUser>> moreList = new MutableLiveData<>();
    /**
     * User whose follow waits for login; null when nothing waits.
     */
    private FollowingUser pendingFollow;
    private MutableLiveData<Boolean> loginRequired = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> followVideoResult = new MutableLiveData<>();
    /**
     * Besides error text, also carries user ids from publishVideoResult and postFollowedUserId.
     */
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> followActionResult = new MutableLiveData<>();
    /**
     * True when the server reports no next page.
     */
    private MutableLiveData<Boolean> lastPageFlag = new MutableLiveData<>();
    private MutableLiveData<List<String>> followedIds = new MutableLiveData<>();

    /**
     * Both outcomes go to followActionResult: success carries the raw response in vid and the user
     * id in userId, and failure carries the code and message.
     */
    private void followUser(final FollowingUser user) {
        String json = new FollowRequest(user.userId, true).toJson();
        HttpUtils.getInstance()
                .postJson(UseOkHttp.getServiceUrl("vshow/user/follow", HostUrls.Companion.getBaseUrl()),
                        json,
                        new HttpUtils.HttpCallback(true) {
                            @Override
                            public void onError(int code, String msg) {
                                ObjectInfo objectInfo = new ObjectInfo();
                                objectInfo.code = code;
                                objectInfo.defInputTxt = msg;
                                objectInfo.data = user;
                                // The user goes in data so the observer can tell which follow
                                // failed.
                                postResult(objectInfo, followActionResult);
                            }

                            @Override
                            public void onSuccess(String result) {
                                ObjectInfo objectInfo = new ObjectInfo();
                                objectInfo.vid = result;
                                objectInfo.userId = user.userId;
                                postResult(objectInfo, followActionResult);
                            }
                        });
    }

    private void checkFollowStatus(List<String> ids) {
        JSONObject params = new JSONObject();
        params.put("userIds", ids);
        String token = AppPreferences.getInstance().getToken();
        String owner = AppPreferences.getInstance().getUserId();
        // The token and owner id go in the query string, while the ids to check go in the JSON
        // body.
        String url = HostUrls.Companion.getBaseUrl() + "vshow/users/checkfollow?token=" + token + "&userId=" + owner;
        HttpUtils.getInstance()
                .postJson(url, params.toJSONString(), new HttpUtils.HttpCallback(true) {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            org.json.JSONObject bean = new org.json.JSONObject(result);
                            // A non-zero code, an empty followeds array or any parse exception
                            // posts nothing.
                            if (bean.getInt("code") != 0) {
                                return;
                            }

                            org.json.JSONObject data = bean.getJSONObject("data");
                            JSONArray array = data.getJSONArray("followeds");
                            if (array.length() <= 0) {
                                return;
                            }

                            List<String> followedIds = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                followedIds.add(array.get(i).toString());
                            }

                            postResult(followedIds, FollowingViewModel.this.followedIds);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    public void checkFollowed(List<String> ids) {
        // Null or empty input sends no request.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        AppExecutors.getInstance().getVsExecutor().submit(() -> checkFollowStatus(ids));
    }

    public void publishVideoResult(UserVideosBean videosBean, String uid, ArrayList<String> vidList) {
        if (videosBean != null) {
            ObjectInfo object = new ObjectInfo();
            object.data = videosBean;
            object.vid = uid;
            object.idList = vidList;
            postResult(object, followVideoResult);
        } else {
            postResult(uid, errorMessage);
        }
    }

    private void followAfterLogin(final FollowingUser user) {
        // Clearing first makes any later onLoginResult return early for this user.
        pendingFollow = null;
        followUser(user);
        StatisticsManager.reportEvent(100068, "3");
    }

    public boolean follow(FollowingUser user) {
        if (user == null) {
            return false;
        }
        // Set before the login check so the UI can show it at once; in this class only
        // onLoginResult(false) sets it back.
        user.followed = true;

        // Returns true only when the request has been submitted.
        if (AppPreferences.getInstance().isLoggedIn()) {
            AppExecutors.getInstance().getVsExecutor().submit(() -> followAfterLogin(user));
            return true;
        } else {
            pendingFollow = user;
            postResult(true, loginRequired);
            return false;
        }
    }

    public void onLoginResult(boolean result) {
        if (pendingFollow == null) {
            return;
        }
        if (result) {
            // Now logged in, follow submits followAfterLogin, which clears pendingFollow.
            follow(pendingFollow);
        } else {
            pendingFollow.followed = false;
        }
    }

    public LiveData<ObjectInfo> getFollowVideoResult() {
        return followVideoResult;
    }

    public MutableLiveData<ObjectInfo> getFollowActionResult() {
        return followActionResult;
    }

    /**
     * requestType 2 loads more and posts to moreList; any other value is sent as a refresh and
     * posts to refreshList.
     */
    private void loadFollowingVideos(int requestType) {
        String userToken = AppPreferences.getInstance().getToken();
        Map<String, String> header = new HashMap<>();
        // An empty header value is sent when there is no token.
        header.put("X-Lannetro-User-Token", userToken != null ? userToken : "");
        JSONObject params = new JSONObject();
        boolean isRefresh = requestType != 2;
        params.put("is_refresh_request", isRefresh);
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/home-following/v2/videolist";
        HttpUtils.getInstance().postJson(url, params.toString(), 0L, 0,
            new HttpUtils.HttpCallback(true) {
                @Override
                public void onSuccess(String result) {
                    FollowListBean followBean = JsonUtils.fromJson(result, FollowListBean.class);
                    if (followBean == null) {
                        // An unparsable body is reported as code -99 with an empty message.
                        postLoadError(requestType, -99, "");
                    } else if (followBean.getCode() == 0){
                        List<FollowingUser> followingUsers = followBean.getData();
                        // A null data list becomes empty so observers always get a list.
                        if (followingUsers == null) {
                            followingUsers = new ArrayList<>();
                        }
                        postResult(followingUsers, requestType == 2 ? moreList : refreshList);
                        postLastPageFlag(followBean.isHas_next());
                    } else {
                        postLoadError(requestType, -99, followBean.getMessage());
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    postLoadError(requestType, code, msg);
                }
            }, Priority.MEDIUM, header);
    }

    private void postLastPageFlag(boolean hasMore) {
        // Inverts the server flag: has_next true posts false, meaning more pages remain.
        postResult(!hasMore, lastPageFlag);
    }

    public void postFollowedUserId(FollowingUser user) {
        if (user != null) {
            postResult(user.userId, errorMessage);
        }
    }

    private void postLoadError(int retryType, int code, String msg) {
        //没有重试机会才显示界面提示
        if (!CommonUtils.isErrorCode(code) ||
            !AndroidUtils.isNetworkAvailable() ||
            shouldRetry(retryType)) {
            ObjectInfo t = new ObjectInfo();
            t.position = retryType;
            t.code = code;
            t.data = msg;
            postResult(t, followResult);
        } else {
            LoopRetryBean data = new LoopRetryBean(retryType, true, msg);
            postResult(data, loopRetryData);
        }
    }

    public LiveData<List<FollowingUser>> getRefreshList() { return refreshList; }

    public LiveData<List<FollowingUser>> getMoreList() {
        return moreList;
    }

    /**
     * Type 1 marks a refresh.
     */
    public void refresh() {
        loadFollowingVideos(1);
    }

    /**
     * Type 2 marks a next-page load.
     */
    public void loadMore() {
        loadFollowingVideos(2);
    }

    public LiveData<Boolean> getLoginRequired() {
        return loginRequired;
    }

    public void reportFollow(FollowingUser user) {
        // Posts the user id on errorMessage; a null user posts nothing.
        postFollowedUserId(user);
    }

    public MutableLiveData<String> getErrorMessage() { return errorMessage; }

    public MutableLiveData<Boolean> getLastPageFlag() {
        return lastPageFlag;
    }

    public MutableLiveData<List<String>> getFollowedIds() {
        return followedIds;
    }

    public LiveData<ObjectInfo> getFollowResult() {
        return followResult;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
