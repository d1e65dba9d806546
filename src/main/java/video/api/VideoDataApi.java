/*
 * Asynchronous source of a user's video data: every method returns void and delivers its result
 * through an ApiCallback typed to the response or through a ResultListener. Users are identified
 * by a long uid with a String userId, by a String uid, or by userId alone. Video lists page by a
 * ToggleState, while photo thumbnails and duets take an int page.
 */
package video.api;

import com.talriza.chat.net.response.PhotoThumbnaiResponse;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.CreatorCenterInfo;

import app.state2.ToggleState;
import callback.ApiCallback;
import networking.ResultListener;

import java.util.List;

public interface VideoDataApi {

    void requestVideoAction(long uid, String userId, ResultListener callback);

    void fetchVideoList(long uid, String userId, ToggleState toggleState, ApiCallback<VideosResponse> callback);

    void getCreatorCenter(ApiCallback<CreatorCenterInfo> callback);

    void getListNum(String userId, ApiCallback<AfListNumInfo> callback);

    /**
     * Shares its parameter list with fetchVideoList and getVideos, so at a call site only the
     * method name tells them apart.
     */
    void fetchVideoListPage(long uid, String userId, ToggleState toggleState, ApiCallback<VideosResponse> callback);

    void requestVideoActionPage(long uid, String userId, ResultListener callback);

    void getPhotoThumbnails(String uid, int page, ApiCallback<PhotoThumbnaiResponse> callback);

    void getListCount(String userId, ApiCallback<AfListNumInfo> callback);

    void getVideos(long uid, String userId,ToggleState page,ApiCallback<VideosResponse> callback);

    void getUserDuets(int pageIndex, String uid, ApiCallback<UserDuetResponse> callback);

    void getUserCount(String userId, ApiCallback<Long> callback);

    void getUserList(String userId,ApiCallback<List<AfUserInfo>> callback);
}
