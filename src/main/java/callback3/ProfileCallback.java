/*
 * Callback interface through which profile-related results are delivered: a raw result as typed
 * JSON with a code, plain messages, failures with an error code, and parsed data such as user
 * lists, counts, follow state and thumbnails.
 */
package callback3;

import com.talriza.chat.net.response.PhotoThumbnaiResponse;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

public interface ProfileCallback {
    void onResult(int type, String json, int code);

    void onMessage(String msg);

    void onUserListLoaded(List<AfUserInfo> list);

    void onCountLoaded(Long count);

    void onListNumLoaded(AfListNumInfo info);

    void onFollowStateChanged(boolean followed, boolean currentUser);

    void onFailure(int errCode, String errMsg);

    void onThumbnailLoaded(PhotoThumbnaiResponse response);
}
