/*
 * Implements VideoDataApi by delegating each profile request to a UseOkHttp client. Most methods
 * first stamp a request code on the callback, so that shared handlers can tell the responses
 * apart. The same callback object is usually passed as both the result and the error listener.
 * getUserList instead routes failures through reportError, which replaces the server message.
 */
package app.profile;

import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.PhotoThumbnaiResponse;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.CreatorCenterInfo;

import callback.ApiCallback;
import networking.ResultListener;

import app.state2.ToggleState;

import java.util.List;

import video.api.VideoDataApi;

public class ProfileRepository implements VideoDataApi {
    private UseOkHttp api;

    public ProfileRepository() {
        // The field is always null in the constructor, so each repository creates its own client.
        if (api == null) {
            api = new UseOkHttp();
        }
    }

    @Override
    public void fetchVideoList(long id, String key, ToggleState state, ApiCallback<VideosResponse> callback) {
        // Shares request code 14 with fetchVideoListPage and getUserList, so callers cannot tell
        // these responses apart by code alone.
        callback.setRequestCode(14);
        api.AfGetPersonVideoList(id, key, 14, callback, callback);
    }

    @Override
    public void getCreatorCenter(ApiCallback<CreatorCenterInfo> callback) {
        callback.setRequestCode(119);
        api.getCreatorCenter(callback, callback);
    }

    @Override
    public void getListNum(String key, ApiCallback<AfListNumInfo> callback) {
        callback.setRequestCode(12);
        api.getPersonListNum(key, callback, callback);
    }

    @Override
    public void fetchVideoListPage(long id, String key, ToggleState state, ApiCallback<VideosResponse> callback) {
        callback.setRequestCode(14);
        api.AfGetPersonVideoListbyid(id, key, callback, callback);
    }

    @Override
    public void getListCount(String key, ApiCallback<AfListNumInfo> callback) {
        callback.setRequestCode(12);
        api.getPersonListNumbyid(key,callback, callback);
    }

    @Override
    public void getUserDuets(int page, String key, ApiCallback<UserDuetResponse> callback) {
        callback.setRequestCode(98);
        api.getDuetListByUser(key, page, callback, callback);
    }

    @Override
    public void getUserList(String key, ApiCallback<List<AfUserInfo>> callback) {
        callback.setRequestCode(14);
        // Failures go through reportError instead of straight to the callback.
        api.getRecommendUsersLite(key, callback, (code, message) -> reportError(callback, code, message));
    }

    private static void reportError(ApiCallback callback, int code, String message) {
        // Ignores the server's message and reports the fixed text "bad response!" with request
        // code 39, keeping only the error code.
        callback.onFailure(code, "bad response!", 39);
    }

    @Override
    public void requestVideoAction(long id, String key, ResultListener callback) {
        // Uses argument 16 with null, while the paged variant below uses 15 and repeats the key.
        api.AfGetPersonFollowList(id, key, 16, null, callback);
    }

    @Override
    public void requestVideoActionPage(long id, String key, ResultListener callback) {
        api.AfGetPersonFollowList(id, key, 15, key, callback);
    }

    @Override
    public void getPhotoThumbnails(String userId, int page, ApiCallback<PhotoThumbnaiResponse> callback) {
        // No request code is set here or in the two methods below, so this method leaves the
        // callback's code as it was.
        api.getThumbnails(userId, page, callback, callback);
    }

    @Override
    public void getVideos(long userId, String key, ToggleState state, ApiCallback<VideosResponse> callback) {
        // Passes 13 where fetchVideoList passes 14 for the same list call.
        api.AfGetPersonVideoList(userId, key, 13, callback, callback);
    }

    @Override
    public void getUserCount(String userId, ApiCallback<Long> callback) {
        api.getUserReceiveLikes(userId, callback, callback);
    }
}
